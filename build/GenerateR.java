// Build step: writes the R class of every AAR from its R.txt, as an app's build would, with one id
// per resource name shared by all of them (aapt writes the app's own R).
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class GenerateR {
    /**
     * Walks the folder in args[0] recursively for .aar files and writes one R.java per library
     * package under args[1].
     */
    public static void main(String[] args) throws Exception {
        // Keyed by package and sorted, so classes are written in package order. A second AAR with
        // the same package replaces the first one's lines, and the path that sorts later wins.
        Map<String, List<String>> symbols = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            // Sorting the paths fixes which AAR wins a package clash and keeps the output the same
            // from run to run.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            try (FileSystem zip = FileSystems.newFileSystem(aar)) {
                Path rTxt = zip.getPath("R.txt");
                // An AAR with no R.txt, or an empty one, adds no package and gets no R class.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    // The first package="..." attribute in the manifest text names the package.
                    Matcher pkg = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(zip.getPath("AndroidManifest.xml")));
                    pkg.find();
                    symbols.put(pkg.group(1), Files.readAllLines(rTxt));
                }
            }
        }
        // Ids: package 0x7e, a type number per type, names in sorted order.
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        for (List<String> lines : symbols.values()) {
            for (String line : lines) {
                // Limit 4 keeps the value whole: "int[] styleable Foo { 0x1, 0x2 }" splits into
                // int[], styleable, Foo and "{ 0x1, 0x2 }".
                String[] part = line.split(" ", 4);
                // Only plain int lines outside styleable get shared ids. A name found in several
                // libraries lands on one map key, so it gets one id.
                if (part[0].equals("int") && !part[1].equals("styleable")) {
                    ids.computeIfAbsent(part[1], t -> new TreeMap<>()).put(part[2], 0);
                }
            }
        }
        // Types are numbered from 1 in sorted order, and names from 0 within each type. For
        // example, the third name of the second type gets 0x7e000000 | 2 << 16 | 2 = 0x7e020002,
        // because << binds tighter than |.
        int type = 0;
        for (Map<String, Integer> names : ids.values()) {
            type++;
            int entry = 0;
            for (Map.Entry<String, Integer> name : names.entrySet()) {
                name.setValue(0x7e000000 | type << 16 | entry++);
            }
        }
        for (Map.Entry<String, List<String>> lib : symbols.entrySet()) {
            Map<String, StringBuilder> classes = new TreeMap<>();
            Map<String, String[]> arrays = new HashMap<>();
            List<String[]> indices = new ArrayList<>();
            for (String line : lib.getValue()) {
                String[] part = line.split(" ", 4);
                // Every line creates its type's class, so any int[] line guarantees the styleable
                // class that the array loop below appends to.
                StringBuilder body = classes.computeIfAbsent(part[1], t -> new StringBuilder());
                if (part[0].equals("int[]")) {
                    // Braces and spaces are stripped and the rest is split on commas. The -1 limit
                    // keeps empty fields, so "{ }" becomes one empty string.
                    arrays.put(part[2], part[3].replaceAll("[{} ]", "").split(",", -1));
                } else if (part[1].equals("styleable")) {
                    indices.add(part);
                    // A styleable index keeps its R.txt value, which is a position in its array.
                    body.append("    public static int ").append(part[2]).append(" = ").append(part[3]).append(";\n");
                } else {
                    // Other ints drop R.txt's value and take the shared id, which exists because
                    // the id pass read these same lines.
                    body.append("    public static int ").append(part[2]).append(" = 0x")
                            .append(Integer.toHexString(ids.get(part[1]).get(part[2]))).append(";\n");
                }
            }
            // A styleable's own attributes take their ids by the names of its index entries.
            for (String[] index : indices) {
                String owner = null;
                for (String array : arrays.keySet()) {
                    // The owner is the longest array name that, followed by "_", prefixes the
                    // index name. With arrays Foo and Foo_Bar, Foo_Bar_baz belongs to Foo_Bar with
                    // attribute baz.
                    if (index[2].startsWith(array + "_") && (owner == null || array.length() > owner.length())) {
                        owner = array;
                    }
                }
                String attr = index[2].substring(owner.length() + 1);
                // This is the array held in arrays, so a slot written here is what the array loop
                // below prints.
                String[] values = arrays.get(owner);
                int at = Integer.parseInt(index[3]);
                // Only a zero slot is filled, and only when the attribute has a shared id; nonzero
                // R.txt values stay as they are.
                if (Integer.decode(values[at]) == 0 && ids.get("attr").containsKey(attr)) {
                    values[at] = "0x" + Integer.toHexString(ids.get("attr").get(attr));
                }
            }
            for (Map.Entry<String, String[]> array : arrays.entrySet()) {
                // The regex blanks a joined result that is only an optional comma and space, so an
                // empty array prints with no elements.
                classes.get("styleable").append("    public static int[] ").append(array.getKey()).append(" = { ")
                        .append(String.join(", ", array.getValue()).replaceAll("^,? ?$", "")).append(" };\n");
            }
            StringBuilder r = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> cls : classes.entrySet()) {
                r.append("  public static final class ").append(cls.getKey()).append(" {\n").append(cls.getValue()).append("  }\n");
            }
            // Dots in the package become folders: a.b.c is written to args[1]/a/b/c/R.java.
            Path file = Path.of(args[1], lib.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, r.append("}\n"));
        }
    }
}

package text;

public final class TextFormat {
    /** The parts joined together. */
    public static String format(String... parts) {
        return String.join("", parts);
    }
}

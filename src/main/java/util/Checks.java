package util;

import java.io.File;
import java.io.FileNotFoundException;

public final class Checks {
    /** Throws unless the file exists and can be read. */
    public static void checkReadable(File file) throws FileNotFoundException {
        if (!file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
    }
}

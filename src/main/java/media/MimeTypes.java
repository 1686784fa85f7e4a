package media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Item cards shared as JPEG files from the cache folder that BusinessExportProvider serves. */
public final class MimeTypes {
    /** True when the bytes start with the JPEG signature FF D8 FF. */
    public static boolean isJpeg(byte[] bytes) {
        return bytes.length >= 3 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 && (bytes[2] & 0xFF) == 0xFF;
    }

    /** Writes the card as cache/item-cards/card-{time}.jpg and returns its file. */
    public static File saveImage(File cacheDir, byte[] bytes, long time) throws IOException {
        File dir = new File(cacheDir, "item-cards");
        dir.mkdirs();
        File file = new File(dir, "card-" + time + ".jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        return file;
    }
}

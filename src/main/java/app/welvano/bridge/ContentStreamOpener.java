package app.welvano.bridge;

import android.content.ContentResolver;
import android.net.Uri;

public final class ContentStreamOpener extends F1.f_2 implements E1.a_2 {

    public final boolean shouldOpen;

    public final ContentResolver contentResolver;

    public final Uri uri;

    public ContentStreamOpener(boolean shouldOpen, ContentResolver contentResolver, Uri uri) {
        super(0);
        this.shouldOpen = shouldOpen;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public final Object a() {
        try {
            if (this.shouldOpen) {
                return this.contentResolver.openInputStream(this.uri);
            }
            return null;
        } catch (Throwable throwable) {
            // Lets checked exceptions such as FileNotFoundException from openInputStream escape
            // a(), which cannot declare them.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

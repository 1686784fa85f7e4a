/*
 * Deferred no-argument Kotlin function that opens an input stream for a content URI through a
 * ContentResolver, but only when the shouldOpen flag given at construction is true; otherwise it
 * returns null without touching the resolver. Failures from the open reach the caller unchanged
 * rather than wrapped in another exception.
 */
package app.welvano.bridge;

import android.content.ContentResolver;
import android.net.Uri;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContentStreamOpener extends Lambda implements Function0 {

    public final boolean shouldOpen;

    public final ContentResolver contentResolver;

    public final Uri uri;

    public ContentStreamOpener(boolean shouldOpen, ContentResolver contentResolver, Uri uri) {
        // Arity 0 matches the no-argument invoke required by Function0.
        super(0);
        this.shouldOpen = shouldOpen;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public final Object invoke() {
        try {
            if (this.shouldOpen) {
                // The returned stream belongs to the caller, which must close it.
                return this.contentResolver.openInputStream(this.uri);
            }
            return null;
        } catch (Throwable throwable) {
            // Lets checked exceptions such as FileNotFoundException from openInputStream escape
            // invoke(), which cannot declare them.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

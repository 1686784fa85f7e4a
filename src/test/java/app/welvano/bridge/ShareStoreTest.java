/*
 * Exercises ShareStore's static operations on a temporary folder: creating shares from StreamItems
 * and text, listing them, and refusing blank input or ids it did not create. StreamItems come from
 * item, which registers a two-byte stream on a content URI and wraps it in a ContentStreamOpener
 * whose readable flag decides whether it can be read.
 */
package app.welvano.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call registers the same URI, so the items differ only in their mime type and readable
     * flag.
     */
    private static StreamItem item(String mime, boolean readable) {
        Context app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://photos.example/p");
        Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[] {1, 2}));
        return new StreamItem(mime, new ContentStreamOpener(readable, app.getContentResolver(), uri));
    }

    @Test
    public void sharesAreListedByCreationTimeThenId() throws Exception {
        File dir = folder.getRoot();
        ShareStore.createShare(dir, new ArrayList(), "late", 2000);
        ShareStore.createShare(dir, new ArrayList(), "early", 1000);
        ShareStore.createShare(dir, new ArrayList(), "early too", 1000);
        // Although the shares were created out of order, the list comes back by createdAt, with
        // the two shares at 1000 in ascending id order.
        List shares = ShareStore.listShares(dir);
        ShareInfo first = (ShareInfo) shares.get(0);
        ShareInfo second = (ShareInfo) shares.get(1);
        assertEquals(1000, first.createdAt);
        assertEquals(1000, second.createdAt);
        assertEquals(-1, Integer.signum(first.id.compareTo(second.id)));
        assertEquals(2000, ((ShareInfo) shares.get(2)).createdAt);
    }

    @Test
    public void aShareKeepsSixtyPhotosAndCountsTheRest() throws Exception {
        ArrayList items = new ArrayList();
        items.add(item("image/png", false));
        items.add(item("text/plain", true));
        for (int i = 0; i < 61; i++) {
            // Trace: 63 items give 1 unreadable, 1 not an image and 61 images, of which 60 are
            // kept and 1 is counted as over; the padded, upper-case mime with a parameter still
            // counts as an image.
            items.add(item(i == 0 ? " IMAGE/JPEG; q=1" : "image/webp", true));
        }
        // The text is stored trimmed.
        ShareStore.createShare(folder.getRoot(), items, "  Shoes  ", 1000);
        ShareInfo share = (ShareInfo) ShareStore.listShares(folder.getRoot()).get(0);
        assertEquals("60 1 1 1 Shoes", share.photos + " " + share.over + " " + share.notImages + " " + share.unreadable + " " + share.text);
        assertEquals(60, share.photoIndices.size());
    }

    @Test
    public void blankSharesAndForeignIdsAreRefused() throws Exception {
        ShareStore.createShare(folder.getRoot(), new ArrayList(), "   ", 1000);
        // Blank text with no items writes nothing at all.
        assertEquals(0, folder.getRoot().list().length);
        new File(folder.getRoot(), "keep").mkdirs();
        // A directory ShareStore did not create is not deleted.
        assertFalse(ShareStore.deleteShare(folder.getRoot(), "keep"));
        // An id containing a parent-directory step gives no photo.
        assertNull(ShareStore.getPhoto(folder.getRoot(), "../keep", 0));
    }
}

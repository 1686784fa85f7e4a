/*
 * Checks PhotoPicker's static helpers: theme lookups, reading saved state from a Bundle, small
 * utilities and image sizing and rotation. Each helper is called directly against Robolectric's
 * application context, with no picker UI involved.
 */
package photo;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import state.SavedState;
import values.Size;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    @Test
    public void themeAttributes() {
        // Material Light defines colorPrimary and sets isLightTheme, which makes both lookups
        // succeed.
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        assertNotNull(PhotoPicker.resolveThemeAttribute(themed, android.R.attr.colorPrimary));
        assertTrue(PhotoPicker.getThemeBoolean(themed, android.R.attr.isLightTheme, false));
        // layout_width is not a theme attribute, so the required lookup throws, naming the
        // component and the attribute.
        Exception e = assertThrows(IllegalArgumentException.class,
                () -> PhotoPicker.requireThemeAttribute(themed, android.R.attr.layout_width, "Picker"));
        assertTrue(e.getMessage().startsWith("Picker requires a value for the android:attr/layout_width attribute"));
    }

    @Test
    public void savedState() {
        Bundle bundle = new Bundle();
        SavedState state = new SavedState();
        bundle.putParcelable("s", state);
        // The same Parcelable instance comes back, since the Bundle is never written to a parcel.
        assertSame(state, PhotoPicker.getParcelableCompat("s", bundle));
        // A key that is missing from the Bundle throws instead of returning null.
        Exception e = assertThrows(IllegalArgumentException.class, () -> PhotoPicker.getBundleOrThrow("x", bundle));
        assertTrue(e.getMessage().startsWith("No valid saved state was found for the key 'x'."));
    }

    @Test
    public void helpers() {
        assertTrue(PhotoPicker.loadEmojiConsistencySet().stream().allMatch(o -> o instanceof int[]));
        // A null target gives a null proxy.
        assertNull(PhotoPicker.createProxy(Runnable.class, null));
        // Errors such as OutOfMemoryError are rethrown, while a checked IOException passes
        // quietly.
        assertThrows(OutOfMemoryError.class, () -> PhotoPicker.rethrowFatal(new OutOfMemoryError()));
        PhotoPicker.rethrowFatal(new IOException());
        // 4000x3000 is scaled by 1280/4000 = 0.32 on both sides, giving 1280x960.
        Size size = PhotoPicker.computeScaledSize(4000, 3000);
        assertEquals("1280x960", size.width + "x" + size.height);
    }

    @Test
    public void rotateBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Orientation 1 needs no turn, so the same bitmap comes back; orientation 6 turns it a
        // quarter, so 2x1 becomes 1x2.
        assertSame(bitmap, PhotoPicker.rotateBitmap(bitmap, 1));
        Bitmap turned = PhotoPicker.rotateBitmap(bitmap, 6);
        assertEquals("1x2", turned.getWidth() + "x" + turned.getHeight());
    }
}

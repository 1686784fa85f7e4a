/*
 * Checks that under Robolectric, with no WebView implementation behind it, MultiFeature reports
 * each queried feature unsupported and PhotoPicker rejects an unknown feature name.
 */
package app.webview.compat;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import photo.PhotoPicker;

@RunWith(RobolectricTestRunner.class)
public class MultiFeatureTest {
    @Test
    public void unsupportedWithoutWebViewGlue() {
        assertFalse(new MultiFeature(0, "MULTI_PROCESS", "MULTI_PROCESS_QUERY").isSupported());
        assertFalse(new MultiFeature(1, "MULTI_PROFILE", "MULTI_PROFILE").isSupported());
        // assertThrows passes for RuntimeException or any subclass of it.
        assertThrows(RuntimeException.class, () -> PhotoPicker.checkFeatureSupported("NO_SUCH_FEATURE"));
    }
}

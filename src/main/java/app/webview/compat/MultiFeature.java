/*
 * Reports whether one of two WebView compatibility features is available, chosen by the mode given
 * at construction. Mode 0 needs the base check, the MULTI_PROCESS feature and the registry support
 * check, then asks the loaded provider's statics whether multi-process is enabled. Every other
 * mode needs MULTI_PROFILE plus the base check.
 */
package app.webview.compat;

import app.webview.state.Toggles;
import photo.PhotoPicker;

public final class MultiFeature extends FeatureFlags {
    public final int mode;

    public MultiFeature(int mode, String name, String description) {
        super(2, name, description);
        this.mode = mode;
    }

    @Override
    public final boolean isSupported() {
        switch (this.mode) {
            case 0: {
                boolean retval = false;
                if (super.isSupported() && PhotoPicker.checkFeatureSupported("MULTI_PROCESS")) {
                    final boolean enabled = Toggles.enabled;
                    // Once the first two checks pass, a failed registry check throws instead of
                    // returning false.
                    if (!FeatureRegistry.support.isSupported()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    retval = ProviderLoader.provider.getStatics().isMultiProcessEnabled();
                }
                return retval;
            }
            default:
                // The MULTI_PROFILE check runs first, so the base check is evaluated only when
                // that feature is reported.
                return PhotoPicker.checkFeatureSupported("MULTI_PROFILE") ? super.isSupported() : false;
        }
    }
}

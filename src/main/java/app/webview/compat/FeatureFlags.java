package app.webview.compat;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * A feature known to the WebView under its internal name. Kind 2 features have no framework API,
 * so only the WebView can offer them.
 */
public class FeatureFlags extends Feature {
    public final int kind;
    public final String internalName;

    public FeatureFlags(int kind, String name, String internalName) {
        super(name);
        this.kind = kind;
        this.internalName = internalName;
    }

    @Override
    public boolean isAvailable() {
        return kind != 2;
    }

    @Override
    public boolean isEnabled() {
        return BoundaryInterfaceReflectionUtil.containsFeature(ProviderLoader.provider.getFeatures(), internalName);
    }

    public boolean isSupported() {
        return isAvailable() || isEnabled();
    }
}

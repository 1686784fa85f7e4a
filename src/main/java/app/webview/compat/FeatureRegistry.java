package app.webview.compat;

/** The features this app asks the WebView about; reading either field registers both. */
public final class FeatureRegistry {
    public static final FeatureFlags flags = new FeatureFlags(2, "MULTI_PROFILE", "MULTI_PROFILE");
    public static final FeatureFlags support = new FeatureFlags(2, "MULTI_PROCESS", "MULTI_PROCESS_QUERY");
}

package app.webview.compat;

import java.util.HashSet;
import java.util.Set;

/** A named WebView feature; every feature made is kept in all. */
public abstract class Feature {
    public static final Set<Feature> all = new HashSet<>();
    public final String name;

    protected Feature(String name) {
        this.name = name;
        synchronized (all) {
            all.add(this);
        }
    }

    /** The framework itself offers the feature. */
    public abstract boolean isAvailable();

    /** The installed WebView offers the feature. */
    public abstract boolean isEnabled();
}

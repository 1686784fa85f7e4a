/*
 * Holds one process-wide flag, enabled, which is false until something sets it.
 */
package app.webview.state;

public final class Toggles {
    public static boolean enabled;
}

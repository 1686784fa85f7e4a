// Stand-in for Tauri's Android plug-in API (not served by any registry): only what this app uses.
package app.tauri;

public enum PermissionState {
    GRANTED,
    DENIED,
    PROMPT
}

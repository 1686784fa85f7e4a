// Stand-in for Tauri's Android plug-in API (not served by any registry): a JSON array.
package app.tauri.plugin;

import org.json.JSONArray;

public class JSArray extends JSONArray {
}

/*
 * onCreate builds a RustWebView with a client for a fixed origin, turns on JavaScript and
 * registers the Ipc bridge under "ipc". It then shows the view and creates and loads the plug-in
 * with it. Every later lifecycle callback forwards to that plug-in, so plugin must be set in
 * onCreate before any of them run.
 */
package app.welvano.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.welvano.device.LocalDevicePlugin;

/**
 * Hosts the page: a RustWebView whose "ipc" interface reaches the native core, and the device
 * plug-in, which gets the activity's intents, resume, restart, destroy and permission results.
 */
public class TauriActivity extends ComponentActivity {
    public LocalDevicePlugin plugin;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebView webView = new RustWebView(this);
        RustWebViewClient client = new RustWebViewClient("http://tauri.localhost");
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before the view is shown and before the plug-in loads, so it is
        // in place whenever pages run.
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        setContentView(webView);
        plugin = new LocalDevicePlugin(this);
        plugin.load(webView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent instead of the
        // launching one.
        setIntent(intent);
        plugin.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.e();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        plugin.f();
    }

    @Override
    protected void onDestroy() {
        // The plug-in is called before super.onDestroy, while the activity is not yet torn down.
        plugin.c(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are forwarded after the framework's own handling.
        plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

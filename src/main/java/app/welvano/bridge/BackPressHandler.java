package app.welvano.bridge;

import app.welvano.device.LocalDevicePlugin;

public final class BackPressHandler extends a.v_2 {
    public final android.webkit.WebView webView;
    public final LocalDevicePlugin plugin;

    public BackPressHandler(android.webkit.WebView webView, LocalDevicePlugin localDevicePlugin) {
        super(true);
        this.webView = webView;
        this.plugin = localDevicePlugin;
    }

    @Override
    public final void a() {
        android.webkit.WebView webView = this.webView;
        BackPressValueCallback backPressValueCallback = new BackPressValueCallback(this, this.plugin);
        webView.evaluateJavascript("(()=>{const e=new Event('kioo-back',{cancelable:true});window.dispatchEvent(e);return e.defaultPrevented})()", backPressValueCallback);
    }
}

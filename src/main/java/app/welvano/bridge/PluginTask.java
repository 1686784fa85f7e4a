/*
 * A Runnable that acts by kind. Kind 0 deletes stale entries from the plugin's staging folder.
 * Kinds 1, 2 and 3 dispatch the Instagram, Facebook and TikTok link events into the plugin's
 * WebView, and any other kind dispatches the generic share event. Every branch catches all
 * Throwables, so a failure does nothing and reports nothing.
 */
package app.welvano.bridge;

import android.webkit.WebView;

import app.welvano.device.LocalDevicePlugin;

import java.io.File;
import java.util.Set;
import kotlin.io.FilesKt;

// kind 0 prunes expired shares; the other kinds dispatch an event to the page.
public final class PluginTask implements Runnable {
  public final int kind;
  public final LocalDevicePlugin plugin;

  public PluginTask(LocalDevicePlugin plugin, int kind) {
    this.kind = kind;
    this.plugin = plugin;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        try {
          Set imageMimeTypes = ShareStore.imageMimeTypes;
          File root = plugin.stagingDir();
          long now = System.currentTimeMillis();

          // listFiles returns null when the folder is missing or unreadable.
          File[] entries = root.listFiles();
          if (entries != null) {
            for (File entry : entries) {
              ShareInfo existingShare =
                  entry.isDirectory() ? ShareStore.readShare(entry) : null;
              // An entry is expired when it is not a readable share (a plain file, or a folder
              // with an invalid name or a bad manifest) or when its createdAt lies 24 hours or
              // more from now in either direction. For example, with now=100000000 and
              // createdAt=13600000 the difference is 86400000, exactly 24 hours, so the entry is
              // deleted.
              boolean expired =
                  existingShare == null
                      ||
                      now - existingShare.createdAt
                              >= 24 * 60 * 60 * 1000L
                          ||
                          existingShare.createdAt - now
                              >= 24 * 60 * 60 * 1000L; // created in the future (clock skew) = expired
              if (expired) {
                // deleteRecursively also removes a plain file, so anything in the folder that is
                // not a valid share disappears.
                FilesKt.deleteRecursively(entry);
              }
            }
          }
        } catch (Throwable ignored) {
        }
        break;
      }
      case 1: {
        try {
          // The WebView can be null, and then the event is dropped. WebView requires
          // evaluateJavascript on its UI thread, so these kinds must be run there.
          WebView webView = plugin.webView;
          if (webView != null) {
            webView.evaluateJavascript(
                "window.dispatchEvent(new Event('kioo-instagram-link'))", null);
          }
        } catch (Throwable ignored) {
        }
        break;
      }
      case 2: {
        try {
          WebView webView = plugin.webView;
          if (webView != null) {
            webView.evaluateJavascript(
                "window.dispatchEvent(new Event('kioo-facebook-link'))", null);
          }
        } catch (Throwable ignored) {
        }
        break;
      }
      case 3: {
        try {
          WebView webView = plugin.webView;
          if (webView != null) {
            webView.evaluateJavascript(
                "window.dispatchEvent(new Event('kioo-tiktok-link'))", null);
          }
        } catch (Throwable ignored) {
        }
        break;
      }
      // Kind 4 and every other value, negatives included, end up here.
      default: {
        try {
          WebView webView = plugin.webView;
          if (webView != null) {
            webView.evaluateJavascript("window.dispatchEvent(new Event('kioo-share'))", null);
          }
        } catch (Throwable ignored) {
        }
        break;
      }
    }
  }
}

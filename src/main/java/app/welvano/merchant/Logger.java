/*
 * Builds log tags from a list of parts.
 */
package app.welvano.merchant;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {

        /**
         * With no parts this returns "Tauri"; otherwise it joins the parts with slashes after
         * "Tauri/", so ("a", "b") gives "Tauri/a/b".
         */
        public static String buildTag(String... strArr) {
            return strArr.length == 0 ? "Tauri" : "Tauri/".concat(TextUtils.join("/", strArr));
        }

    }

}

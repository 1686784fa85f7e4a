// Stand-in for the app's native core (Rust, not rebuilt here): ipc keeps what it was handed.
package app.welvano.merchant;

import java.util.ArrayList;
import java.util.List;

public final class Rust {
    /** Each message handed to the core: view id, client source and message. */
    public static final List<Object[]> received = new ArrayList<>();

    public static synchronized void ipc(int webViewId, String source, String message) {
        received.add(new Object[] {webViewId, source, message});
    }
}

package systembars;

import callbacks.CryptoCallback;

/** One system bar's style: its scrim on a light and on a dark background, and the dark detector. */
public final class ShareStore {
    public final int lightScrim;
    public final int darkScrim;
    public final CryptoCallback detectDarkMode;

    public ShareStore(int lightScrim, int darkScrim, CryptoCallback detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    public int scrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }
}

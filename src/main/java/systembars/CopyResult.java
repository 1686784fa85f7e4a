package systembars;

import android.content.res.Configuration;
import android.content.res.Resources;

import callbacks.CryptoCallback;

/** DEFAULT tells from the resources' night mask whether the bars sit on a dark background. */
public enum CopyResult implements CryptoCallback {
    DEFAULT;

    @Override
    public Object evaluate(Object resources) {
        return (((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}

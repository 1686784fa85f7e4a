package systembars;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

/** DEFAULT tells from the resources' night mask whether the bars sit on a dark background. */
public enum NightModeDetector implements Function1<Resources, Boolean> {
    DEFAULT;

    @Override
    public Boolean invoke(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}

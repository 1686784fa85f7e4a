package platform;

import android.os.Build;

public final class SuppressionApi {
    /** The SDK level this runs on. */
    public static final Integer version = Build.VERSION.SDK_INT;
}

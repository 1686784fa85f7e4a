package reflection;

import java.lang.reflect.Method;

public final class SuppressedMethod {
    /** Throwable.addSuppressed, or null where the runtime lacks it. */
    public static final Method method = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}

// Stand-in for Tauri's Android plug-in API (not served by any registry): one call from the page,
// carrying its arguments as JSON and handing its one answer back to whoever made it.
package app.tauri.plugin;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.function.BiConsumer;

public class Invoke {
    /** The call's arguments, a JSON object. */
    public final String c;
    private final BiConsumer<JSObject, String> answer;

    /** The answer receives the resolved data, or null and the rejection message. */
    public Invoke(String args, BiConsumer<JSObject, String> answer) {
        this.c = args;
        this.answer = answer;
    }

    /** Fills an @InvokeArg bean through its setters from the arguments of the same name. */
    public <T> T parseArgs(Class<T> cls) throws Exception {
        T bean = cls.getDeclaredConstructor().newInstance();
        JSObject args = new JSObject(c == null || c.isEmpty() ? "{}" : c);
        for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method method : cls.getMethods()) {
                if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[0];
                if (type == int.class) {
                    method.invoke(bean, args.getInt(key));
                } else if (type == long.class) {
                    method.invoke(bean, args.getLong(key));
                } else if (type == boolean.class) {
                    method.invoke(bean, args.getBoolean(key));
                } else {
                    method.invoke(bean, args.getString(key));
                }
            }
        }
        return bean;
    }

    /** Rejects the call. */
    public void b(String message) {
        answer.accept(null, message);
    }

    /** Resolves the call with no data. */
    public void c() {
        d(new JSObject());
    }

    /** Resolves the call with data. */
    public void d(JSObject data) {
        answer.accept(data, null);
    }
}

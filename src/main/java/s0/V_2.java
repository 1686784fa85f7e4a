package s0;

import android.text.InputType;
import android.widget.EditText;

public final class V_2 {
    /** Whether the field takes typed input. */
    public static boolean v(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }
}

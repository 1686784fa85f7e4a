package textfield;

import android.text.InputType;
import android.widget.EditText;

public final class EditTextUtils {
    /** Whether the field takes typed input. */
    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }
}

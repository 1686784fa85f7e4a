package r1;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;

/** The end of a text field: its end icon j, the icon's long-click listener r and the suffix text s. */
public class o_2 extends LinearLayout {
    public final CheckableImageButton j;
    public View.OnLongClickListener r;
    public CharSequence s;

    public o_2(Context context) {
        super(context);
        j = new CheckableImageButton(context);
        addView(j);
    }

    /** Whether the end icon shows. */
    public boolean d() {
        return j.getVisibility() == View.VISIBLE;
    }

    public void setEndIconVisible(boolean visible) {
        j.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

package textfield;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;

/** The end of a text field: its end icon, the icon's long-click listener and the suffix text. */
public class EndCompoundLayout extends LinearLayout {
    public final CheckableImageButton endIconView;
    public View.OnLongClickListener endIconOnLongClickListener;
    public CharSequence suffixText;

    public EndCompoundLayout(Context context) {
        super(context);
        endIconView = new CheckableImageButton(context);
        addView(endIconView);
    }

    /** Whether the end icon shows. */
    public boolean isEndIconVisible() {
        return endIconView.getVisibility() == View.VISIBLE;
    }

    public void setEndIconVisible(boolean visible) {
        endIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

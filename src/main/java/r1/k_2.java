package r1;

import android.widget.AutoCompleteTextView;

/** The dropdown-menu end-icon mode; h is its field. */
public class k_2 extends p_2 {
    public AutoCompleteTextView h;

    public k_2(o_2 endLayout) {
        super(endLayout);
    }
}

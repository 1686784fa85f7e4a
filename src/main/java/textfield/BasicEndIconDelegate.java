/*
 * Runs setup that depends on an integer mode fixed at construction. Mode 0 clears the layout's
 * stored long-click listener and the icon view's long-click handler, then passes the icon to
 * IconHelper.setIconClickable with a null listener. Every other mode does nothing.
 */
package textfield;

import com.google.android.material.internal.CheckableImageButton;

public final class BasicEndIconDelegate extends EndIconDelegate {

    public final int mode;

    public BasicEndIconDelegate(EndCompoundLayout endLayout, int mode) {
        super(endLayout);
        this.mode = mode;
    }

    @Override
    public void setUp() {
        switch (this.mode) {
            case 0: {
                EndCompoundLayout endLayout = this.endLayout;
                // The layout field and the view are both cleared, so a later re-apply from the
                // layout cannot restore the old long-click handler.
                endLayout.endIconOnLongClickListener = null;
                CheckableImageButton endIconView = endLayout.endIconView;
                endIconView.setOnLongClickListener(null);
                IconHelper.setIconClickable(endIconView, null);
                return;
            }
            default:
                return;
        }
    }
}

package r1;

import com.google.android.material.internal.CheckableImageButton;

import s0.h0_2;

public final class BasicEndIconDelegate extends p_2 {

    public final int mode;

    public BasicEndIconDelegate(o_2 endLayout, int mode) {
        super(endLayout);
        this.mode = mode;
    }

    @Override
    public void r() {
        switch (this.mode) {
            case 0: {
                o_2 endLayout = this.b;
                endLayout.r = null;
                CheckableImageButton endIconView = endLayout.j;
                endIconView.setOnLongClickListener(null);
                h0_2.D(endIconView, null);
                return;
            }
            default:
                return;
        }
    }
}

package r1;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;

/**
 * One end-icon mode of a text field. The host calls a() after the text changes, m() when the
 * field is attached, p() when the suffix shows or hides, r() to set the mode up and s() to tear
 * it down; c() and d() give its description and icon, e() to g() its listeners.
 */
public abstract class p_2 {
    public final o_2 a;
    public final o_2 b;
    public final CheckableImageButton d;

    public p_2(o_2 endLayout) {
        this.a = endLayout;
        this.b = endLayout;
        this.d = endLayout.j;
    }

    public void a() {
    }

    public int c() {
        return 0;
    }

    public int d() {
        return 0;
    }

    public View.OnFocusChangeListener e() {
        return null;
    }

    public View.OnClickListener f() {
        return null;
    }

    public View.OnFocusChangeListener g() {
        return null;
    }

    public void m(EditText editText) {
    }

    public void p(boolean visible) {
    }

    public void r() {
    }

    public void s() {
    }
}

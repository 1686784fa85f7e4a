package A;

import r1.ClearTextEndIconDelegate;

/** Kind 10: the torn-down clear-text icon is shown again. */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((ClearTextEndIconDelegate) target).animateIcon(true);
    }
}

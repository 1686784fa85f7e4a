package textfield;

/** Kind 10: the torn-down clear-text icon is shown again. */
public final class EndIconRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public EndIconRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((ClearTextEndIconDelegate) target).animateIcon(true);
    }
}

package textfield;

/** Kind 10: the torn-down clear-text icon is shown again. */
public final class EndIconRunnable implements Runnable {
    public final int kind;
    public final ClearTextEndIconDelegate delegate;

    public EndIconRunnable(int kind, ClearTextEndIconDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.animateIcon(true);
    }
}

package app.welvano;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.util.function.BiConsumer;

/** What the page gets back from one command: the resolved data, or the rejection message. */
public final class Answer implements BiConsumer<JSObject, String> {
    public JSObject data;
    public String error;
    public int count;

    public Invoke invoke(String args) {
        return new Invoke(args, this);
    }

    @Override
    public synchronized void accept(JSObject data, String error) {
        this.data = data;
        this.error = error;
        count++;
        notifyAll();
    }

    /** Waits up to five seconds for an answer from another thread. */
    public synchronized Answer await() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (count == 0 && System.currentTimeMillis() < end) {
            wait(50);
        }
        return this;
    }
}

/*
 * Runnable that calls RecoveryCustody.flushPending() each time it runs.
 */
package app.welvano.bridge;

public final class RecoveryTask implements Runnable {

    @Override
    public final void run() {
        RecoveryCustody instance = RecoveryCustody.INSTANCE;
        RecoveryCustody.flushPending();
    }
}

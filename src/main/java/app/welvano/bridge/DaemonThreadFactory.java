/*
 * Creates daemon threads under one fixed name, so they never keep the JVM from exiting.
 */
package app.welvano.bridge;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "acme-recovery-policy");
        thread.setDaemon(true);
        return thread;
    }
}

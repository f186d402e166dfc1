/*
 * Runnable that does nothing when run, shared as one INSTANCE.
 */
package app.video.ad;

public final class NoopRunnable implements Runnable{

    public static final NoopRunnable INSTANCE = new NoopRunnable();

    @Override
    public final void run() {
    }
}

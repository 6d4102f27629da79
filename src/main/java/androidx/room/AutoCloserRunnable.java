/*
 * Runnable that holds an AutoCloser and a selector so that one class can run either of two of its
 * static routines: kind 0 runs a, and any other value runs b.
 */
package androidx.room;

public final class AutoCloserRunnable implements Runnable {
    public final AutoCloser closer;
    public final int kind;

    public AutoCloserRunnable(AutoCloser closer, int kind) {
        this.kind = kind;
        this.closer = closer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AutoCloser.a(closer);
                return;
            default:
                AutoCloser.b(closer);
        }
    }
}

/*
 * Runnable that holds a MultiInstanceInvalidationClient and runs one of two static routines on it:
 * kind 0 runs b, and any other value runs a, so the letters run opposite to the kind order.
 */
package androidx.room;

public final class MultiInstanceInvalidationRunnable implements Runnable {
    public final MultiInstanceInvalidationClient client;
    public final int kind;

    public MultiInstanceInvalidationRunnable(MultiInstanceInvalidationClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MultiInstanceInvalidationClient.b(client);
                return;
            default:
                MultiInstanceInvalidationClient.a(client);
        }
    }
}

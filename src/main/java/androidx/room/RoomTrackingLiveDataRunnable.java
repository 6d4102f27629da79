/*
 * Runnable that holds a RoomTrackingLiveData and runs one of two static routines on it: kind 0
 * runs b, and any other value runs a.
 */
package androidx.room;

public final class RoomTrackingLiveDataRunnable implements Runnable {
    public final RoomTrackingLiveData data;
    public final int kind;

    public RoomTrackingLiveDataRunnable(RoomTrackingLiveData data, int kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RoomTrackingLiveData.b(data);
                return;
            default:
                RoomTrackingLiveData.a(data);
        }
    }
}

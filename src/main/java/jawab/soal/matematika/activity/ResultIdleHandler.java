/*
 * Runs one of two ResultActivity jobs when the message queue it is added to goes idle, picked by
 * selector. Each job's boolean becomes the return value of queueIdle.
 */
package jawab.soal.matematika.activity;

import android.os.MessageQueue;

public final class ResultIdleHandler implements MessageQueue.IdleHandler {
    // Picks which ResultActivity idle task runs.
    public final int selector;

    public final ResultActivity activity;

    public ResultIdleHandler(ResultActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // android.os.MessageQueue.IdleHandler
    public final boolean queueIdle() {
        switch (this.selector) {
            case 0:
                // As MessageQueue.IdleHandler defines it, true keeps the handler for the next idle
                // moment and false removes it.
                return ResultActivity.cacheCropAndSetPath(this.activity);
            default:
                return ResultActivity.preloadWebFragments(this.activity);
        }
    }
}

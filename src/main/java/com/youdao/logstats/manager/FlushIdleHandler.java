/*
 * Obtains the YDLogManager singleton once the queue is idle, then unregisters.
 */
package com.youdao.logstats.manager;

import android.os.MessageQueue;

public final class FlushIdleHandler implements MessageQueue.IdleHandler {


    @Override
    public final boolean queueIdle() {
        // Obtains the manager instance while the queue is idle
        YDLogManager.getInstance();
        // Returning false runs this handler only once.
        return false;
    }
}

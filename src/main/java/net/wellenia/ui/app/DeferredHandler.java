package net.wellenia.ui.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Queue of things to run on a looper thread.  Items posted with this class
 * are guaranteed to run in order, but there may be gaps in between those
 * items from other sources.
 */
public class DeferredHandler {
    /**
     * Every access to the queue happens while holding its own lock.
     */
    private LinkedList<Runnable> queue = new LinkedList<Runnable>();
    /**
     * The queue and the handler bind to the looper of the thread that constructs this object, so
     * it must be created on that thread.
     */
    private MessageQueue messageQueue = Looper.myQueue();
    private Impl handler = new Impl();

    /**
     * The caller holds the queue lock. Only the head item is scheduled; the next one is scheduled
     * after the head has run.
     */
    void scheduleNext() {
        if (queue.size() > 0) {
            Runnable r = queue.getFirst();
            if (r instanceof IdleRunnable) {
                messageQueue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    public void post(Runnable runnable) {
        synchronized (queue) {
            queue.add(runnable);
            // Only the first item starts the chain. Later items wait for handleMessage to schedule
            // them in turn.
            if (queue.size() == 1) {
                scheduleNext();
            }
        }
    }

    private class Impl extends Handler implements MessageQueue.IdleHandler {
        @Override
        public void handleMessage(Message msg) {
            Runnable r = null;
            synchronized (queue) {
                if (queue.size() == 0) {
                    return;
                }
                r = queue.removeFirst();
            }

            // Runs outside the lock so other threads can post while it executes.
            r.run();

            synchronized (queue) {
                scheduleNext();
            }
        }

        @Override
        public boolean queueIdle() {
            handleMessage(null);
            // Returning false removes the idle handler, so it fires once per scheduled idle item.
            return false;
        }
    }

    /**
     * Wrapped runnable that is run when the message queue becomes idle
     * rather than as soon as possible.
     */
    private class IdleRunnable implements Runnable {
        Runnable runnable;

        @Override
        public void run() {
            runnable.run();
        }
    }
}

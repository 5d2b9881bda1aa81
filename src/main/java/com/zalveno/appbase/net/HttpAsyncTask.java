package com.zalveno.appbase.net;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.zalveno.appbase.utils.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HttpAsyncTask<Params, Progress, Result> {
    /**
     * Indicates the current status of the task. Each status will be set only
     * once during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,

        /**
         * Indicates that the task is running.
         */
        RUNNING,

        /**
         * Indicates that {@link HttpAsyncTask#onPostExecute} has finished.
         */
        FINISHED,
    }

    private volatile Status status = Status.PENDING;
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;
    /**
     * Shared by every task: once all 10 threads are busy and the 10-slot queue is full, the oldest
     * queued task is dropped without running, so its onPostExecute and onCancelled are never
     * called.
     */
    private static RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();

    private final static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "HttpAsyncTask#" + counter.getAndIncrement());
        }
    };

    /**
     * Bounded at 10, so the pool only grows past its 5 core threads after 10 tasks are already
     * waiting.
     */
    private final static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    // 5 core threads, at most 10
    private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
            workQueue, threadFactory, rejectionHandler);

    // Private Handler
    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // Every message carries an HttpAsyncTaskResult holding the task it belongs to, so one
            // static handler can serve all tasks.
            HttpAsyncTaskResult result = (HttpAsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                case MESSAGE_POST_CANCEL:
                    result.task.onCancelled();
                    break;
            }
        }
    }

    /**
     * Status becomes FINISHED only after onPostExecute returns; a cancelled task never goes
     * through here and stays RUNNING.
     */
    private void finish(Result result) {
        onPostExecute(result);
        status = Status.FINISHED;
    }

    private static class HttpAsyncTaskResult<Data> {
        final HttpAsyncTask task;
        final Data[] data;

        HttpAsyncTaskResult(HttpAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Static and built with the no-argument Handler constructor, so it binds to the looper of the
     * thread that first loads this class; callbacks run on that thread.
     */
    private static final InternalHandler handler = new InternalHandler();
    /**
     * One worker per task instance; params is filled by execute just before submission.
     */
    private final WorkerRunnable<Params, Result> worker = new WorkerRunnable<Params, Result>() {
        public Result call() {
            // Lowers the pool thread's priority so network work does not compete with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground2(params);
        }
    };

    /**
     * done runs on the pool thread, or on the caller's thread when cancel is called; it only
     * forwards the outcome to the handler.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @SuppressWarnings({"unchecked"})
        @Override
        protected void done() {
            Message message;
            Result result = null;
            try {
                // get does not block here because done is only called once the future has
                // completed.
                result = get();
            } catch (InterruptedException e) {
                Log.warn(TAG, "HttpAsyncTask InterruptedException occured.");
            } catch (ExecutionException e) {
                // An exception from doInBackground2 is rethrown on the pool thread, so no result
                // or cancel message is sent for that task.
                throw new RuntimeException("An error occured while executing "
                        + "doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // Cancellation posts with null data; the handler only reads the task from it.
                message = handler.obtainMessage(MESSAGE_POST_CANCEL, new HttpAsyncTaskResult<Void>(
                        HttpAsyncTask.this, (Void[]) null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing "
                        + "doInBackground()", t);
            }
            // The result is wrapped as a one-element array, which the handler reads as data[0].
            message = handler.obtainMessage(MESSAGE_POST_RESULT, new HttpAsyncTaskResult<Result>(
                    HttpAsyncTask.this, result));
            message.sendToTarget();
        }
    };

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final Status getStatus() {
        return status;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to
     * {@link #execute(Object...)} by the caller of this task.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     */
    protected abstract Result doInBackground2(Params[] params);

    /**
     * <p>
     * Runs after {@link #doInBackground2}. The specified result
     * is the value returned by {@link #doInBackground2}</p>
     *
     * <p>
     * This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by
     *               {@link #doInBackground2}.
     * @see #onPreExecute
     * @see #doInBackground2
     * @see #onCancelled()
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * <p>
     * Attempts to cancel execution of this task. This attempt will fail if the
     * task has already completed, already been cancelled, or could not be
     * cancelled for some other reason. If successful, and this task has not
     * started when cancel is called, this task should never run. If the task
     * has already started, then the mayInterruptIfRunning parameter determines
     * whether the thread executing this task should be interrupted in an
     * attempt to stop the task.</p>
     *
     * @param mayInterruptIfRunning <tt>true</tt> if the thread executing this task should be
     *                              interrupted; otherwise, in-progress tasks are allowed to
     *                              complete.
     * @return <tt>false</tt> if the task could not be cancelled, typically
     * because it has already completed normally; <tt>true</tt>
     * otherwise
     * @see #onCancelled()
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling a task still in the queue stops it from ever running but leaves it in the
        // queue until a worker takes it.
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * @param params The parameters of the task.
     * @return This instance of HttpAsyncTask.
     */
    public final HttpAsyncTask<Params, Progress, Result> execute(Params... params) {
        // A task can run once: RUNNING and FINISHED both reject a second call.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Status is set before onPreExecute so a nested execute call from that hook is rejected.
        status = Status.RUNNING;
        onPreExecute();
        // Params must be stored before submission, since the worker may start as soon as execute
        // is called.
        worker.params = params;
        executor.execute(future);

        return this;
    }

    /**
     * Called after the task has been cancelled through {@link #cancel(boolean)}.
     *
     * @see #cancel(boolean)
     */
    protected void onCancelled() {
    }

    /**
     * Runs on the thread calling {@link #execute}, before {@link #doInBackground2}.
     *
     * @see #onPostExecute
     * @see #doInBackground2
     */
    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress[] values) {
    }

    private static final String TAG = "HttpAsyncTask";
}

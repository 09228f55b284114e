/*
 * Queues download tasks and runs them on at most MAX_THREADS worker threads, optionally mirroring
 * each task's start, progress, pause, failure and completion in a notification whose id is the
 * task's hashCode. Each task is tracked in waiting, running or paused lists owned by the single
 * shared instance, and moves between them go through synchronized methods. Adding or resuming a
 * task appends it to the waiting list and then starts a worker if there is room. Each worker takes
 * the head of the waiting list, executes it, then parks it as paused or drops it and calls
 * onFinished, and exits once the list is empty.
 */
package com.garvolia.common.android.download;

import android.os.Process;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import rx.functions.Action1;

import com.garvolia.common.android.AppResources;
import com.garvolia.common.android.animation.AndroidUtils;
import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {

    /**
     * One helper for every notified task; each call passes the task's hashCode as the notification
     * id.
     */
    private NotificationHelper notificationHelper;

    private static DownloadManager instance;

    /**
     * Threads currently in runWorkerLoop; its size caps new workers, and a thread removes itself
     * in pollWaitingTask when it finds no work.
     */
    private ArrayList<Thread> workerThreads;

    /**
     * One Runnable shared by every worker thread, so all workers run the same loop over the shared
     * lists.
     */
    private Runnable workerRunnable = this::runWorkerLoop;

    protected ArrayList<DownloadTask> pausedTasks;
    /**
     * Used as a FIFO: workers take index 0 and new or resumed tasks are appended.
     */
    protected ArrayList<DownloadTask> waitingTasks;
    protected ArrayList<DownloadTask> runningTasks;
    // Paused tasks resumed before their worker parked them; the worker queues them again.
    private ArrayList<DownloadTask> resumedTasks;

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private DownloadManager() {
        pausedTasks = new ArrayList<>();
        waitingTasks = new ArrayList<>();
        runningTasks = new ArrayList<>();
        resumedTasks = new ArrayList<>();
        notificationHelper = new NotificationHelper();
        workerThreads = new ArrayList<>();
    }

    // Worker thread body: takes waiting tasks one by one until the queue is empty
    private void runWorkerLoop() {
        try {
            // Background priority keeps downloads from competing with the main thread for CPU.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Dequeuing and, on an empty queue, unregistering this thread happen under one lock,
            // so a task queued afterwards finds a free slot in startWorkerIfNeeded and gets a new
            // worker instead of waiting forever.
            DownloadTask task = pollWaitingTask();
            while (task != null) {
                moveToRunning(task);
                try {
                    task.execute();
                } catch (Throwable e) {
                    // Errors go to the task itself so this worker keeps serving the rest of the
                    // queue.
                    task.handleError(e);
                }
                // A paused task is parked (or queued again if resumed meanwhile); any other
                // outcome ends the task and onFinished runs.
                if (task.isPaused()) {
                    moveToPaused(task);
                } else {
                    removeFromRunning(task);
                    task.onFinished();
                }
                task = pollWaitingTask();
            }
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
        }
    }

    /**
     * Checks again inside the class lock so two threads racing on the first call build only one
     * manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a task with a buffer size of 16 * 1024 = 16384, wires only the completion and error
     * callbacks, and queues it; the returned task is what pauseTask, resumeTask and stopTask
     * expect.
     */
    public DownloadTask addDownloadTask(String downloadUrl, String targetAbsolutePath, Action1<File> onFinish, Action1<Throwable> onError) {
        DownloadTask task = new DownloadTask(downloadUrl, targetAbsolutePath)
                .setBufferSize(16 * 1024)
                .setOnFileComplete((lastTask, file) -> invokeFileCallback(onFinish, lastTask, file))
                .setOnError((lastTask, error) -> invokeErrorCallback(onError, lastTask, error));
        requeueTask(task);
        return task;
    }

    /**
     * Either callback may be null; it is then skipped.
     */
    private static void invokeFileCallback(Action1 onFinish, DownloadTask lastTask, File file) {
        if (onFinish != null) {
            onFinish.call(file);
        }
    }

    private static void invokeErrorCallback(Action1 onError, DownloadTask lastTask, Throwable error) {
        if (onError != null) {
            onError.call(error);
        }
    }

    /**
     * Matches by URL equality across the waiting, running and paused lists; a null URL returns
     * false without scanning.
     */
    public synchronized boolean containsTask(String downloadUrl) {
        if (downloadUrl != null) {
            for (DownloadTask task : waitingTasks) {
                if (downloadUrl.equals(task.getUrl())) {
                    return true;
                }
            }
            for (DownloadTask task : runningTasks) {
                if (downloadUrl.equals(task.getUrl())) {
                    return true;
                }
            }
            for (DownloadTask task : pausedTasks) {
                if (downloadUrl.equals(task.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the task to the waiting tail even if it was already waiting, then makes sure a worker
     * exists; null is ignored.
     */
    public void requeueTask(DownloadTask task) {
        if (task != null) {
            moveToWaitingTail(task);
            startWorkerIfNeeded();
        }
    }

    /**
     * Shorthand for addNotifiedDownloadTask with the notification shown.
     */
    public DownloadTask downloadWithNotification(String downloadUrl, String targetAbsolutePath, Action1<File> onFinish, Action1<Throwable> onError) {
        return addNotifiedDownloadTask(downloadUrl, targetAbsolutePath, onFinish, onError, true);
    }

    /**
     * Like addDownloadTask but with a progress interval of 500 and every lifecycle callback routed
     * to notification updates. With showNotification false the handlers skip their notification
     * work, except onCancel, which always removes any notification with the task's id; the
     * caller's onFinish and onError still run either way.
     */
    public DownloadTask addNotifiedDownloadTask(String downloadUrl, String targetAbsolutePath, Action1<File> onFinish, Action1<Throwable> onError, boolean showNotification) {
        DownloadTask task = new DownloadTask(downloadUrl, targetAbsolutePath)
                .setBufferSize(16 * 1024)
                .setProgressInterval(500)
                .setOnStart(lastTask -> showStartNotification(showNotification, lastTask))
                .setOnFail((lastTask, message) -> showFailNotification(showNotification, lastTask, message))
                .setOnProgress((lastTask, progress) -> showProgressNotification(showNotification, lastTask, progress))
                .setOnCancel(DownloadManager.this::cancelNotification)
                .setOnPauseChanged((lastTask, isPausedNow) -> showPauseResumeNotification(showNotification, lastTask, isPausedNow))
                .setOnFileComplete((lastTask, file) -> notifyFileComplete(onFinish, showNotification, lastTask, file))
                .setOnError((lastTask, error) -> notifyFileError(onError, showNotification, lastTask, error));
        requeueTask(task);
        return task;
    }

    /**
     * Creates the notification with an indeterminate bar (max PROGRESS_MAX, value
     * DEFAULT_PROGRESS). When notifications are disabled a short Toast is shown as well, yet the
     * notification is still created.
     */
    private void showStartNotification(boolean showNotification, DownloadTask lastTask) {
        if (showNotification) {
            if (!notificationHelper.isNotificationEnabled()) {
                // onStart runs on the worker thread; a Toast needs the main thread
                AndroidUtils.runOnMainThread(() -> Toast.makeText(BaseApplication.instance, AppResources.DistanceUnit.DOWLOADING, Toast.LENGTH_SHORT).show());
            }

            notificationHelper.createNotification(lastTask.hashCode());
            NotificationCompat.Builder builder = notificationHelper.getBuilder(lastTask.hashCode());
            if (builder != null) {
                builder.setProgress(DownloadConstants.PROGRESS_MAX, DownloadConstants.DEFAULT_PROGRESS, true);
                notificationHelper.showNotification(lastTask.hashCode());
            }
        }
    }

    /**
     * Puts the failure message in the title and swaps the bar for a determinate empty one, 0 of
     * 100, leaving the notification visible; nothing happens if no builder exists for this id.
     */
    private void showFailNotification(boolean showNotification, DownloadTask lastTask, String message) {
        if (showNotification) {
            NotificationCompat.Builder builderFailed = notificationHelper.getBuilder(lastTask.hashCode());
            if (builderFailed != null) {
                builderFailed.setContentTitle(message);
                builderFailed.setProgress(DownloadConstants.PROGRESS_MAX, DownloadConstants.DEFAULT_PROGRESS, false);
                notificationHelper.showNotification(lastTask.hashCode());
            }
        }
    }

    /**
     * A progress of 42 gives a bar at 42 of PROGRESS_MAX (100) and the text "42%".
     */
    private void showProgressNotification(boolean showNotification, DownloadTask lastTask, Integer progress) {
        if (showNotification) {
            NotificationCompat.Builder builder = notificationHelper.getBuilder(lastTask.hashCode());
            if (builder != null) {
                builder.setProgress(DownloadConstants.PROGRESS_MAX, progress, false);
                builder.setContentText((progress + "%"));
                notificationHelper.showNotification(lastTask.hashCode());
            }
        }
    }

    private void cancelNotification(DownloadTask task) {
        removeNotificationById(task.hashCode());
    }

    /**
     * Switches the helper's state for this id between paused and resumed, then posts it again so
     * the change shows.
     */
    private void showPauseResumeNotification(boolean showNotification, DownloadTask task, Boolean isPausedNow) {
        if (showNotification) {
            if (isPausedNow) {
                notificationHelper.setPaused(task.hashCode());
            } else {
                notificationHelper.setResumed(task.hashCode());
            }
            notificationHelper.showNotification(task.hashCode());
        }
    }

    /**
     * The caller's callback runs before the notification is removed.
     */
    private void notifyFileComplete(Action1 onFinish, boolean showNotification, DownloadTask lastTask, File file) {
        if (onFinish != null) {
            onFinish.call(file);
        }
        if (showNotification) {
            removeNotificationById(lastTask.hashCode());
        }
    }

    private void notifyFileError(Action1 onError, boolean showNotification, DownloadTask lastTask, Throwable error) {
        if (onError != null) {
            onError.call(error);
        }
        if (showNotification) {
            removeNotificationById(lastTask.hashCode());
        }
    }

    /**
     * Task ids are the tasks' hashCode values, the same numbers used as notification ids.
     */
    protected DownloadTask getTaskById(int taskId) {
        return findTaskById(taskId);
    }

    /**
     * Removes and cancels one task per call, running tasks first, then waiting, then paused, and
     * recurses until all three lists are empty; the reentrant lock lets the recursive call keep
     * holding it. With two running and one paused task, and cancel adding nothing back, the calls
     * cancel both running tasks, then the paused one, and the fourth finds nothing.
     */
    public synchronized void cancelAllTasks() {
        DownloadTask nextTask = null;
        if (runningTasks.size() > 0) {
            nextTask = runningTasks.get(0);
            runningTasks.remove(nextTask);
        } else if (waitingTasks.size() > 0) {
            nextTask = waitingTasks.get(0);
            waitingTasks.remove(nextTask);
        } else if (pausedTasks.size() > 0) {
            nextTask = pausedTasks.get(0);
            pausedTasks.remove(nextTask);
        }
        if (nextTask != null) {
            nextTask.cancel();
            cancelAllTasks();
        }
    }

    /**
     * Removing the task from every list before cancelling keeps workers from taking it off the
     * waiting list afterwards.
     */
    public void stopTask(DownloadTask task) {
        if (task != null) {
            removeFromAllQueues(task);
            task.cancel();
        }
    }

    /**
     * Only flags the task; the move to pausedTasks happens in the worker loop, which checks
     * isPaused once execute returns.
     */
    public void pauseTask(DownloadTask task) {
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Ignored unless the task reports paused. If the worker already parked it, it goes to the
     * waiting tail; if the worker is still finishing execute, it is recorded in resumedTasks and
     * moveToPaused queues it later.
     */
    public void resumeTask(DownloadTask task) {
        if (task != null && task.isPaused()) {
            moveToWaiting(task);
            startWorkerIfNeeded();
        }
    }

    /**
     * True while the helper holds a builder for this id.
     */
    protected boolean hasNotification(int taskId) {
        return notificationHelper.getBuilder(taskId) != null;
    }

    protected void removeNotificationById(int taskId) {
        notificationHelper.cancelNotification(taskId);
    }

    /**
     * Checks the three lists only; resumedTasks is not consulted.
     */
    protected boolean containsAnyTask(DownloadTask task) {
        return waitingTasks.contains(task) || runningTasks.contains(task) || pausedTasks.contains(task);
    }

    /**
     * Takes the head, so tasks start in the order they were queued.
     */
    protected synchronized DownloadTask pollWaitingTask() {
        DownloadTask task = null;
        if (waitingTasks.size() > 0) {
            task = waitingTasks.get(0);
            waitingTasks.remove(0);
        }
        if (task == null) {
            workerThreads.remove(Thread.currentThread());
        }
        return task;
    }

    /**
     * Called by the worker after a paused run. A pending entry in resumedTasks is consumed and the
     * task goes straight back to waiting, marked resumed, where a worker picks it up again;
     * without one it stays in pausedTasks until resumeTask.
     */
    protected synchronized void moveToPaused(DownloadTask task) {
        removeFromRunning(task);
        if (resumedTasks.remove(task)) {
            task.markResumed();
            waitingTasks.add(task);
        } else {
            pausedTasks.add(task);
        }
    }

    /**
     * A task that is neither paused nor running is left alone, and the contains check keeps a
     * second resume from adding a duplicate entry to resumedTasks.
     */
    protected synchronized void moveToWaiting(DownloadTask task) {
        if (pausedTasks.contains(task)) {
            pausedTasks.remove(task);
            task.markResumed();
            waitingTasks.add(task);
        } else if (runningTasks.contains(task) && !resumedTasks.contains(task)) {
            resumedTasks.add(task);
        }
    }

    /**
     * Removing first means a task already waiting moves to the end instead of being listed twice.
     */
    protected synchronized void moveToWaitingTail(DownloadTask task) {
        waitingTasks.remove(task);
        waitingTasks.add(task);
    }

    protected synchronized void moveToRunning(DownloadTask task) {
        removeFromRunning(task);
        runningTasks.add(task);
    }

    protected synchronized void removeFromRunning(DownloadTask task) {
        runningTasks.remove(task);
    }

    /**
     * Searches running, then paused, then waiting, returning the first task whose hashCode equals
     * the id, or null when none matches.
     */
    protected synchronized DownloadTask findTaskById(int taskId) {
        for (DownloadTask task : runningTasks) {
            if (task != null && task.hashCode() == taskId) {
                return task;
            }
        }
        for (DownloadTask task : pausedTasks) {
            if (task != null && task.hashCode() == taskId) {
                return task;
            }
        }
        for (DownloadTask task : waitingTasks) {
            if (task != null && task.hashCode() == taskId) {
                return task;
            }
        }
        return null;
    }

    protected synchronized void removeFromAllQueues(DownloadTask task) {
        waitingTasks.remove(task);
        runningTasks.remove(task);
        pausedTasks.remove(task);
    }

    /**
     * Starts at most one thread per call, and only when work is waiting and fewer than MAX_THREADS
     * (3) workers exist; with three busy workers, new tasks wait until a worker polls them.
     */
    private synchronized void startWorkerIfNeeded() {
        if (waitingTasks.size() > 0 && workerThreads.size() < DownloadConstants.MAX_THREADS) {
            Thread thread = new Thread(workerRunnable);
            workerThreads.add(thread);
            thread.start();
        }
    }

}

/*
 * Changes the camera thread's priority through its thread id and does nothing else.
 */
package app.main.core.camera;

import android.os.Process;

/** Raises the camera thread to display priority, so the tasks after it run promptly. */
public class CameraWarmupTask implements Runnable {
    private final CameraHandler handler;

    public CameraWarmupTask(CameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // getThreadId belongs to the HandlerThread, so the handler must already be started
            // when this runs.
            Process.setThreadPriority(handler.getThreadId(), Process.THREAD_PRIORITY_DISPLAY);
        } catch (SecurityException e) {
            // Not allowed here: the thread keeps its default priority.
        }
    }
}

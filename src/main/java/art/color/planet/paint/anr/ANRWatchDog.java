/*
 * Detects a stalled main thread by repeatedly posting a small task to the front of the main
 * looper's queue and waiting a fixed time for it to run. A background thread runs the loop in
 * run(), and the inner MainThreadChecker records when the main thread got to the task. Both
 * threads share that checker's fields. When a check finds the main thread blocked, a report is
 * built from device info and the main thread's stack. The report is written to a log file on the
 * disk executor and passed to the registered listener. getInstance only creates the thread, so the
 * caller must start it.
 */
package art.color.planet.paint.anr;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.helper.FileHelper;

import com.calvara.app.base.device.DeviceInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class ANRWatchDog extends Thread {

    /**
     * Milliseconds of uptime. It sets both how long each round waits and the delay at which a late
     * response still counts as blocked.
     */
    private final int ANR_TIMEOUT = 1200;

    private ANRListener anrListener;

    private final boolean ignoreDebugger = true;

    private final Handler mainHandler;
    private final MainThreadChecker anrChecker;

    static volatile ANRWatchDog sWatchdog;

    private ANRWatchDog() {
        super("ANR-WatchDog-Thread");
        // Bound to the main looper, so the checker runs on the main thread whichever thread builds
        // the watchdog.
        mainHandler = new Handler(Looper.getMainLooper());
        anrChecker = new MainThreadChecker();
    }

    public static ANRWatchDog getInstance() {
        if (sWatchdog == null) {
            sWatchdog = new ANRWatchDog();
        }
        return sWatchdog;
    }

    private class MainThreadChecker implements Runnable {
        private long lastResponseTime = SystemClock.uptimeMillis();
        private long postTime;

        private boolean responded;

        boolean isBlocked() {
            // Blocked if the task never ran or ran too late. For example, posted at 1000 and run
            // at 2300, the gap is 1300 ≥ 1200, so it counts as blocked. If it runs at 1100, the
            // gap is 100 and it does not.
            return !responded || (lastResponseTime - postTime) >= ANR_TIMEOUT;
        }

        void postCheck() {
            // Cleared before each post, so a response from an earlier round cannot satisfy this
            // one.
            responded = false;
            postTime = SystemClock.uptimeMillis();
            // Front of the queue, so already queued messages do not delay the check; only a stuck
            // looper does.
            mainHandler.postAtFrontOfQueue(this);
        }

        @Override
        public void run() {
            // Updates under the watchdog's monitor, the lock that run() holds around its wait.
            synchronized (ANRWatchDog.this) {
                responded = true;
                lastResponseTime = SystemClock.uptimeMillis();
            }
        }
    }

    private String getStackTraceInfo() {
        StringBuilder sb = new StringBuilder(
                DeviceInfo.getSystemDevice()
                        + " - " + DeviceInfo.getDeviceBrand()
                        + " - " + DeviceInfo.getDeviceModel()
                        + " - " + DeviceInfo.getOsVersion());
        sb.append("\r\n");
        // Reads the response flag at capture time, so false means the posted check still had not
        // run.
        sb.append("hasCompleted:").append(anrChecker.responded);
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            sb.append("\r\n").append(stackTraceElement.toString());
        }
        return sb.toString();
    }

    private void saveANRLog(String info) throws IOException {
        // The timestamp is both the file name and the first line. Two reports in the same second
        // share a name, and FileWriter without append overwrites the earlier one.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        File saveFile = new File(FileHelper.getANRLogDir(), format + "_Dohko.log");
        // A failed createNewFile is only logged. Opening the FileWriter then throws IOException if
        // the path cannot be written.
        if (!saveFile.exists()) {
            boolean newFile = saveFile.createNewFile();
            if (!newFile) {
                Timber.w("create anr-logfile failed!");
            }
        }
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(saveFile)));
        printWriter.println(format);
        printWriter.println(info);
        printWriter.close();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addANRListener(ANRListener anrListener) {
        this.anrListener = anrListener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!isInterrupted()) {
            // Each round posts a fresh check and measures its wait from this point.
            anrChecker.postCheck();
            final long start = SystemClock.uptimeMillis();
            synchronized (this) {
                long waitTime = ANR_TIMEOUT;
                // Keeps waiting until the full timeout has passed on uptime, because wait can
                // return early on a notify or a spurious wakeup; an interrupt ends the watchdog.
                while (waitTime > 0) {
                    try {
                        wait(waitTime);
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the flag, so it is set again for
                        // the isInterrupted check below to end the loop.
                        interrupt();
                        break;
                    }
                    waitTime = ANR_TIMEOUT - (SystemClock.uptimeMillis() - start);
                }
            }
            if (isInterrupted()) {
                break;
            }
            if (anrChecker.isBlocked()) {
                // Drops the still-pending check, so a stuck queue does not gather one per round;
                // the next round posts a new one.
                mainHandler.removeCallbacks(anrChecker);
                if (Debug.isDebuggerConnected()) {
                    // While a debugger is attached the main thread may be paused on purpose, so no
                    // report is made.
                    continue;
                }
                Timber.w("ANR detected !");
                final String stackTraceInfo = getStackTraceInfo();
                // The stack is captured on this thread at detection, and only the file write moves
                // to the disk executor, so the loop keeps running.
                OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveANRLog(stackTraceInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A local copy keeps the null check and the call on the same reference even if the
                // field changes meanwhile.
                ANRListener listener = anrListener;
                if (listener != null) {
                    listener.onAnrHappened(stackTraceInfo);
                }
            }
        }
        anrListener = null;
        Timber.w("watchdog finish");
    }


    /**
     * Called on the watchdog thread with the same text that is written to the log file.
     */
    public interface ANRListener {

        void onAnrHappened(String log);
    }
}

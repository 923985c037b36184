package art.color.planet.paint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.calvara.app.base.session.GVSessionMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the Android host does and Robolectric leaves out: it creates the content providers that
 * the manifest declares (libraries initialise themselves in them), and its clock moves on while
 * the main thread works.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    @SuppressWarnings("unchecked")
    public static void createManifestProviders() throws Exception {
        // Robolectric keeps static fields from test to test: a new process has no started activity
        // and no session yet.
        Object processLifecycle = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(processLifecycle, "mStartedCounter", 0);
        ReflectionHelpers.setField(processLifecycle, "mResumedCounter", 0);
        ReflectionHelpers.setField(processLifecycle, "mPauseSent", true);
        ReflectionHelpers.setField(processLifecycle, "mStopSent", true);
        ReflectionHelpers.setField(GVSessionMgr.getInstance(), "sessionActive", false);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            Class<?> providerClass = Class.forName(provider.name);
            Robolectric.buildContentProvider((Class) providerClass).create(provider);
        }
    }

    /**
     * Runs the main looper for the given time. Each message takes a millisecond, so a runnable
     * that reposts itself until the next frame has drawn lets that frame come, as on a device.
     */
    public static void runMainLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
                break;
            }
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        looper.idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most twenty seconds of real time (the
     * backend and the app's background threads run in real time, the main looper on the test clock).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            runMainLooper(50);
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Runs a database call off the main thread, which is the test's thread and which Room refuses,
     * and returns its result.
     */
    public static <T> T onDisk(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * A finger's tap in the view's corner, then a tenth of a second of the main looper. The
     * touch goes to the view's parent at that point, so it reaches the view only where the view
     * is laid out and no sibling above it takes it.
     */
    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        ViewGroup parent = (ViewGroup) view.getParent();
        float x = view.getX() - parent.getScrollX() + 5;
        float y = view.getY() - parent.getScrollY() + 5;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        runMainLooper(100);
    }

    /**
     * A finger held on the view's corner for a second.
     */
    public static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        runMainLooper(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }
}

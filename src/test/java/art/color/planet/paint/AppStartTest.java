/*
 * Checks under Robolectric that the app starts. The manifest's Application must be OilApplication
 * and the very instance that AppContext returns. MainActivity is then set up, must reach RESUMED,
 * and must show its bottom navigation view.
 */
package art.color.planet.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.view.MainNavigationView;

import com.calvara.app.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnMainScreenWithBottomNavigation() throws Exception {
        AndroidHost.createManifestProviders();
        // Robolectric creates the manifest's Application and runs its onCreate before the test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OilApplication);
        // assertSame, not assertEquals: AppContext must hold the exact Application object
        // Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());

        // setup() drives create, start, postCreate, resume and visible, so the window's views are
        // attached before the checks below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());

        View navigation = activity.findViewById(R.id.navigation_view);
        assertTrue(navigation instanceof MainNavigationView);
        // isShown also needs every ancestor visible and the view attached to a window, which the
        // type check alone does not prove.
        assertTrue(navigation.isShown());
    }
}

/*
 * Checks RatingAlertDialog on a bare Activity with no stub server. The first test goes through
 * showIfNeeded, which must show the prompt once and then refuse, and follows "Nope" to the
 * feedback screen. The second builds the dialog directly, so it does not depend on the once-only
 * check, and follows "Like" and "5 star" to the store page intent.
 */
package art.color.planet.paint.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.ui.dialog.RatingAlertDialog;

import com.calvara.app.gvtools.feedback.FeedbackMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingRulesTest {

    /**
     * The rating prompt shows once per install; "Nope" opens feedback marked "rating".
     */
    @Test
    public void ratingPromptShowsOnceAndNopeOpensFeedback() throws Exception {
        AndroidHost.createManifestProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call returns true and shows a dialog; the second returns false and no new
        // dialog appears, since the latest dialog is still the same instance.
        assertTrue(RatingAlertDialog.showIfNeeded(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(RatingAlertDialog.showIfNeeded(activity));
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        // "Nope" dismisses the prompt and starts FeedbackMainActivity; its feedback_info extra
        // carries "position":"rating" to mark where feedback came from.
        dialog.findViewById(R.id.btn_nope).performClick();
        assertFalse(dialog.isShowing());
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackMainActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getStringExtra("feedback_info").contains("\"position\":\"rating\""));
    }

    /**
     * "Like" turns the prompt into the five-star request (rating is not hidden in this config), and
     * "5 star" opens the app's store page.
     */
    @Test
    public void likeAsksForFiveStarsThatOpenTheStorePage() throws Exception {
        AndroidHost.createManifestProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructed and shown directly rather than through showIfNeeded, so the once-only rule
        // does not decide whether it appears.
        RatingAlertDialog dialog = new RatingAlertDialog(activity);
        dialog.show();
        // "Like" keeps the dialog open and swaps the first button row for the second, the
        // five-star request.
        dialog.findViewById(R.id.btn_like).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn_1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_btn_2).getVisibility());

        // "5 star" closes the dialog; the store intent is read from the application's shadow, so
        // it is started from the application rather than the activity.
        dialog.findViewById(R.id.btn_5_star).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}

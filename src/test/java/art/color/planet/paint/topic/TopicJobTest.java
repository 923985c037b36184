/*
 * Drives the topic feature end to end through real screens, with the Backend rule's server
 * supplying the topics. The main screen's topic list opens TopicDetailActivity with the tapped
 * topic's id. The detail screen shows the locked pictures and sends an unlock with too few coins
 * to the store, while enough coins go through a confirmation dialog that charges the price.
 * Closing the detail screen returns a result code that the test hands back to the main screen,
 * which then moves the topic to its unlocked list. The coin balance is the shared TimeBank
 * singleton, set directly before each unlock attempt.
 */
package art.color.planet.paint.topic;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.activity.TopicDetailActivity;
import art.color.planet.paint.ui.fragment.TopicFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicJobTest {

    /**
     * The rule's server serves the topic list and pictures that the assertions name ("Garden", "By
     * the sea", three pictures); as a JUnit rule it wraps the whole test.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void topicIsListedShowsItsPicturesAndUnlocksWithCoins() throws Exception {
        // Runs before MainActivity is built, as every test in these files does first.
        AndroidHost.createManifestProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page index 1 holds all_topic_recycler_view, which is looked up next; passing false skips
        // the scroll animation, so the page change happens at once.
        pager.setCurrentItem(1, false);
        RecyclerView topics = main.findViewById(R.id.all_topic_recycler_view);
        // The newest topic comes first; its card takes taps once its cover has loaded, so tap
        // until one opens the detail page.
        waitFor(() -> topics.getChildCount() == 2 && topics.getChildAt(0).performClick()
                && shadowOf(main).peekNextStartedActivityForResult() != null);
        // Child 0 is the newest topic; "300" is its coin price as the card shows it.
        assertEquals("Garden", text(topics.getChildAt(0), R.id.topic_item_title));
        assertEquals("300", text(topics.getChildAt(0), R.id.topic_item_coins_number));
        // Unlike the peek in the wait above, this call takes the started intent off the queue; its
        // extra carries the topic id.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("topic_garden", open.getStringExtra(TopicDetailActivity.INTENT_VALUE_TOPIC_ID));

        // Counted before the detail screen exists, so the later wait can show that the thread the
        // screen starts has ended.
        long threadsBefore = behaviorShowThreads();
        // Builds the detail screen from the same intent the main screen started; setup() runs it
        // through to visible.
        ActivityController<TopicDetailActivity> detailScreen = Robolectric.buildActivity(TopicDetailActivity.class, open).setup();
        TopicDetailActivity detail = detailScreen.get();
        RecyclerView pictures = detail.findViewById(R.id.recycler_view);
        // Waits for all three picture rows to be laid out before reading them; each row must still
        // show its lock.
        waitFor(() -> pictures.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(text(pictures.getChildAt(i), R.id.title));
            assertEquals(View.VISIBLE, pictures.getChildAt(i).findViewById(R.id.lock).getVisibility());
        }
        assertEquals(List.of("Flower", "Tree", "House"), titles);

        // Too few coins: the store opens and the topic stays locked.
        TimeBank.getInstance().setValue(299);
        // A balance of 299 is one short of the 300 price, so this click must start StoreActivity
        // and leave the balance as it was.
        detail.findViewById(R.id.unlock_action).performClick();
        // Popping the store intent here keeps it from being read as the painting screen's intent
        // further down.
        assertEquals(StoreActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(299, TimeBank.getInstance().getValue().intValue());

        // Enough coins: the dialog takes the price and the topic is unlocked.
        TimeBank.getInstance().setValue(350);
        // With 350 coins the same button shows the confirmation dialog instead of the store.
        detail.findViewById(R.id.unlock_action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's own unlock_action button, found inside the dialog, not the screen's button
        // that has the same id.
        dialog.findViewById(R.id.unlock_action).performClick();
        assertFalse(dialog.isShowing());
        // 350 less the price of 300 leaves 50.
        assertEquals(50, TimeBank.getInstance().getValue().intValue());
        // Lets the UI updates that follow the unlock run before the views are checked.
        AndroidHost.runMainLooper(3000);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.unlock_action).getVisibility());
        assertEquals("50", String.valueOf(((TextView) detail.findViewById(R.id.coin_number_text)).getText()));
        // After the unlock, the first picture row's lock is removed from the layout, not merely
        // hidden.
        assertEquals(View.GONE, pictures.getChildAt(0).findViewById(R.id.lock).getVisibility());
        pictures.getChildAt(0).performClick();
        Intent paint = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        // The painting screen is told that it was opened from a topic.
        assertEquals("from_topic", paint.getStringExtra("source"));

        // Closing reports the unlock; the topic list switches to its Unlocked page.
        detail.finish();
        // The result code is read from the shadow after finish(), as the main screen would receive
        // it.
        assertEquals(TopicDetailActivity.RESULT_CODE_UNLOCKED, shadowOf(detail).getResultCode());
        // The screen's visibility-check thread ends with it.
        detailScreen.destroy();
        // Uses the thread count taken before the detail screen was built.
        waitFor(() -> behaviorShowThreads() == threadsBefore);
        // Hands the result to the main screen under the same intent it started, as if the detail
        // screen had returned to it.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), null);
        RecyclerView unlocked = main.findViewById(R.id.unlocked_topic_recycler_view);
        // Garden leaves the all-topics list (two cards down to one) and appears as the only
        // unlocked topic.
        waitFor(() -> unlocked.getChildCount() == 1 && topics.getChildCount() == 1);
        assertEquals(TopicFragment.PAGER_POSITION_UNLOCKED_TOPIC, topicFragment(main).getCurrentPage());
        assertEquals("Garden", text(unlocked.getChildAt(0), R.id.topic_item_title));
        // The counter reads 0 of the topic's 3 pictures.
        assertEquals("0/3", text(unlocked.getChildAt(0), R.id.topic_item_pics_num));
        // With Garden gone, "By the sea" is now first in the all-topics list.
        assertEquals("By the sea", text(topics.getChildAt(0), R.id.topic_item_title));
    }

    /**
     * Returns the first TopicFragment the main screen holds; with none it throws an
     * AssertionError, so a missing tab fails the test with a message instead of a null pointer.
     */
    private static TopicFragment topicFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopicFragment) {
                return (TopicFragment) fragment;
            }
        }
        throw new AssertionError("no topic tab");
    }

    /**
     * Counts the live threads in the whole JVM named behavior_show, taken from
     * Thread.getAllStackTraces().
     */
    private static long behaviorShowThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("behavior_show")).count();
    }

    /**
     * String.valueOf turns the view's CharSequence into a String so it compares equal to a
     * literal.
     */
    private static String text(View item, int id) {
        return String.valueOf(((TextView) item.findViewById(id)).getText());
    }
}

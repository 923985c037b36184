/*
 * Covers two settings flows and holds start, the helper that AboutJobTest also imports for
 * following one screen to the next. The first test changes paint settings through Me tab, Settings
 * and Paint settings, then checks that the painting screen's own panel shows the same switches and
 * highlight preset. The second stores one finished and one started picture with data files and a
 * share file, then checks the size Settings reports for clear cache and which files clearing
 * removes.
 */
package art.color.planet.paint.settings;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.paint.PaintScreen;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.activity.PaintSettingsActivity;
import art.color.planet.paint.ui.activity.SelectHighlightActivity;
import art.color.planet.paint.ui.activity.SettingActivity;
import art.color.planet.paint.ui.view.ColorSwatchView;
import art.color.planet.paint.ui.view.MainNavigationView;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.VibrationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Supplies the stub server for the app's network calls during these flows.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Me tab → gear → Settings → Paint settings: the switches and the highlight preset picked there
     * are what the painting screen's own settings panel then shows.
     */
    @Test
    public void paintSettingsChangedFromTheMeTabAreWhatThePaintingScreenUses() throws Exception {
        AndroidHost.createManifestProviders();
        // Sets a known starting state: balance 1234, vibration on, auto colour off; the clicks
        // below must flip both switches.
        TimeBank.getInstance().setValue(1234);
        VibrationHelper.setVibrationEnabled(true);
        AutoColorPrefs.setAutoColorEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the looper for 8 s so the launch finishes before the fifth navigation child, the Me
        // tab, is tapped.
        AndroidHost.runMainLooper(8000);
        ((MainNavigationView) main.findViewById(R.id.navigation_view)).getChildAt(4).performClick();
        AndroidHost.runMainLooper(1000);
        TextView balance = main.findViewById(R.id.balance_number);
        assertTrue(balance.isShown());
        assertEquals("1234", balance.getText().toString());
        // With billing unpaid no remove-ads price is known, so the Me tab has no remove-ads card.
        assertTrue(main.findViewById(R.id.me_removeads_price_txv) == null);

        main.findViewById(R.id.setting_icon).performClick();
        SettingActivity settings = start(SettingActivity.class, main);
        settings.findViewById(R.id.paint_setting_layout).performClick();
        PaintSettingsActivity paintSettings = start(PaintSettingsActivity.class, settings);
        // Each click toggles its setting, so vibration ends off and auto colour on, as the
        // painting screen's switches are checked below.
        paintSettings.findViewById(R.id.vibrate_layout).performClick();
        paintSettings.findViewById(R.id.auto_change_color_layout).performClick();
        paintSettings.findViewById(R.id.highlight_area_layout).performClick();
        SelectHighlightActivity highlight = start(SelectHighlightActivity.class, paintSettings);
        ViewGroup presets = highlight.findViewById(R.id.item_container);
        // The presets are filled in later, so the test waits for all 6 before choosing index 2.
        waitFor(() -> presets.getChildCount() == 6);
        presets.getChildAt(2).performClick();

        PaintActivity paint = PaintScreen.start(PaintScreen.libraryItem("pic_sunrise_a")).activity;
        AndroidHost.runMainLooper(1000);
        assertFalse(((SwitchCompat) paint.findViewById(R.id.switchVibrate)).isChecked());
        assertTrue(((SwitchCompat) paint.findViewById(R.id.switchChangeColor)).isChecked());
        paint.findViewById(R.id.iv_setting_options).performClick();
        ViewGroup swatches = paint.findViewById(R.id.high_light_area);
        waitFor(() -> swatches.getChildCount() == 6);
        // Exactly the chosen swatch, index 2, shows as selected; every other one must not.
        for (int i = 0; i < 6; i++) {
            assertEquals("swatch " + i, i == 2, ((ColorSwatchView) swatches.getChildAt(i)).isShowSelected());
        }
    }

    /**
     * Clear cache shows the size of the finished pictures' project folders, and clearing deletes
     * those folders (and the share folder) but keeps a picture that is still being painted.
     */
    @Test
    public void clearCacheDeletesFinishedProjectsAndReportsTheirSize() throws Exception {
        AndroidHost.createManifestProviders();
        // Only pic_done is finished, with 5 finished paths; pic_started has 2 and is not finished.
        PaintDataEntity finished = new PaintDataEntity("pic_done", null, null, null, null);
        finished.setFinished(true);
        finished.setFinishPath(5);
        PaintDataEntity started = new PaintDataEntity("pic_started", null, null, null, null);
        started.setFinishPath(2);
        // The insert runs on its own thread and is joined because Room refuses database queries on
        // the main thread, which is the test's thread.
        Thread insert = new Thread(() -> ((OilApplication) RuntimeEnvironment.getApplication())
                .getPaintRepository().getDatabase().paintDataDao().insert(finished, started));
        insert.start();
        insert.join();
        // Writes 2,500,000 bytes for the finished picture, 1,200,000 for the started one and 10
        // for the share file.
        writeBytes(PaintFiles.getData1File("pic_done"), 2_500_000);
        writeBytes(PaintFiles.getData1File("pic_started"), 1_200_000);
        writeBytes(new File(PaintFiles.getShareDir(), "share.png"), 10);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.clear_cache_text);
        waitFor(size::isShown);
        // "2MB" matches the finished picture's 2,500,000 bytes plus the 10-byte share file; the
        // started picture's 1.2 MB is not counted.
        assertEquals("2MB", size.getText().toString());

        settings.findViewById(R.id.clear_cache_layout).performClick();
        AndroidHost.runMainLooper(100);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ClearCacheDialog");
        View dialogView = dialog.requireView();
        assertEquals("2MB", ((TextView) dialogView.findViewById(R.id.cache_size_text)).getText().toString());
        dialogView.findViewById(R.id.clear_action).performClick();
        // Clearing is finished once the label is shown again and reads "0MB".
        waitFor(() -> size.isShown() && "0MB".contentEquals(size.getText()));

        // The data files sit under the paint directory by picture id; the finished one and the
        // share file are gone, while the started picture's file remains.
        assertFalse(new File(PaintFiles.getPaintDir(), "pic_done/data1").exists());
        assertFalse(new File(PaintFiles.getPaintDir(), "share/share.png").exists());
        assertTrue(new File(PaintFiles.getPaintDir(), "pic_started/data1").exists());
        // After clearing, no view with event_intercept_view is left in the settings layout.
        assertTrue(settings.findViewById(R.id.event_intercept_view) == null);
    }

    /**
     * Takes the next intent started from the given activity, fails when there is none or it
     * targets another class, builds and sets up that activity, and runs the looper 500 ms so its
     * posted work runs before the caller looks at it.
     */
    static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        AndroidHost.runMainLooper(500);
        return activity;
    }

    /**
     * Creates the parent folders if needed and writes length zero bytes, replacing any existing
     * file.
     */
    private static void writeBytes(File file, int length) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
    }
}

package art.color.planet.paint.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintSettingsActivity;
import art.color.planet.paint.ui.activity.SelectHighlightActivity;
import art.color.planet.paint.ui.activity.SettingActivity;
import art.color.planet.paint.ui.view.MainNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void explore() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(1234);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidHost.runMainLooper(6000);
        MainNavigationView nav = main.findViewById(R.id.navigation_view);
        System.out.println("tabs " + nav.getChildCount());
        nav.getChildAt(4).performClick();
        for (int i = 0; i < 3000; i++) {
            android.os.Message m = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper().getQueue()).getHead();
            if (m == null) break;
            if (i > 2900) System.out.println("MSG " + m.getWhen() + " " + m.getCallback() + " " + m.getTarget() + " what=" + m.what + " now=" + android.os.SystemClock.uptimeMillis());
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        TextView balance = main.findViewById(R.id.balance_number);
        System.out.println("balance " + (balance == null ? null : balance.getText() + " shown=" + balance.isShown()));
        main.findViewById(R.id.setting_icon).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next);
    }
}

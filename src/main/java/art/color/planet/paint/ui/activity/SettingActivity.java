/*
 * Hosts the SettingFragment declared in its layout and plays enter/exit slide animations. It
 * connects the fragment's back callback to finish(), so a back action inside the fragment closes
 * the activity with the exit animation.
 */
package art.color.planet.paint.ui.activity;

import android.os.Bundle;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {
    /**
     * Pairs the exit animation with the enter animation applied in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);
        // The fragment comes from the inflated layout; if it is not found, no back listener is
        // set, and the fragment's back action cannot close the activity.
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
        if (null != fragment) {
            fragment.setOnBackListener(new SettingFragment.OnBackListener() {
                @Override
                public void onBack() {
                    finish();
                }
            });
        }
    }
}

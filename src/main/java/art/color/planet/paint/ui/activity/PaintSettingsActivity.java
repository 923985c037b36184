/*
 * Settings screen with two switches, vibration and automatic color change, plus a preview of the
 * chosen highlight colors. Each switch starts from its stored preference and writes changes back
 * through its listener. Tapping a row toggles its switch, so the same listener saves the change.
 * The highlight row opens SelectHighlightActivity, and onResume redraws the preview with whatever
 * colors are saved when the user comes back.
 */
package art.color.planet.paint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.view.HighlightView;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.PaintBackgroundHint;
import art.color.planet.paint.utils.VibrationHelper;

public class PaintSettingsActivity extends BaseActivity implements View.OnClickListener {
    private SwitchCompat autoChangeColorSwitcher;
    private SwitchCompat vibrateSwitcher;
    private HighlightView highlightView;

    /**
     * Plays the exit animation that pairs with the enter animation in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_settings);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

        initViews();
    }

    /**
     * Runs after returning from SelectHighlightActivity, so the preview picks up any newly saved
     * color pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume where initViews has not assigned the view.
        if (highlightView != null) {
            highlightView.setColors(PaintBackgroundHint.getFirstColor(), PaintBackgroundHint.getSecondColor());
        }
    }

    private void initViews() {
        findViewById(R.id.vibrate_layout).setOnClickListener(this);
        vibrateSwitcher = (SwitchCompat) findViewById(R.id.vibrate_switch);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        vibrateSwitcher.setChecked(VibrationHelper.isVibrationEnabled());
        vibrateSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VibrationHelper.setVibrationEnabled(isChecked);
            }
        });

        // The whole row is clickable; onClick toggles the switch, and the switch's listener
        // persists the new value.
        findViewById(R.id.auto_change_color_layout).setOnClickListener(this);
        autoChangeColorSwitcher = (SwitchCompat) findViewById(R.id.auto_change_color_switch);
        autoChangeColorSwitcher.setChecked(AutoColorPrefs.isAutoColorEnabled());
        autoChangeColorSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoColorPrefs.setAutoColorEnabled(isChecked);
            }
        });

        highlightView = findViewById(R.id.highlight_view);
        findViewById(R.id.highlight_area_layout).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the rows and the back button; this activity is the listener for each
        // of them.
        switch (v.getId()) {
            case R.id.vibrate_layout:
                // toggle() fires the checked-change listener, so the preference is saved there and
                // not here.
                vibrateSwitcher.toggle();
                break;
            case R.id.auto_change_color_layout:
                if (autoChangeColorSwitcher != null) {
                    autoChangeColorSwitcher.toggle();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.highlight_area_layout:
                // The preview colors are refreshed in onResume once this picker closes.
                ActivityUtils.startActivity(this, new Intent(this, SelectHighlightActivity.class));
                break;
            default:
                break;
        }
    }
}

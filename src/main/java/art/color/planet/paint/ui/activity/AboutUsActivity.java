/*
 * About screen with rows for privacy policy, feedback and contact, plus a back button and a
 * version label. onCreate inflates the layout, plays the enter animation and wires the listeners,
 * and every click goes through one onClick switch on view id; finish plays the matching exit
 * animation. Contact builds a mailto intent whose body carries the device id, model, OS release,
 * app version (with a premium suffix once ads were bought), language and install day.
 */
package art.color.planet.paint.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.storage.FeedbackHelper;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler = new Handler();
    ViewGroup feecbackViewGroup;
    ViewGroup contentUsViewGroup;

    private void initViews() {
        AppCompatTextView txtVersion;

        feecbackViewGroup = (ViewGroup) findViewById(R.id.feedback_layout);
        feecbackViewGroup.setOnClickListener(this);

        contentUsViewGroup = (ViewGroup) findViewById(R.id.contact_us_layout);
        contentUsViewGroup.setOnClickListener(this);

        findViewById(R.id.privacy_policy_layout).setOnClickListener(this);

        // The version row consumes every touch and logs the device muid on press-down, so it never
        // produces clicks.
        findViewById(R.id.version_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("test_muid", DeviceInfo.getMuid());
                }
                return true;
            }
        });

        txtVersion = findViewById(R.id.version_name);
        // Fixed version text; startContactUs appends the same literal, so both must change
        // together.
        txtVersion.setText("1.6.4");

        // The matching case in onClick must use the same id.
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void startContactUs() {
        String[] to = new String[]{getString(R.string.setting_contact_us_mail)};
        String deviceMuid = DeviceInfo.getMuid();
        String deviceModel = Build.MODEL;
        String systemVerison = Build.VERSION.RELEASE;
        StringBuilder productSb = new StringBuilder();
        productSb.append("1.6.4");
        if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
            productSb.append("-premium");
        }
        String appVersion = productSb.toString();

        // The language falls back to "None" when the locale is null or its language code is empty.
        Locale locale = UiUtils.getLocale(this);
        String localLanguage = null;
        if (locale != null) {
            localLanguage = locale.getLanguage();
        }
        if (TextUtils.isEmpty(localLanguage)) {
            localLanguage = "None";
        }

        // Stays 0 if the package lookup throws, so the body then shows the epoch day instead of
        // the send failing.
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                    .getPackageInfo("art.color.planet.oil.paint.canvas.number.free", 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {

        }

        // Day-month-year with an English locale, formatted in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String installTime = simpleDateFormat.format(new Date(firstInstallTime));

        Intent emailIntent = new Intent (Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI restricts handlers to email apps; the recipient is
        // supplied through EXTRA_EMAIL.
        emailIntent.setData (Uri.parse("mailto:"));
        emailIntent.putExtra (Intent.EXTRA_EMAIL, to);
        // Five leading newlines put blank space above the filled-in template. The template takes
        // six arguments, in this order.
        emailIntent.putExtra (Intent.EXTRA_TEXT,
                "\n\n\n\n\n" + getString(R.string.setting_contact_us_text, deviceMuid, deviceModel,
                        systemVerison, appVersion, localLanguage, installTime));

        ActivityUtils.startActivitySafely(this, emailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Called right after setContentView so the enter animation replaces the default
        // transition.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);
        initViews();
    }

    @Override
    public void finish() {
        // overridePendingTransition comes after super.finish() so it applies to this exit.
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_policy_layout:
                ActivityUtils.startActivitySafely(this, new Intent(this, OilWebActivity.class));
                break;
            case R.id.feedback_layout:
                FeedbackHelper.showFeedback(AboutUsActivity.this, "setting");
                break;
            case R.id.contact_us_layout:
                startContactUs();
                break;
            case R.id.back:
                finish();
            default:
                break;
        }
    }
}

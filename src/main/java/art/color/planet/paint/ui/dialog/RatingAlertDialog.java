/*
 * Shows a one-time, non-cancelable rating prompt and acts on the user's answer. showIfNeeded
 * checks the context and a stored flag, shows the dialog, then sets the flag so that later calls
 * return false. Of the four buttons, "nope" opens feedback and "like" either swaps the layout to
 * its five-star state or closes the dialog, depending on shouldShowRating. The five-star button
 * opens the store page and "later" only dismisses. shouldShowRating reads a remote switch and a
 * country list, and it can be called on its own because it is static.
 */
package art.color.planet.paint.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.storage.FeedbackHelper;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.store.StoreLauncher;

import logging.core.Logger2;

import java.util.List;

public class RatingAlertDialog extends SafeDialog implements View.OnClickListener {
  private static final String TAG = RatingAlertDialog.class.getSimpleName();

  private ImageView ivHeaderOne;
  private ImageView ivHeaderTwo;
  private TextView tvTitle;
  private TextView tvContent;
  private LinearLayout llBtnOne;
  private LinearLayout llBtnTwo;
  private View btnNope;
  private View btnLike;
  private View btnFiveStar;
  private View btnLater;

  public RatingAlertDialog(@NonNull Context context) {
    super(context, R.style.AlertDialog);
  }

  /**
   * SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KitKat on, so older devices keep their system
   * bars.
   */
  private void hideSystemUi(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
          View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  @Override
  public void show() {
    // The window is non-focusable while it is shown and the immersive flags are set on its decor
    // view, and it is made focusable again afterwards. Any exception in this sequence is
    // swallowed, so a failed show leaves no error for the caller.
    Window window = getWindow();
    if (window != null) {
      window.setGravity(Gravity.CENTER);
    }
    try {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      super.show();
      hideSystemUi(window.getDecorView());
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    } catch (Exception ignore) {

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_rating_alert);

    bindViews();
    // With cancel disabled, back and outside taps do nothing, and the dialog closes only through
    // one of the four buttons.
    setCancelable(false);
  }

  private void bindViews() {
    ivHeaderOne = findViewById(R.id.iv_header_1);
    ivHeaderTwo = findViewById(R.id.iv_header_2);
    tvTitle = findViewById(R.id.tv_title);
    tvContent = findViewById(R.id.tv_content);
    llBtnOne = findViewById(R.id.ll_btn_1);
    llBtnTwo = findViewById(R.id.ll_btn_2);
    btnNope = findViewById(R.id.btn_nope);
    btnLike = findViewById(R.id.btn_like);
    btnFiveStar = findViewById(R.id.btn_5_star);
    btnLater = findViewById(R.id.btn_later);

    btnNope.setOnClickListener(this);
    btnLike.setOnClickListener(this);
    btnFiveStar.setOnClickListener(this);
    btnLater.setOnClickListener(this);
  }

  /**
   * Returns false only when the remote switch is on, the device country is non-empty, and the
   * country matches an entry of the remote list, ignoring case. For example, with the switch on
   * and the list ["de"], a device reporting "DE" returns false. A config or lookup exception falls
   * through to true.
   */
  public static boolean shouldShowRating(Context context) {
    try {
      boolean hide = ConfigApi.getBoolean(false, "YingYong", "RatingAlert_Hide", "switch");
      if (hide) {
        String deviceCountry = DeviceInfo.getCountryCode(context);
        if (!TextUtils.isEmpty(deviceCountry)) {
          List<String> countryList = (List<String>) (List) ConfigApi.getList("YingYong", "RatingAlert_Hide", "country");
          for (String c : countryList) {
            if (TextUtils.equals(c.toUpperCase(), deviceCountry.toUpperCase())) {
              return false;
            }
          }
        }
      }
    } catch (Exception ignore) {
    }
    return true;
  }

  public static boolean showIfNeeded(Context context) {
    if (context == null) {
      Logger2.log(TAG, "showAlert -->  context == null");
      return false;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isFinishing()) {
        Logger2.log(TAG, "showAlert  -->  Activity is Finishing");
        return false;
      }
    }

    // The flag is persisted, so across app restarts the prompt appears at most once until that
    // stored value is cleared.
    if (KeyValueStore.getInstance().getBoolean("PREF_KEY_RATING_ALERT_SHOW", false)) {
      Logger2.log(TAG, "showAlert  -->  but has already showed,return!!!");
      return false;
    }
    Logger2.log(TAG, "showAlert  -->  show");
    RatingAlertDialog ratingAlert = new RatingAlertDialog(context);
    ratingAlert.show();
    KeyValueStore.getInstance().putBoolean("PREF_KEY_RATING_ALERT_SHOW", true);
    return true;
  }

  /**
   * Replaces the first header and button row with the second ones in place, keeping the same
   * dialog instance open.
   */
  private void showFiveStarState() {
    ivHeaderOne.setVisibility(View.GONE);
    ivHeaderTwo.setVisibility(View.VISIBLE);
    tvTitle.setText(R.string.gvessel_rating_5_star_alert_title);
    tvContent.setText(R.string.gvessel_rating_5_star_alert_content);
    llBtnOne.setVisibility(View.GONE);
    llBtnTwo.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_nope:
        // Feedback needs an Activity unwrapped from the dialog context; without one the dialog
        // still closes.
        Activity activity = ViewUtils.findActivity(getContext());
        if (activity != null) {
          FeedbackHelper.showFeedback(activity,"rating");
        }
        dismiss();
        break;
      case R.id.btn_like:
        // When the country is excluded, "like" just closes the dialog instead of offering the
        // store page.
        if (shouldShowRating(getContext())) {
          showFiveStarState();
        } else {
          dismiss();
        }
        break;
      case R.id.btn_5_star:
        try {
          // A failure to open the store shows a toast, and the dialog is dismissed in either case.
          StoreLauncher.openStorePage();
        } catch (Exception e) {
          ToastHelper.showMessage(getContext().getResources().getString(R.string.gvessel_rating_5_star_alert_toast_failed));
        }
        dismiss();
        break;
      case R.id.btn_later:
        dismiss();
        break;
      default:
        break;
    }
  }
}

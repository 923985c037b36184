/*
 * Runs the settings screen, with rows for paint settings, the coloured-pictures switch, cache size
 * and clearing, about, and logout. The cache size comes from queryClearMemory, which shows a
 * spinner in place of the size text and runs only one query at a time. Clearing the cache asks for
 * confirmation and puts a touch-blocking overlay over the activity root. It then clears through
 * the view model, measures the size again, and removes the overlay before showing a toast. The
 * logout row appears only while a Google or Facebook account is signed in, checked on every
 * resume. A successful logout result triggers the back listener.
 */
package art.color.planet.paint.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.ui.BaseFragment;
import art.color.planet.paint.ui.activity.AboutUsActivity;
import art.color.planet.paint.ui.activity.LogoutActivity;
import art.color.planet.paint.ui.activity.PaintSettingsActivity;
import art.color.planet.paint.ui.dialog.ClearCacheDialog;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.SettingViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The logout screen is started with this code, and onActivityResult matches it.
     */
    private static final int REQUEST_CODE_LOGOUT_ACTIVITY = 1;

    private AppCompatTextView clearMemoryText;
    private ProgressBar progressBar;
    private SwitchCompat showColoredSwitcher;
    private SettingViewModel settingViewModel;
    private OnBackListener onBackListener;
    /**
     * The last measured cache size in bytes, which is passed to the clear dialog. It stays 0 until
     * the first query completes.
     */
    private long size;
    private boolean queryingMemory = false;
    /**
     * Only one callback is queued. A later non-null callback replaces an earlier one, and a null
     * callback leaves it unchanged.
     */
    private Runnable pendingQueryCallback;

    private RelativeLayout clearCacheLayout;
    private LinearLayout logOutLayout;
    private AppCompatTextView logOutButton;


    private void clearMemory() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The dialog is shown only while the fragment has an activity. Otherwise the tap does
            // nothing.
            ClearCacheDialog.showClearCacheDialog(activity, size, new ClearCacheDialog.OnClearListener() {
                @Override
                public void clear() {
                    // The steps run in order: overlay and spinner, clear, re-measure, then remove
                    // the overlay and toast. The overlay therefore stays until the new size is
                    // shown.
                    onClearMemoryStart();
                    settingViewModel.clearMemory(new SettingViewModel.ClearCallback() {
                        @Override
                        public void onComplete() {
                            queryClearMemory(new Runnable() {
                                @Override
                                public void run() {
                                    onClearMemoryEnd();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    private void onClearMemoryEnd() {
        if (getActivity() != null) {
            // The overlay is found by id in the activity and removed from its parent. If none is
            // found, only the toast appears.
            View interceptView = getActivity().findViewById(R.id.event_intercept_view);
            if (interceptView != null && interceptView.getParent() instanceof ViewGroup) {
                ((ViewGroup) interceptView.getParent()).removeView(interceptView);
            }
        }
        ToastHelper.showResIdWithPosition(R.string.gvessel_shezhi_clear_cache_toast, new ToastHelper.ToastPosition(Gravity.CENTER, 0, 0));
    }

    private void onClearMemoryStart() {
        startClearMemoryLoading();
        if (getActivity() != null) {
            FrameLayout root = getActivity().findViewById(R.id.root_view);
            if (root != null) {
                // The root is passed only to get layout params, since it is not attached on
                // inflation. The empty click listener makes the overlay consume taps, so the rows
                // beneath cannot be used while clearing runs.
                View eventInterceptView = LayoutInflater.from(getContext()).inflate(R.layout.view_event_intercept, root, false);
                eventInterceptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                root.addView(eventInterceptView);
            }
        }
    }

    /**
     * The spinner shows before the guard. While a query is running, a later call returns at once;
     * its callback is kept and run after a new query once the running one completes.
     */
    private void queryClearMemory(Runnable callback) {
        startClearMemoryLoading();
        if (queryingMemory) {
            if (callback != null) {
                pendingQueryCallback = callback;
            }
            return;
        }
        queryingMemory = true;
        settingViewModel.queryMemory(new SettingViewModel.MemorySizeCallback() {
            @Override
            public void onComplete(long size) {
                // The flag is cleared before the callbacks run, so a callback or the queued
                // follow-up can start a new query.
                queryingMemory = false;
                SettingFragment.this.size = size;
                setClearMemoryText(size);
                if (callback != null) {
                    callback.run();
                }
                // A call that arrived during the running query gets a fresh query of its own. For
                // example, a query started on resume while clearing runs still ends with a size
                // taken after the clear.
                if (pendingQueryCallback != null) {
                    Runnable next = pendingQueryCallback;
                    pendingQueryCallback = null;
                    queryClearMemory(next);
                }
            }
        });
    }

    private void setClearMemoryText(long size) {
        // Converts to decimal megabytes with integer division. 2,500,000 bytes shows "2MB", and
        // anything under 1,000,000 shows "0MB". This also hides the spinner.
        size = size / 1000000;
        clearMemoryText.setText(size + "MB");
        clearMemoryText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void startClearMemoryLoading() {
        // If the spinner is already visible, repeated calls change nothing. The grey tint is
        // applied only on API 21 and later.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        clearMemoryText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF999999));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the logout screen leaves settings through the back listener.
        if (requestCode == REQUEST_CODE_LOGOUT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (onBackListener != null) {
                    onBackListener.onBack();
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view model is scoped to this fragment, and it is used by both the size query and the
        // clear.
        settingViewModel = ViewModelProviders.of(SettingFragment.this, new BaseViewModel.Factory(getActivity().getApplication())).get(SettingViewModel.class);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int intentId = v.getId();
        switch (intentId) {
            case R.id.paint_setting_layout:
                intent = new Intent(getContext(), PaintSettingsActivity.class);
                ActivityUtils.startActivity(getContext(), intent);
                break;
            case R.id.show_colored_pic_layout:
                // Toggling the switch fires its change listener, which saves the setting. A tap on
                // the row and a tap on the switch therefore take the same path.
                showColoredSwitcher.toggle();
                break;
            case R.id.clear_cache_layout:
                Analytics.logFlurryEvent("CleanCache_click");
                clearMemory();
                break;
            case R.id.about_us_layout:
                intent = new Intent(getContext(), AboutUsActivity.class);
                ActivityUtils.startActivity(getContext(), intent);
                break;
            // This button gets the listener only while an account is signed in, as set in
            // onResume.
            case R.id.log_out_button:
                intent = new Intent(getContext(), LogoutActivity.class);
                ActivityUtils.startActivityForResultFromFragment(SettingFragment.this, intent, REQUEST_CODE_LOGOUT_ACTIVITY);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_settings, container, false);
        itemView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null) {
                    onBackListener.onBack();
                }
            }
        });
        // The empty listener makes the title clickable, so its taps are consumed and do nothing.
        itemView.findViewById(R.id.action_bar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        itemView.findViewById(R.id.paint_setting_layout).setOnClickListener(this);
        showColoredSwitcher = itemView.findViewById(R.id.show_colored_pic_switch);
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not write the value back.
        showColoredSwitcher.setChecked(UiUtils.isColoredEnabled());
        showColoredSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtils.setColoredEnabled(showColoredSwitcher.isChecked());
            }
        });
        itemView.findViewById(R.id.show_colored_pic_layout).setOnClickListener(this);
        clearCacheLayout = itemView.findViewById(R.id.clear_cache_layout);
        clearCacheLayout.setOnClickListener(this);
        itemView.findViewById(R.id.about_us_layout).setOnClickListener(this);
        logOutLayout = itemView.findViewById(R.id.log_out_layout);
        logOutButton = itemView.findViewById(R.id.log_out_button);
        progressBar = itemView.findViewById(R.id.system_loading);
        clearMemoryText = itemView.findViewById(R.id.clear_cache_text);
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the row follows sign-in changes made on other screens.
        if (LoginType.GOOGLE.isSignedIn(getContext()) || LoginType.FACEBOOK.isSignedIn(getContext())) {
            logOutLayout.setVisibility(View.VISIBLE);
            logOutButton.setOnClickListener(this);
        } else {
            logOutLayout.setVisibility(View.GONE);
            logOutButton.setOnClickListener(null);
        }
        // A null callback just refreshes the size display. If a query is already running, it only
        // shows the spinner.
        queryClearMemory(null);
    }

    /**
     * Called by the host, both for the back arrow and after a successful logout. While it is null,
     * both do nothing.
     */
    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }


    public interface OnBackListener {
        void onBack();
    }

}

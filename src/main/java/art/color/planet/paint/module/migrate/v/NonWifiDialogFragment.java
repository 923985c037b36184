/*
 * Confirmation dialog for an upload or download migration. The factories store the direction (0
 * for upload, 1 for download) and the device type in the fragment arguments, and onViewCreated
 * reads them back, binds the buttons and fills in the matching texts. Close, the wait button and
 * Back only dismiss the dialog; the operation button dismisses it and then calls
 * Callback2.onConfirm. The callback is held only in a field and is not stored in the arguments.
 */
package art.color.planet.paint.module.migrate.v;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.dialog.BaseDialogFragment;
import art.color.planet.paint.utils.DensityUtils;

public class NonWifiDialogFragment extends BaseDialogFragment {

    View closeBtn;
    TextView noticeTxv;
    TextView operationBtn;
    TextView waitWifiBtn;

    /**
     * Default used when the arguments lack the key; it selects the window size.
     */
    boolean isPhone = true;
    /**
     * 0 selects the upload texts; any other value selects the download texts.
     */
    int showType = 0;

    /**
     * Set by the factory and not saved in the arguments, so a recreated fragment has no callback
     * and confirming calls nothing.
     */
    private Callback2 callback;
    public static final String BUNDLEKEY_SHOWTYPE = "BUNDLEKEY_SHOWTYPE";
    public static final String BUNDLEKEY_DEVICETYPE = "BUNDLEKEY_DEVICETYPE";

    public interface Callback2 {
        void onConfirm();
    }

    private void initClickEvents() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.migrate_nonwifi_close_btn == v.getId()
                        || R.id.migrate_waitwifi_btn == v.getId()) {
                    // Close and wait dismiss without calling back.
                    dismissSafely();
                } else if (R.id.migrate_nonwifi_operbtn == v.getId()) {
                    // The dialog is dismissed before onConfirm runs.
                    dismissSafely();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            }
        };

        closeBtn.setOnClickListener(clickListener);
        operationBtn.setOnClickListener(clickListener);
        waitWifiBtn.setOnClickListener(clickListener);
    }

    private void initViews(View view) {
        closeBtn = view.findViewById(R.id.migrate_nonwifi_close_btn);
        noticeTxv = view.findViewById(R.id.migrate_nonwifi_notctxv);
        operationBtn = view.findViewById(R.id.migrate_nonwifi_operbtn);
        waitWifiBtn = view.findViewById(R.id.migrate_waitwifi_btn);

    }

    /**
     * The arguments carry the direction and device type so they can be read back in onViewCreated;
     * the callback is set on this instance only.
     */
    private static NonWifiDialogFragment newInstance(boolean isPhone, int showType, @NonNull Callback2 callback) {
        NonWifiDialogFragment fragment = new NonWifiDialogFragment();
        fragment.setCancelable(true);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLEKEY_SHOWTYPE, showType);
        bundle.putBoolean(BUNDLEKEY_DEVICETYPE, isPhone);
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    public static NonWifiDialogFragment newInstanceWhenDownload(boolean isPhone, @NonNull Callback2 callback) {
        // 1 selects the download texts.
        return newInstance(isPhone, 1, callback);
    }

    public static NonWifiDialogFragment newInstanceWhenUpload(boolean isPhone, @NonNull Callback2 callback) {
        // 0 selects the upload texts.
        return newInstance(isPhone, 0, callback);
    }

    private void refreshView() {
        // Each text chooses its upload or download string from showType, so this must run after
        // the arguments are read.
        int noticeRes = showType == 0 ?
                R.string.gvessel_migrate_upload_no_wifi : R.string.gvessel_migrate_download_no_wifi;
        noticeTxv.setText(noticeRes);

        int operationRes = showType == 0 ?
                R.string.gvessel_migrate_upload_use_data : R.string.gvessel_migrate_download_use_data;
        operationBtn.setText(operationRes);

        int waitRes = showType == 0 ?
                R.string.gvessel_migrate_upload_later : R.string.gvessel_migrate_download_later;
        waitWifiBtn.setText(waitRes);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.dialog_nonwifi;
    }

    @Override
    protected WindowManager.LayoutParams changeDialogFragmentLayoutParams(WindowManager.LayoutParams lm) {
        // Null params pass through unchanged. Sizes are in dp converted to pixels: 304 by 420 for
        // a phone, and 360 by 440 otherwise.
        if (null == lm) return null;
        if (isPhone) {
            lm.width = DensityUtils.dpToPx(304);
            lm.height = DensityUtils.dpToPx(420);
        } else {
            lm.width = DensityUtils.dpToPx(360);
            lm.height = DensityUtils.dpToPx(440);
        }
        return lm;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initClickEvents();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key down only; other keys, and the key up of Back, return
                // false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissSafely();
                        return true;
                    }
                }
                return false;
            }
        });

        Bundle bundle = getArguments();
        // Only keys that are present replace the field defaults.
        if (bundle != null) {
            if (bundle.containsKey(BUNDLEKEY_DEVICETYPE)) {
                isPhone = bundle.getBoolean(BUNDLEKEY_DEVICETYPE);
            }
            if (bundle.containsKey(BUNDLEKEY_SHOWTYPE)) {
                showType = bundle.getInt(BUNDLEKEY_SHOWTYPE);
            }
        }

        refreshView();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }
}

/*
 * Card that shows one migration snapshot above a single action button: device name and icon, date,
 * photo, art and selection counts, and stored size. bindCloud or bindLocal fills the views and
 * fixes the storage mode. After that, setDownloadState and setTransferState route through that
 * mode, so the button acts as download for cloud data and as upload for local data. Each update
 * picks a label from the state, records in buttonEnabled whether the state is idle, and restyles
 * the button. Clicks go to an OperationCallback with that flag and the button's window position.
 */
package art.color.planet.paint.module.migrate.v;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.module.migrate.v.vo.MigratePaintVo;
import art.color.planet.paint.ui.view.StackLayout;
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.ViewUtils;

public class MigraInfoDetailView extends StackLayout {

    private View infoLayout;
    private TextView deviceNameText;
    private ImageView deviceIcon;

    private View dateLayout;
    private TextView timeText;

    private TextView panelTitleText;
    private View dataPanel;
    private TextView photoValueText;
    private TextView artValueText;
    private TextView selectedValueText;
    private TextView sizeText;

    private View downloadButton;
    private View operationIcon;
    private TextView downloadText;

    /**
     * Null until a bind method runs; while it is null, both state setters do nothing.
     */
    private SyncStates.Source2 storageMode;

    private OperationCallback callback;

    /**
     * True only while the last state or event applied was IDEL. It starts true, so a click on an
     * unbound card reports enabled.
     */
    private boolean buttonEnabled = true;

    public MigraInfoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Case-sensitive matching of deviceType (phone or pad) and osName (android or iOS) picks one
     * of four icons. Any other pair, including null fields, falls back to the Android phone icon.
     * The string literal is the receiver of equals, so null fields do not throw.
     */
    private void updateDeviceIcon(MigratePaintVo paintVo) {
        deviceNameText.setText(paintVo.deviceId);

        Drawable drawable = null;

        if ("phone".equals(paintVo.deviceType)) {
            if ("android".equals(paintVo.osName)) {
                drawable = ContextCompat.getDrawable(deviceIcon.getContext(), R.drawable.icon_migrate_device_android);
            } else if ("iOS".equals(paintVo.osName)) {
                drawable = ContextCompat.getDrawable(deviceIcon.getContext(), R.drawable.icon_migrate_device_iphone);
            }
        } else if ("pad".equals(paintVo.deviceType)) {
            if ("android".equals(paintVo.osName)) {
                drawable = ContextCompat.getDrawable(deviceIcon.getContext(), R.drawable.icon_migrate_device_androidpad);
            } else if ("iOS".equals(paintVo.osName)) {
                drawable = ContextCompat.getDrawable(deviceIcon.getContext(), R.drawable.icon_migrate_device_ipad);
            }
        }

        if (drawable == null) {
            drawable = ContextCompat.getDrawable(deviceIcon.getContext(), R.drawable.icon_migrate_device_android);
        }

        if (drawable != null) {
            deviceIcon.setImageDrawable(drawable);
        }

    }

    /**
     * enabled selects the active background, icon and text colour; otherwise the alternative
     * drawables and the white text colour are used.
     */
    private void updateDownloadButton(@StringRes int resId, boolean enabled) {
        downloadButton.setBackgroundResource(enabled ? R.drawable.migrate_opration_btn : R.drawable.bg_cccd_r36);
        operationIcon.setBackground(enabled ? ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.bg_btn_migra_download) : ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.ic_migra_download));
        downloadText.setTextColor(enabled ? ContextCompat.getColor(downloadText.getContext(), R.color.c456_btn_textcolor) : ContextCompat.getColor(downloadText.getContext(), R.color.white_text_color));
    }

    /**
     * Maps a view state to a download-side label, defaulting to the plain download label. For
     * example, SHOWCOMPLETED_WHENDOWNLOAD shows the complete label and sets buttonEnabled false.
     * The button is then styled active only if SyncStates.isUploadState accepts that state.
     */
    private void updateDownloadState(SyncStates.ViewState state) {
        int resId = R.string.gvessel_migrate_btn_download;

        if (!SyncStates.ViewState.IDEL.equals(state)) {
            if (SyncStates.ViewState.SHOWENTER_WHENDOWNLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_downloading;
            } else if (SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_downloading;
            } else if (SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_download_complete;
            } else if (SyncStates.ViewState.SHOWERROR_WHENDOWNLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_download_error;
            } else if (SyncStates.ViewState.SHOWLEAVE.equals(state)) {
                resId = -1;
            }
        }

        // SHOWLEAVE yields -1, which skips the text update and keeps the previous label. Non-IDEL
        // states matching no branch keep the plain download label but are still marked not idle.
        if (resId > 0) {
            String labelText = getResources().getString(resId);
            downloadText.setText(labelText);
        }
        // The flag forwarded on click means strictly idle, while the styling also counts upload
        // states as active, so the look and the flag can differ.
        buttonEnabled = SyncStates.ViewState.IDEL.equals(state);
        updateDownloadButton(resId, buttonEnabled || SyncStates.isUploadState(state));
    }

    /**
     * A null callback drops the click. Otherwise the callback receives the idle flag, so non-idle
     * clicks still reach it and it decides what to do.
     */
    private void initClickEvent() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                if (R.id.migra_download_btn == v.getId()) {
                    // Coordinates are taken at click time, so they reflect the button's current
                    // position.
                    int[] localtion = ViewUtils.getLocationInWindow(v);
                    callback.onOperationClick(buttonEnabled, localtion);
                }

            }
        };

        downloadButton.setOnClickListener(onClickListener);
    }

    private void initView(Context context) {
        // attachToRoot true adds the layout's children to this StackLayout, so the lookups below
        // search this view's own tree. They must finish before initClickEvent, which needs
        // downloadButton.
        LayoutInflater.from(context).inflate(R.layout.layout_migrate_detl, this, true);

        infoLayout = findViewById(R.id.migra_dvicinfo_layout);
        deviceNameText = findViewById(R.id.migra_dvicname_txv);
        deviceIcon = findViewById(R.id.migra_dvic_icon);

        dateLayout = findViewById(R.id.histy_date_layout);
        timeText = findViewById(R.id.migra_timedate_txv);

        panelTitleText = findViewById(R.id.migra_datapanel_title_txv);
        dataPanel = findViewById(R.id.migra_datapanel_layout);
        photoValueText = findViewById(R.id.migradata_myphoto_value_txv);
        artValueText = findViewById(R.id.migradata_myart_value_txv);
        selectedValueText = findViewById(R.id.migradata_selc_value_txv);
        sizeText = findViewById(R.id.migra_datasize_txv);

        downloadButton = findViewById(R.id.migra_download_btn);
        operationIcon = findViewById(R.id.migra_operbtn_icon);
        downloadText = findViewById(R.id.migra_downloadbtn_txv);

        initClickEvent();
    }

    /**
     * Event-driven counterpart of updateDownloadState. START and IN_PROGRESS both give the
     * downloading label; COMPLETED and ERROR get their own labels. There is no leave case, so the
     * label is always rewritten. An unmatched non-IDEL event shows the plain download label with
     * buttonEnabled false.
     */
    private void updateDownloadTransfer(SyncStates.EventType state) {
        int resId = R.string.gvessel_migrate_btn_download;
        if (!SyncStates.EventType.IDEL.equals(state)) {
            if (SyncStates.EventType.DOWNLOAD_START.equals(state)) {
                resId = R.string.gvessel_migrate_btn_downloading;
            } else if (SyncStates.EventType.DOWNLOAD_IN_PROGRESS.equals(state)) {
                resId = R.string.gvessel_migrate_btn_downloading;
            } else if (SyncStates.EventType.DOWNLOAD_COMPLETED.equals(state)) {
                resId = R.string.gvessel_migrate_btn_download_complete;
            } else if (SyncStates.EventType.DOWNLOAD_ERROR.equals(state)) {
                resId = R.string.gvessel_migrate_btn_download_error;
            }
        }
        String labelText = getResources().getString(resId);
        downloadText.setText(labelText);
        buttonEnabled = SyncStates.EventType.IDEL.equals(state);
        updateDownloadButton(resId, buttonEnabled || SyncStates.isUploadEvent(state));
    }

    /**
     * Mirror of updateDownloadButton that uses the upload icons in both styles.
     */
    private void updateUploadButton(@StringRes int resId, boolean enabled) {
        downloadButton.setBackgroundResource(enabled ? R.drawable.migrate_opration_btn : R.drawable.bg_cccd_r36);
        operationIcon.setBackground(enabled ? ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.bg_btn_migra_upload) : ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.icon_migra_upload));
        downloadText.setTextColor(enabled ? ContextCompat.getColor(downloadText.getContext(), R.color.c456_btn_textcolor) : ContextCompat.getColor(downloadText.getContext(), R.color.white_text_color));
    }

    /**
     * Upload-side twin of updateDownloadState: the same SHOWLEAVE rule applies, and the active
     * look also covers states that SyncStates.isDownloadState accepts.
     */
    private void updateUploadState(SyncStates.ViewState state) {
        int resId = R.string.gvessel_migrate_btn_upload;

        if (!SyncStates.ViewState.IDEL.equals(state)) {
            if (SyncStates.ViewState.SHOWENTER_WHENUPLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_uploading;
            } else if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_uploading;
            } else if (SyncStates.ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_upload_complete;
            } else if (SyncStates.ViewState.SHOWERROR_WHENUPLOAD.equals(state)) {
                resId = R.string.gvessel_migrate_btn_upload_error;
            } else if (SyncStates.ViewState.SHOWLEAVE.equals(state)) {
                resId = -1;
            }
        }

        if (resId > 0) {
            String labelText = getResources().getString(resId);
            downloadText.setText(labelText);
        }
        buttonEnabled = SyncStates.ViewState.IDEL.equals(state);
        updateUploadButton(resId, buttonEnabled || SyncStates.isDownloadState(state));
    }

    /**
     * Upload-side twin of updateDownloadTransfer, keyed on UPLOAD_ events; active styling also
     * covers events that SyncStates.isDownloadEvent accepts.
     */
    private void updateUploadTransfer(SyncStates.EventType state) {
        int resId = R.string.gvessel_migrate_btn_upload;
        if (!SyncStates.EventType.IDEL.equals(state)) {
            if (SyncStates.EventType.UPLOAD_START.equals(state)) {
                resId = R.string.gvessel_migrate_btn_uploading;
            } else if (SyncStates.EventType.UPLOAD_IN_PROGRESS.equals(state)) {
                resId = R.string.gvessel_migrate_btn_uploading;
            } else if (SyncStates.EventType.UPLOAD_COMPLETED.equals(state)) {
                resId = R.string.gvessel_migrate_btn_upload_complete;
            } else if (SyncStates.EventType.UPLOAD_ERROR.equals(state)) {
                resId = R.string.gvessel_migrate_btn_upload_error;
            }
        }

        String labelText = getResources().getString(resId);
        downloadText.setText(labelText);
        buttonEnabled = SyncStates.EventType.IDEL.equals(state);
        updateUploadButton(resId, buttonEnabled || SyncStates.isDownloadEvent(state));
    }

    /**
     * The bind methods call this after the counts, icon and size are filled, so the panels appear
     * already populated.
     */
    private void showAllViews() {
        infoLayout.setVisibility(View.VISIBLE);

        dateLayout.setVisibility(View.VISIBLE);

        panelTitleText.setVisibility(View.VISIBLE);
        dataPanel.setVisibility(View.VISIBLE);

        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets cloud mode and fills the panel from the snapshot, using its clearHint as the panel
     * title and its dateText as the time. The button label is left for the next download state or
     * event to set.
     */
    public void bindCloud(MigratePaintVo paintVo) {
        storageMode = SyncStates.Source2.CLOUD;

        panelTitleText.setText(paintVo.clearHint);

        operationIcon.setBackground(ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.bg_btn_migra_download));

        photoValueText.setText(String.valueOf(paintVo.myPhotoCount));

        artValueText.setText(String.valueOf(paintVo.myArtCount));

        selectedValueText.setText(String.valueOf(paintVo.selectionCount));

        updateDeviceIcon(paintVo);

        // the last two characters of the size text are styled separately
        String text = paintVo.sizeText;
        SpannableString spannableString = new SpannableString(paintVo.sizeText);
        // Needs a sizeText of at least two characters, or the negative start makes setSpan throw.
        // For "12.5MB" the span covers "MB", drawn at normal weight and 12dp.
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(12)), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sizeText.setText(spannableString);

        showAllViews();

        setTimeText(paintVo.dateText);
    }

    /**
     * Local counterpart of bindCloud: it sets local mode, a fixed title and the upload label
     * directly, and leaves the time text untouched.
     */
    public void bindLocal(MigratePaintVo paintVo) {
        storageMode = SyncStates.Source2.LOCAL;

        panelTitleText.setText(getResources().getString(R.string.gvessel_migrate_my_paints));

        downloadText.setText(getResources().getString(R.string.gvessel_migrate_btn_upload));

        operationIcon.setBackground(ContextCompat.getDrawable(downloadButton.getContext(), R.drawable.bg_btn_migra_upload));

        photoValueText.setText(String.valueOf(paintVo.myPhotoCount));
        artValueText.setText(String.valueOf(paintVo.myArtCount));
        selectedValueText.setText(String.valueOf(paintVo.selectionCount));

        updateDeviceIcon(paintVo);

        String text = paintVo.sizeText;
        SpannableString spannableString = new SpannableString(paintVo.sizeText);
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(12)), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sizeText.setText(spannableString);

        showAllViews();
    }

    /**
     * Cloud mode goes to the download handler, local mode to the upload handler.
     */
    public void setDownloadState(@NonNull SyncStates.ViewState state) {
        if (SyncStates.Source2.CLOUD.equals(storageMode)) {
            updateDownloadState(state);
        } else if (SyncStates.Source2.LOCAL.equals(storageMode)) {
            updateUploadState(state);
        }
    }

    /**
     * Same routing as setDownloadState, for transfer events.
     */
    public void setTransferState(@NonNull SyncStates.EventType state) {
        if (SyncStates.Source2.CLOUD.equals(storageMode)) {
            updateDownloadTransfer(state);
        } else if (SyncStates.Source2.LOCAL.equals(storageMode)) {
            updateUploadTransfer(state);
        }
    }

    /**
     * Lets callers read the button's window position outside a click, in the same form the
     * callback receives.
     */
    public int[] getOperationBtnLocation() {
        return ViewUtils.getLocationInWindow(downloadButton);
    }

    public void setTimeText(String timeText) {
        this.timeText.setText(timeText);
    }

    public void setCallback(OperationCallback callback) {
        this.callback = callback;
    }

    /**
     * isEnable is buttonEnabled at click time, and location is the button's window coordinates.
     */
    public interface OperationCallback {
        void onOperationClick(boolean isEnable, int[] location);
    }
}

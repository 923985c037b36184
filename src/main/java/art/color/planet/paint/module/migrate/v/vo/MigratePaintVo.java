/*
 * View data for one copy of painting progress, either local or cloud, shown on the migrate screen.
 * It holds the counts inherited from Tally, a readable size, the source device's details and
 * selection state. For cloud copies it also holds the update date and a hint about when the copy
 * will be cleared.
 */
package art.color.planet.paint.module.migrate.v.vo;

import android.text.TextUtils;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.utils.DateFormatter;
import art.color.planet.paint.utils.DeviceUtils;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.util.TimeUtils;
import com.calvara.app.core.AppContext;

import java.math.BigDecimal;
import java.util.Locale;

public class MigratePaintVo extends Tally {
	/**
	 * Set by formatSize in both data constructors; stays null in the selected-only constructor.
	 */
	public String sizeText;

	public String dateText = "";
	public String clearHint = "";
	public boolean selected;

	public SyncStates.Source2 source;
	public String deviceType;
	public String osName;
	public String deviceId;

	/**
	 * Copies the counts and size from a local Tally and marks the source LOCAL with this device's
	 * name (deviceId holds the device name, as in the cloud constructor).
	 */
	public MigratePaintVo(Tally obj, boolean selected) {
		this.myArtCount = obj.myArtCount;
		this.myPhotoCount = obj.myPhotoCount;
		this.selectionCount = obj.selectionCount;
		this.fileSize = obj.fileSize;

		this.sizeText = formatSize();
		this.selected = selected;
		this.source = SyncStates.Source2.LOCAL;
		deviceType = "phone";
		osName = "android";
		deviceId = DeviceUtils.getDeviceName();
	}

	/**
	 * fileSize holds a byte count here. It is divided by 1 MiB to one decimal, rounding half up.
	 * 1572864 bytes shows "1.5 MB", and anything under 0.1, such as 10000 bytes, shows "0.1 MB".
	 */
	public String formatSize() {
		double sofarMB = new BigDecimal(fileSize).divide(new BigDecimal(1024*1024), 1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return sofarMB < 0.1 ? "0.1 MB": String.valueOf(sofarMB) + " MB";
	}


	/**
	 * Builds a CLOUD entry from ProgressData, where fileSize arrives as a digit string; an empty
	 * string counts as 0, and text that is not a number throws NumberFormatException.
	 */
	public MigratePaintVo(ProgressData progressData, boolean selected) {
		this.myArtCount = progressData.myArtCount;
		this.myPhotoCount = progressData.myPhotoCount;
		this.selectionCount = progressData.selectionCount;
		this.fileSize =  TextUtils.isEmpty(progressData.fileSize) ? 0 : Long.parseLong(progressData.fileSize);
		this.sizeText = formatSize();

		this.selected = selected;
		this.source = SyncStates.Source2.CLOUD;
		this.deviceType = progressData.deviceType;
		this.osName = progressData.platform;
		this.deviceId = progressData.deviceName;
		// updateTime is in seconds, so it is multiplied by 1000. When it is not positive, dateText
		// and clearHint stay "".
		if (progressData.updateTime > 0) {
			Locale locale = UiUtils.getLocale(AppContext.getContext());
			dateText = DateFormatter.formatDate(progressData.updateTime*1000L, "yyyy/MM/dd \nHH:mm:ss", locale);
			// Fractional days since the update, e.g. 3.5 days ago gives elapsedDays 3.5 and
			// leftDays max((int)3.5, 1) = 3.
			float elapsedDays = (TimeUtils.now() - progressData.updateTime * 1000L) * 1.f / (24 * 60 * 60 * 1000);
			int leftDays = Math.max((int) (7.f - elapsedDays), 1);
			// Past 7 days the counts are zeroed and no hint is set. Between 1 and 7 days the
			// clear2 template is used, within one day clear1, each filled with leftDays, which is
			// at least 1.
			if (elapsedDays > 7.f) {
				selectionCount = 0;
				myPhotoCount = 0;
				myArtCount = 0;
			} else if (elapsedDays > 1.f) {
				clearHint = UiUtils.formatTemplate(AppContext.getContext().getString(R.string.gvessel_migrate_clear2), leftDays);
			} else {
				clearHint = UiUtils.formatTemplate(AppContext.getContext().getString(R.string.gvessel_migrate_clear1), leftDays);
			}
		}
	}

	/**
	 * Sets only selected, so source and sizeText stay null; MigrateViewModel posts this as the
	 * empty or failed result.
	 */
	public MigratePaintVo(boolean selected) {
		this.selected = selected;
	}
}

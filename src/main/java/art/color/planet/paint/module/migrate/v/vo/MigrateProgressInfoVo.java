/*
 * Turns either local counts or a cloud backup record into display values for the migration views.
 * The local constructor copies the counts and labels the device as this Android phone. The cloud
 * constructor copies the device fields, parses the byte size, formats the update time and works
 * out how many of seven days remain. A cloud record older than seven days has its counts zeroed.
 * Sizes are shown in MB with one decimal, never below 0.1.
 */
package art.color.planet.paint.module.migrate.v.vo;

import android.text.TextUtils;

import art.color.planet.paint.R;
import art.color.planet.paint.module.migrate.m.MigrateConfig;
import art.color.planet.paint.module.migrate.m.bean.CalcuPaintDataBean;
import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.utils.DateUtil;
import art.color.planet.paint.utils.GVDeviceUtils;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.utils.ServerTimeUtils;
import com.calvara.app.framework.GVApplication;

import java.math.BigDecimal;
import java.util.Locale;

public class MigrateProgressInfoVo extends CalcuPaintDataBean {
    public String updateTimeStr = "";//最新更新的时间
    /**
     * Set only for a cloud record with a positive update time that is no more than seven days old.
     */
    public String differenceDayStr = "";
    public String calcuSizeShowStr;
    public MigrateConfig.VIEWTYPE showType;
    public boolean isOk;
    public String deviceType;
    public String platform;
    public String deviceName;

    public MigrateProgressInfoVo(CalcuPaintDataBean data, boolean isOk) {
        this.myArtCount = data.myArtCount;
        this.myPhotoCount = data.myPhotoCount;
        this.selectionCount = data.selectionCount;
        this.calcuSize = data.calcuSize;
        calcuSizeShowStr = getCalcuSizeInMB();
        this.isOk = isOk;
        this.showType = MigrateConfig.VIEWTYPE.LOCAL;
        this.deviceType =  "phone";
        this.platform =  "android";
        this.deviceName =  GVDeviceUtils.getDeviceBrand();
    }

    /**
     * Divides bytes by 1048576, rounding half up to one decimal; for example, 1572864 bytes gives
     * 1.5 MB, while 30000 bytes rounds to 0.0 and is shown as 0.1 MB.
     */
    public String getCalcuSizeInMB(){
        String calucSizeShowStr;
        BigDecimal calcuSizeBd = new BigDecimal(this.calcuSize);
        BigDecimal mb = calcuSizeBd.divide(new BigDecimal(1024 * 1024), 1, BigDecimal.ROUND_HALF_UP);
        double mbD = mb.doubleValue();
        if (mbD < 0.1d) {
            calucSizeShowStr = "0.1" + " MB";
        } else {
            calucSizeShowStr = String.valueOf(mbD) + " MB";
        }
        return calucSizeShowStr;
    }

    public MigrateProgressInfoVo(GetProgressData data, boolean isOk) {
        this.myArtCount = data.myArtCount;
        this.myPhotoCount = data.myPhotoCount;
        this.selectionCount = data.selectionCount;
        // A null or empty fileSize counts as 0; non-numeric text makes Long.parseLong throw.
        this.calcuSize = TextUtils.isEmpty(data.fileSize)?0:Long.parseLong(data.fileSize);
        this.calcuSizeShowStr = getCalcuSizeInMB();
        this.isOk = isOk;
        this.showType = MigrateConfig.VIEWTYPE.CLOUD;
        this.deviceType =  data.deviceType;
        this.platform =  data.platform;
        this.deviceName =  data.deviceName;
        if (data.updateTime > 0) {
            Locale locale = Utils.getCurrentLocale(GVApplication.getContext());
            // updateTime is in seconds, hence the factor of 1000; the pattern puts the time on a
            // second line.
            this.updateTimeStr = DateUtil.milliseconds2String(data.updateTime * 1000, "yyyy/MM/dd \nHH:mm:ss",  locale);
            long differenceMs = ServerTimeUtils.getServerTime() - data.updateTime * 1000;
            float differenceDay = differenceMs * 1.0f / (24 * 60 * 60 * 1000);
            // For example, a record 2.5 days old gives differenceDay 2.5 and leaveDay (int) 4.5 =
            // 4; any record more than 6 days old gets the floor value of 1.
            int leaveDay = (int) (7f - differenceDay);
            leaveDay = leaveDay < 1 ? 1 : leaveDay;
            // Older than seven days: the counts are zeroed and differenceDayStr stays empty. Over
            // one day uses one message and up to one day uses the other, both filled with
            // leaveDay.
            if (differenceDay > 7f) {
                this.selectionCount = 0;
                this.myPhotoCount = 0;
                this.myArtCount = 0;
            } else if (differenceDay > 1) {
                this.differenceDayStr = Utils.formatString(GVApplication.getContext().getString(R.string.gvessel_migrate_clear2), leaveDay);
            } else {
                this.differenceDayStr = Utils.formatString(GVApplication.getContext().getString(R.string.gvessel_migrate_clear1), leaveDay);
            }
        }
    }

    /**
     * Leaves the counts at zero, the strings at their defaults, calcuSizeShowStr null and showType
     * null.
     */
    public MigrateProgressInfoVo(boolean isOk){
        this.isOk = isOk;
    }



}

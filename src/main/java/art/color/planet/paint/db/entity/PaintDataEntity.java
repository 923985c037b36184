/*
 * Room entity for the paint_data table that records one picture's painting state: source URLs,
 * unlock and reward flags, path counts, progress, counters and the list of recorded paint steps.
 * While painting, callers bump counters through the increment and add methods, append steps
 * through addPaintData and recompute the stored fraction with updateProgress; reset zeroes that
 * state for a fresh attempt. getProgress falls back to computing the fraction from the path counts
 * when the stored value is not positive, and contentEquals compares only the fields that describe
 * the item and its completion.
 */
package art.color.planet.paint.db.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import art.color.planet.paint.remote.model.PaintRecommendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 画板数据
 */
@Entity(tableName = "paint_data")
public class PaintDataEntity {

    /**
     * Primary key and non-null; contentEquals calls equals on it directly, so it must be set
     * before any comparison.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "item_id")
    private String itemId;          //图片id或者是图片地址
    @ColumnInfo(name = "create_time")
    private long createTime;        //创建时间
    @ColumnInfo(name = "update_time")
    private long updateTime;        //更新时间

    @ColumnInfo(name = "algo_version")
    private String algoVersion;     //算法版本
    @ColumnInfo(name = "thumb_url")
    private String thumbUrl;        //缩略图地址
    @ColumnInfo(name = "url")
    private String url;             //图片地址
    @ColumnInfo(name = "unlocked")
    private boolean unlocked;       //是否解锁

    @ColumnInfo(name = "duration")
    private long duration;          //绘画时长

    @ColumnInfo(name = "finished")
    private boolean finished;          //是否绘画完成

    @ColumnInfo(name = "hint_times")
    private int hintTimes;          //使用提示次数

    @ColumnInfo(name = "brush_count")
    private int brushCount;         //画笔数

    @ColumnInfo(name = "paint_finish_times")
    private int paintFinishTimes;   //绘画完成次数
    @ColumnInfo(name = "total_path")
    private int totalPath;          //总的路径个数
    @ColumnInfo(name = "finish_path")
    private int finishPath;         //完成的路径个数
    @ColumnInfo(name = "progress")
    private float progress;         //当前进度
    /**
     * Starts as an empty list so addPaintData and reset never see null; it is the live list handed
     * out by getPaintData and is replaced only by a non-null argument to setPaintData.
     */
    @ColumnInfo(name = "paint_data")
    private List<String> paintData = new ArrayList<>();   //每步绘制的号码数据
    @ColumnInfo(name = "image_type")
    private int imageType = 0;      //图片类型
    @ColumnInfo(name = "source")
    private int source = 0;         //来源
    @ColumnInfo(name = "recommend_item_id")
    private String recommendItemId;//相似推荐的ID
    @ColumnInfo(name = "rewarded")
    private boolean rewarded;       //是否已经获得过奖励
    /**
     * An object column, which Room can persist only through a type converter.
     */
    @ColumnInfo(name = "recom_info")
    private PaintRecommendInfo recomInfo;   //推荐信息

    public PaintDataEntity() {

    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Creates a new entry that starts unlocked; counters, flags and progress keep their defaults
     * and paintData keeps its empty list.
     */
    @Ignore
    public PaintDataEntity(@NonNull String itemId, String algoVersion, String thumbUrl, String url, PaintRecommendInfo recomInfo) {
        this.itemId = itemId;
        this.algoVersion = algoVersion;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.unlocked = true;
        this.recomInfo = recomInfo;
    }

    /**
     * Clears the per-attempt state but leaves the id, URLs, algorithm version, unlock state,
     * totalPath, paintFinishTimes, image type, source, recommendation fields and timestamps as
     * they were; paintData is cleared in place, so a list handed in through setPaintData or read
     * through getPaintData empties too.
     */
    public void reset() {
        duration = 0L;
        finished = false;
        hintTimes = 0;
        brushCount = 0;
        finishPath = 0;
        progress = 0;
        rewarded = false;
        paintData.clear();
    }

    public void setAlgoVersion(String algoVersion) {
        this.algoVersion = algoVersion;
    }

    public void setBrushCount(int brushCount) {
        this.brushCount = brushCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFinishPath(int finishPath) {
        this.finishPath = finishPath;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setHintTimes(int hintTimes) {
        this.hintTimes = hintTimes;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setItemId(@NonNull String itemId) {
        this.itemId = itemId;
    }

    /**
     * A null argument is ignored, so the field keeps its current list (the initial empty one on a
     * new instance); a non-null list is stored by reference, not copied.
     */
    public void setPaintData(List<String> paintData) {
        if (paintData != null) {
            this.paintData = paintData;
        }
    }

    public void setPaintFinishTimes(int paintFinishTimes) {
        this.paintFinishTimes = paintFinishTimes;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRecomInfo(PaintRecommendInfo recomInfo) {
        this.recomInfo = recomInfo;
    }

    public void setRecommendItemId(String recommendItemId) {
        this.recommendItemId = recommendItemId;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTotalPath(int totalPath) {
        this.totalPath = totalPath;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Multiplying by 1.0f forces float division: finishPath 50 of totalPath 200 gives 0.25 rather
     * than the integer result 0. A zero or negative totalPath sets 0 instead of dividing.
     */
    public void updateProgress() {
        if (totalPath > 0) {
            progress = 1.0f * finishPath / totalPath;
        } else {
            progress = 0f;
        }
    }

    public void incrementBrushCount() {
        brushCount++;
    }

    public void addDuration(final long delta) {
        duration += delta;
    }

    public void incrementFinishPath() {
        finishPath++;
    }

    public void incrementHintTimes() {
        hintTimes++;
    }


    /**
     * Null and empty strings are skipped, so every stored step is non-empty; repeated steps are
     * kept in call order.
     */
    public void addPaintData(String paintData) {
        if (!TextUtils.isEmpty(paintData)) {
            this.paintData.add(paintData);
        }
    }

    public String getAlgoVersion() {
        return algoVersion;
    }

    public int getBrushCount() {
        return brushCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getFinishPath() {
        return finishPath;
    }

    public int getHintTimes() {
        return hintTimes;
    }

    public int getImageType() {
        return imageType;
    }

    @NonNull
    public String getItemId() {
        return itemId;
    }

    public List<String> getPaintData() {
        return paintData;
    }

    public int getPaintFinishTimes() {
        return paintFinishTimes;
    }

    /**
     * Returns the stored progress when it is above 0; otherwise it computes the fraction from the
     * path counts, so an entry whose progress was never updated still reports, for example, 30 of
     * 120 paths as 0.25. With totalPath 0 or less it returns 0.
     */
    public float getProgress() {
        if (progress > 0) {
            return progress;
        } else if (totalPath > 0) {
            return 1.0f * finishPath / totalPath;
        } else {
            return 0f;
        }
    }

    public PaintRecommendInfo getRecomInfo() {
        return recomInfo;
    }

    public String getRecommendItemId() {
        return recommendItemId;
    }

    public int getSource() {
        return source;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String toString() {
        return "PaintDataEntity{" +
                "itemId='" + itemId + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", algoVersion='" + algoVersion + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", unlocked=" + unlocked +
                ", duration=" + duration +
                ", finished=" + finished +
                ", hintTimes=" + hintTimes +
                ", brushCount=" + brushCount +
                ", paintFinishTimes=" + paintFinishTimes +
                ", totalPath=" + totalPath +
                ", finishPath=" + finishPath +
                ", progress=" + progress +
                ", paintData=" + paintData +
                ", imageType=" + imageType +
                ", source=" + source +
                ", recommendItemId='" + recommendItemId + '\'' +
                ", rewarded=" + rewarded +
                ", recomInfo" + recomInfo +
                '}';
    }

    public int getTotalPath() {
        return totalPath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares id, path counts, finished, rewarded and unlocked flags, both URLs and image type;
     * duration, hints, brush count, finish count, progress, paint steps, algorithm version, times,
     * source and recommendation data are not compared, so entries differing only there count as
     * equal. A null or non-PaintDataEntity argument gives false and the same instance gives true.
     */
    public boolean contentEquals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PaintDataEntity)) {
            return false;
        }

        PaintDataEntity another = (PaintDataEntity) obj;

        // This entity's itemId is dereferenced directly, so it must be non-null; a null id on the
        // other side just makes equals return false.
        return this.getItemId().equals(another.getItemId())
                && this.getFinishPath() == another.getFinishPath()
                && this.isFinished() == another.isFinished()
                && this.getTotalPath() == another.getTotalPath()
                && this.isRewarded() == another.isRewarded()
                && this.isUnlocked() == another.isUnlocked()
                && Objects.equals(this.getThumbUrl(), another.getThumbUrl())
                && Objects.equals(this.getUrl(), another.getUrl())
                && Objects.equals(this.getImageType(), another.getImageType());
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRewarded() {
        return rewarded;
    }

}

/*
 * Holds one paint work's state for the UI: id, image URLs, algorithm version, unlock flag,
 * recommendation info and painting stats. It is built from a remote PaintItem, a TopicDetail or a
 * stored PaintDataEntity. fillFrom overlays stored state onto an item. toEntity builds a new
 * entity from identity, URLs, recommendation info and the image source fields only, so stats and
 * unlock state are not carried over. The class is Serializable, and so is its nested BehaviorData.
 */
package art.color.planet.paint.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintRecommendInfo;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.utils.UiUtils;

import java.io.Serializable;

public class PaintWorkItem implements Serializable {

    /**
     * Null when the item came from a null entity.
     */
    @Nullable
    private String itemId;
    private boolean unlocked;
    private long duration;
    private int hintTimes;
    private int brushCount;
    private int paintFinishTimes;
    /**
     * A fraction where 1 means complete; isCompleted and getProgressText depend on that scale.
     */
    private float progress;
    private int imageType;
    private int imageSource;
    private String imageSourceItemId;
    private String resultTitle;

    private String thumbUrl;
    private String url;

    /**
     * Starts as the latest version; fillFrom with a non-null entity replaces it with the stored
     * version.
     */
    private String algoVersion = AlgoVersion.getLatestAlgoVersion();

    // extra fields
    private boolean isNew;
    private String title;
    private String topicId;
    private boolean showLoading;
    /**
     * Empty rather than null by default; only setSource can change it.
     */
    private String source = "";

    private BehaviorData behaviorData;
    private PaintRecommendInfo recomInfo;

    /**
     * Leaves the stats at zero, unlocked false and title and topicId null.
     */
    public PaintWorkItem(@NonNull PaintItem paintItem) {
        this.itemId = paintItem.itemId;
        this.thumbUrl = paintItem.thumbUrl;
        this.url = paintItem.url;
        // The remote flag is an int, and only the value 1 counts as new.
        this.isNew = paintItem.isNew == 1;
        this.recomInfo = paintItem.recomInfo;
    }

    public void setBehaviorData(BehaviorData behaviorData) {
        this.behaviorData = behaviorData;
    }

    public void setImageSource(int imageSource) {
        this.imageSource = imageSource;
    }

    public void setImageSourceItemId(String imageSourceItemId) {
        this.imageSourceItemId = imageSourceItemId;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setResultTitle(String resultTitle) {
        this.resultTitle = resultTitle;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * With a null entity, only the unlock flag and the stats are reset; itemId, URLs, algoVersion,
     * imageSource and isNew keep their current values.
     */
    public void fillFrom(@Nullable PaintDataEntity entity) {
        if (entity == null) {
            this.unlocked = false;
            this.duration = 0;
            this.hintTimes = 0;
            this.brushCount = 0;
            this.paintFinishTimes = 0;
            this.progress = 0;
            this.imageType = 0;
        } else {
            this.itemId = entity.getItemId();
            this.algoVersion = entity.getAlgoVersion();
            this.thumbUrl = entity.getThumbUrl();
            this.url = entity.getUrl();
            this.unlocked = entity.isUnlocked();
            this.duration = entity.getDuration();
            this.hintTimes = entity.getHintTimes();
            this.brushCount = entity.getBrushCount();
            this.paintFinishTimes = entity.getPaintFinishTimes();
            this.progress = entity.getProgress();
            this.imageType = entity.getImageType();
            this.imageSource = entity.getSource();
            this.imageSourceItemId = entity.getRecommendItemId();

            // Any progress or earlier finish clears the new badge; fillFrom never sets isNew back
            // to true.
            if (progress > 0 || paintFinishTimes > 0) {
                isNew = false;
            }

            recomInfo = entity.getRecomInfo();
        }
    }

    public PaintDataEntity toEntity() {
        // Progress, stats and unlock state are not passed, so saving this entity records identity,
        // URLs and recommendation info only.
        PaintDataEntity paintDataEntity = new PaintDataEntity(itemId, algoVersion, thumbUrl, url, recomInfo);
        paintDataEntity.setSource(getImageSource());
        paintDataEntity.setRecommendItemId(getImageSourceItemId());
        return paintDataEntity;
    }

    @Override
    public String toString() {
        // Prints every field, including the extra UI ones, for logging.
        return "PaintWorkItem{" +
                "itemId='" + itemId + '\'' +
                ", algoVersion='" + algoVersion + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", unlocked=" + unlocked +
                ", duration=" + duration +
                ", hintTimes=" + hintTimes +
                ", brushCount=" + brushCount +
                ", paintFinishTimes=" + paintFinishTimes +
                ", progress=" + progress +
                ", imageType=" + imageType +
                ", imageSource=" + imageSource +
                ", imageSourceItemId='" + imageSourceItemId + '\'' +
                ", isNew=" + isNew +
                ", title='" + title + '\'' +
                ", topicId='" + topicId + '\'' +
                ", showLoading=" + showLoading +
                ", source='" + source + '\'' +
                ", behaviorData=" + behaviorData +
                ", recomInfo=" + recomInfo +
                '}';
    }

    /**
     * Holds a count and a finished flag attached through setBehaviorData; fillFrom and toEntity
     * don't touch it.
     */
    public static class BehaviorData implements Serializable {
        private int count;
        private boolean finished;

        public BehaviorData(int count, boolean finished) {
            this.count = count;
            this.finished = finished;
        }

        public int getCount() {
            return count;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * algo and versionThree are dereferenced without checks, so topicDetail must carry
     * version-three data.
     */
    @SuppressWarnings("ConstantConditions")
    public PaintWorkItem(TopicDetail topicDetail, String topicId) {
        this.itemId = topicDetail.id;
        this.thumbUrl = topicDetail.algo.versionThree.thumbUrl;
        this.url = topicDetail.algo.versionThree.zipUrl;
        // Topic detail items never show the new badge.
        this.isNew = false;
        // Title and topicId are set only by this constructor.
        this.title = UiUtils.pickLocalized(topicDetail.langPack);
        this.topicId = topicId;
    }

    public PaintWorkItem(PaintDataEntity ent) {
        // Field initialisers run first, so with a null ent the item keeps the latest algoVersion
        // and an empty source, and every id and URL stays null.
        fillFrom(ent);
    }

    public String getAlgoVersion() {
        // A null or empty stored version is reported as "UNKNOWN".
        if (TextUtils.isEmpty(algoVersion))
            return "UNKNOWN";
        return algoVersion;
    }

    public int getImageSource() {
        return imageSource;
    }

    public String getImageSourceItemId() {
        return imageSourceItemId;
    }

    public int getImageType() {
        return imageType;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public int getBrushCount() {
        return brushCount;
    }

    @Nullable
    public String getItemId() {
        return itemId;
    }

    public boolean isCompleted() {
        return progress >= 1f;
    }

    public int getPaintFinishTimes() {
        return paintFinishTimes;
    }

    public float getProgress() {
        return progress;
    }

    public String getProgressText() {
        // The fraction becomes a whole percent: 0.456 gives "45"; 0.004 truncates to 0 and is
        // shown as "1", so a started work never reads 0; 0 or less gives an empty string.
        if (progress > 0f) {
            int p = (int) (progress * 100);
            if (p > 0)
                return String.valueOf(p);
            else
                return "1";
        } else {
            return "";
        }
    }

    public PaintRecommendInfo getRecomInfo() {
        return recomInfo;
    }

    public String getSource() {
        return source;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public long getDuration() {
        return duration;
    }

    public int getHintTimes() {
        return hintTimes;
    }

    public BehaviorData getBehaviorData() {
        return behaviorData;
    }
}

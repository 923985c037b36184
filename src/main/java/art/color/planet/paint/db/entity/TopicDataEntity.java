/*
 * Room entity for the topic_data table, holding one topic's price, close time, image count,
 * localized names and descriptions, thumbnail URLs, unlock state, order and times. It can be built
 * from a TopicList.Topic, which starts locked, or from a downloader manifest category, which
 * starts unlocked, and copyFrom refreshes the server-side fields on an existing entity. Setting
 * imgsData gunzips and parses the bytes into the in-memory topicDetailDataList, and finishedIdList
 * tracks finished image ids; neither list is stored in the table.
 */
package art.color.planet.paint.db.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import art.color.planet.paint.storage.PaintDownloader;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.remote.model.TopicList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 专题数据
 */
@Entity(tableName = "topic_data")
public class TopicDataEntity {

    /**
     * Primary key, stored in the id column; non-null and required before insertion.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String topicId;

    @ColumnInfo(name = "price")
    private int price;

    @ColumnInfo(name = "close_time")
    private String closeTime;

    @ColumnInfo(name = "img_count")
    private int imgCount;

    @ColumnInfo(name = "hot")
    private int hot;

    /**
     * This list and the two maps are object columns, which Room can store only through type
     * converters.
     */
    @ColumnInfo(name = "thumb_urls")
    private List<String> thumbUrls;

    @ColumnInfo(name = "name")
    private Map<String, String> names;  //自带国际化

    @ColumnInfo(name = "description")
    private Map<String, String> descriptions;  //自带国际化

    @ColumnInfo(name = "imgs")
    private String imgs;

    /**
     * Gzip-compressed JSON array of topic details; Room fills this private field through
     * setImgsData, which also decodes it.
     */
    @ColumnInfo(name = "imgs_data")
    private byte[] imgsData;

    @ColumnInfo(name = "unlocked")
    private boolean unlocked;       //是否解锁

    @ColumnInfo(name = "unlocked_time")
    private long unlockedTime;      //解锁时间

    @ColumnInfo(name = "order_id")
    private int orderId;            //排序

    @ColumnInfo(name = "last_topic_url")
    private String lastTopicUrl;

    @ColumnInfo(name = "create_time")
    private long createTime;        //创建时间
    @ColumnInfo(name = "update_time")
    private long updateTime;        //更新时间

    /**
     * Not a column; it lives only in memory, stays null until setImgsData decodes a non-empty
     * array successfully, and is replaced on each such decode.
     */
    @Ignore
    private List<TopicDetail> topicDetailDataList;
    /**
     * Not a column; it starts empty on every instance, including ones Room loads, and grows only
     * through addFinishedId.
     */
    @Ignore
    private List<String> finishedIdList = new ArrayList<>();

    public TopicDataEntity() {

    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    /**
     * Always stores the array as given, null included; only a non-empty array is decoded. The
     * bytes are gunzipped in 8192-byte reads, turned into a UTF-8 string and parsed by Gson as a
     * List of TopicDetail. Marked for worker threads because all of this runs synchronously.
     */
    @WorkerThread
    public void setImgsData(byte[] imgsData) {
        this.imgsData = imgsData;
        if (this.imgsData != null && this.imgsData.length > 0) {
            ByteArrayInputStream inputStream = null;
            GZIPInputStream gzipInputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = new ByteArrayInputStream(this.imgsData);
                gzipInputStream = new GZIPInputStream(inputStream);
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192]; // 可以根据需要调整缓冲区大小
                int bytesRead;
                while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                byte[] decompressedData = outputStream.toByteArray();
                String jsonString = new String(decompressedData, StandardCharsets.UTF_8);
                // Any exception while decompressing or parsing is caught and dropped, leaving
                // topicDetailDataList with its previous value, which is null on a fresh instance.
                topicDetailDataList = new Gson().fromJson(jsonString, new TypeToken<List<TopicDetail>>() {
                }.getType());
            } catch (Exception ignore) {
            } finally {
                // Each stream is closed in its own try, so an IOException on one close is printed
                // and the remaining closes still run.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (gzipInputStream != null) {
                    try {
                        gzipInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setLastTopicUrl(String lastTopicUrl) {
        this.lastTopicUrl = lastTopicUrl;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setThumbUrls(List<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUnlockedTime(long unlockedTime) {
        this.unlockedTime = unlockedTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Refreshes the fields that come from the server listing; topicId, unlock state and time,
     * order, last topic URL, stored imgsData, decoded details and timestamps stay as they were.
     * topic.languagePack must be non-null, or reading its name throws a NullPointerException after
     * the earlier fields are already overwritten.
     */
    public void copyFrom(TopicList.Topic topic) {
        this.price = topic.price;
        this.closeTime = topic.closeTime;
        this.imgCount = topic.imageCount;
        this.hot = topic.hot;
        this.thumbUrls = topic.thumbUrlList;
        this.names = topic.languagePack.name;
        this.descriptions = topic.languagePack.description;
        this.imgs = topic.imgs;
    }

    /**
     * Creates a locked entry with the topic's id and the same fields copyFrom sets; order, times
     * and imgsData stay at their defaults.
     */
    @Ignore
    public TopicDataEntity(TopicList.Topic topic) {
        this.topicId = topic.id;
        this.price = topic.price;
        this.closeTime = topic.closeTime;
        this.imgCount = topic.imageCount;
        this.hot = topic.hot;
        this.thumbUrls = topic.thumbUrlList;
        this.names = topic.languagePack.name;
        this.descriptions = topic.languagePack.description;
        this.imgs = topic.imgs;
        this.unlocked = false;
    }

    /**
     * Creates an unlocked entry from a manifest category, mapping its fields one to one;
     * category.langPack must be non-null.
     */
    @Ignore
    public TopicDataEntity(PaintDownloader.Manifest.Category category) {
        this.topicId = category.id;
        this.price = category.price;
        this.closeTime = category.closeTime;
        this.imgCount = category.imgCount;
        this.hot = category.hot;
        this.thumbUrls = category.thumbUrls;
        this.names = category.langPack.name;
        this.descriptions = category.langPack.description;
        this.imgs = category.imgs;
        this.unlocked = true;
    }

    /**
     * Appends without checking for duplicates, so an id added twice is counted twice by
     * getFinishedIdCount.
     */
    public void addFinishedId(String imgId) {
        finishedIdList.add(imgId);
    }

    public void clearFinishedIds() {
        finishedIdList.clear();
    }

    public String getCloseTime() {
        return closeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Map<String, String> getDescriptions() {
        return descriptions;
    }

    public int getFinishedIdCount() {
        return finishedIdList.size();
    }

    public int getHot() {
        return hot;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    public int getImgCount() {
        return imgCount;
    }

    public String getImgs() {
        return imgs;
    }

    public byte[] getImgsData() {
        return imgsData;
    }

    /**
     * Returns the most recently added id, or null when the list is empty, for example right after
     * clearFinishedIds.
     */
    @Nullable
    public String getLastFinishedId() {
        if (finishedIdList.isEmpty()) {
            return null;
        }
        return finishedIdList.get(finishedIdList.size() - 1);
    }

    public String getLastTopicUrl() {
        return lastTopicUrl;
    }

    public Map<String, String> getNames() {
        return names;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getThumbUrls() {
        return thumbUrls;
    }

    public List<TopicDetail> getTopicDetailDataList() {
        return topicDetailDataList;
    }

    public long getUnlockedTime() {
        return unlockedTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // imgsData is printed byte by byte through Arrays.toString, so the string grows with the
        // compressed payload.
        return "TopicDataEntity{" +
                "id='" + topicId + '\'' +
                ", price=" + price +
                ", closeTime='" + closeTime + '\'' +
                ", imageCount=" + imgCount +
                ", hot=" + hot +
                ", thumbUrlList=" + thumbUrls +
                ", name=" + names +
                ", description=" + descriptions +
                ", imgs='" + imgs + '\'' +
                ", imgsData=" + Arrays.toString(imgsData) +
                ", unlocked=" + unlocked +
                ", unlockedTime=" + unlockedTime +
                ", orderId=" + orderId +
                ", lastTopicUrl='" + lastTopicUrl + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", topicDetailDataList=" + topicDetailDataList +
                ", finishedIdList=" + finishedIdList +
                '}';
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescriptions(Map<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setTopicId(@NonNull String topicId) {
        this.topicId = topicId;
    }
}

/*
 * Gson fills these fields from a cloud backup record by the snake_case keys in the annotations,
 * including a nested Resource with two URLs; toString lists every field.
 */
package art.color.planet.paint.module.migrate.m.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Desc 获取云端服务器的备份信息
 */
public class GetProgressData {
    @SerializedName("id")
    public String id;

    @SerializedName("create_time")
    public long createTime;

    /**
     * MigrateProgressInfoVo multiplies this by 1000 before formatting it and comparing it with
     * server time, so it is treated as seconds.
     */
    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("device_type")
    public String deviceType;



    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("platform")
    public String platform;

    /**
     * Byte count kept as text; MigrateProgressInfoVo reads null or empty as 0 and otherwise uses
     * Long.parseLong, which throws on non-numeric text.
     */
    @SerializedName("file_size")
    public String fileSize;



    @SerializedName("profile_id")
    public String profileId;

    @SerializedName("my_art_count")
    public int myArtCount;

    @SerializedName("my_photo_count")
    public int myPhotoCount;

    @SerializedName("selection_count")
    public int selectionCount;

    @SerializedName("resource")
    public Resource resource;

    @Override
    public String toString() {
        return "GetProgressData{" +
                "createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", deviceType='" + deviceType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", platform='" + platform + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", id='" + id + '\'' +
                ", profileId='" + profileId + '\'' +
                ", myArtCount=" + myArtCount +
                ", myPhotoCount=" + myPhotoCount +
                ", selectionCount=" + selectionCount +
                ", resource=" + resource +
                '}';
    }

    /**
     * Holds the two URLs under the resource key; when that key is absent Gson leaves the outer
     * field null.
     */
    public static class Resource{
        @SerializedName("meta_data_url")
        public String metaDataUrl;

        @SerializedName("resource_url")
        public String resourceUrl;

        @Override
        public String toString() {
            return "Resource{" +
                    "metaDataUrl='" + metaDataUrl + '\'' +
                    ", resourceUrl='" + resourceUrl + '\'' +
                    '}';
        }
    }

}

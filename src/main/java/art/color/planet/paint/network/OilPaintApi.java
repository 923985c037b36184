/*
 * Retrofit declarations for the painting service. Each method maps to a relative path resolved
 * against the base URL of the Retrofit instance that creates it, and returns a Call wrapping
 * ApiResponse with a typed payload. Query values are added to the URL; Retrofit leaves out a query
 * whose value is null, and JSONObject values are sent as their toString text. The two Multipart
 * methods send text parts from a map plus parts from a list.
 */
package art.color.planet.paint.network;

import com.calvara.app.base.api.response.ApiResponse;

import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.remote.model.DailyListData;
import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.remote.model.NotifyUpdateData;
import art.color.planet.paint.remote.model.PaintChannelList;
import art.color.planet.paint.remote.model.PaintList;
import art.color.planet.paint.remote.model.PaintRequest;
import art.color.planet.paint.remote.model.PhotoData;
import art.color.planet.paint.remote.model.RecommendData;
import art.color.planet.paint.remote.model.RecommendRequest;
import art.color.planet.paint.remote.model.TopicList;
import art.color.planet.paint.remote.model.TopicUpdate;
import art.color.planet.paint.remote.model.UploadPhotoData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface OilPaintApi {

    /**
     * Used by TopicListTask; a null cursor drops the cursor parameter, otherwise it goes as JSON
     * text such as {"new":"a","old":"b"}.
     */
    @GET("v1/oilpt/topic/u1/list")
    Call<ApiResponse<TopicList>> getTopicList(@Query("algo_version") String paramAlgo, @Query("direction") String paramNewDirection, @Query("cursor") JSONObject paramCursor, @Query("page_size") int paramPageSize, @Query("country") String paramCountry);

    /**
     * Needs only the country; OnlineTopicTask passes an empty string when none is known.
     */
    @GET("v1/oilpt/topic/u1/online/update")
    Call<ApiResponse<TopicUpdate>> getOnlineTopics(@Query("country") String paramCountry);

    /**
     * Primitive int and long parameters are always sent, zero included, unlike object values,
     * which are left out when null.
     */
    @GET("v1/oilpt/recommend/u1/finish/expanding")
    Call<ApiResponse<RecommendRequest>> getExpandingRecommendations(@Query("muid") String paramMuid, @Query("timezone") int paramTimezone, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("country") String paramCountry, @Query("version_code") long paramVintageVersionCode, @Query("offset") int paramOffset);

    /**
     * Used by DailyImageTask, which sends direction as "old" or "new" and the two date strings as
     * its caller gave them.
     */
    @GET("v1/oilpt/daily_img/u2/get")
    Call<ApiResponse<DailyListData>> getDailyImages(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("timezone") int paramTimezone, @Query("country") String paramCountry, @Query("newest_date") String paramNewestDate, @Query("oldest_date") String paramOldestDate, @Query("direction") String direction);

    /**
     * Takes its topic cursor as a JSONObject sent as text, the same way getTopicList does.
     */
    @GET("v1/oilpt/notify/u1/update")
    Call<ApiResponse<NotifyUpdateData>> getNotifyUpdates(@Query("country") String paramCountry, @Query("topic_cursor") JSONObject paramCursor);

    /**
     * Used by DailyNotifyTask with a single date value and the cached timezone.
     */
    @GET("v1/oilpt/daily_img/u1/notify")
    Call<ApiResponse<DailyNotifyData>> getDailyNotify(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("timezone") int paramTimezone, @Query("date") String paramDate, @Query("country") String paramCountry);

    /**
     * Text part names come from the map keys; the list parts carry their own names.
     */
    @Multipart
    @POST("v1/oilpt/painting_progress/u1/upload")
    Call<ApiResponse<Object>> uploadPaintingProgress(@PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> paramPartList);

    /**
     * UploadPaintingTask fills the map with skv, sig and data text parts and the list with one
     * file part named img.
     */
    @Multipart
    @POST("v1/oilpt/ugc/u1/upload")
    Call<ApiResponse<UploadPhotoData>> uploadUgc(@PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> data);

    /**
     * The cursor is a long, so it is always present, even as 0.
     */
    @GET("v1/oilpt/img_item/u3/get")
    Call<ApiResponse<PaintList>> getImageItems(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("country") String paramCountry, @Query("timezone") int paramTimezone, @Query("channel_id") String paramCategoryId, @Query("data_version_code") long paramVersionCode, @Query("cursor") long cursor);

    /**
     * Both cursor and count are primitives and always sent, alongside the platform, device model
     * and recommendation version strings.
     */
    @GET("v1/oilpt/recommend/u1/for_you")
    Call<ApiResponse<RecommendData>> getForYouRecommendations(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("country") String paramCountry, @Query("timezone") int paramTimezone, @Query("platform") String paramPlatform, @Query("device_model") String paramDeviceModel, @Query("recom_version_code") String paramRecommVersionCode, @Query("cursor") long paramCursor, @Query("count") int paramCount, @Query("segment_token") int paramSegmentToken);

    @GET("v1/oilpt/img_item/u2/top_card")
    Call<ApiResponse<PaintRequest>> getTopCards(@Query("muid") String paramMuid, @Query("timezone") int paramTimezone, @Query("app_package_name") String paramAppPackName, @Query("version_code") long paramVersionCode, @Query("algo_version") String paramAlgo);

    /**
     * Same parameter set as getExpandingRecommendations, plus item_id.
     */
    @GET("v1/oilpt/recommend/u1/finish/similarity")
    Call<ApiResponse<RecommendRequest>> getSimilarRecommendations(@Query("muid") String paramMuid, @Query("timezone") int paramTimezone, @Query("app_package_name") String paramAppPackName, @Query("algo_version") String paramAlgo, @Query("country") String paramCountry, @Query("version_code") long paramVersionCode, @Query("offset") int paramOffset, @Query("item_id") String paramItemId);

    @GET("v1/oilpt/painting_progress/u1/record/newest/get")
    Call<ApiResponse<ProgressData>> getNewestProgressRecord(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("country") String paramCountry);

    /**
     * The parameter named toString carries the muid query value.
     */
    @GET("v1/oilpt/ugc/u1/get")
    Call<ApiResponse<PhotoData>> getUgcImage(@Query("muid") String toString, @Query("img_id") String imgId);

    /**
     * app_version is an int while channel_version_code is a long; both are always sent.
     */
    @GET("v1/oilpt/channel/u1/list/get")
    Call<ApiResponse<PaintChannelList>> getChannelList(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("country") String paramCountry, @Query("timezone") int paramTimezone, @Query("app_version") int paramAppVersion, @Query("channel_version_code") long paramChannelVersionCode);
}

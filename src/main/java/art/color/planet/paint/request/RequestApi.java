/*
 * Declares the Retrofit endpoints for paint lists, daily images, topics, notifications, channels,
 * recommendations, painting progress and photos. Each method returns an unexecuted Call whose
 * payload is wrapped in ResultData. The connection classes create these calls for the base
 * connection to run. Paths are relative to the base URL of the Retrofit instance that creates this
 * interface, and Retrofit leaves a null @Query value out of the URL.
 */
package art.color.planet.paint.request;

import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.request.bean.DailyListData;
import art.color.planet.paint.request.bean.DailyNotifyData;
import art.color.planet.paint.request.bean.ForYouListData;
import art.color.planet.paint.request.bean.GetPhotoData;
import art.color.planet.paint.request.bean.NotifyUpdateData;
import art.color.planet.paint.request.bean.PaintChannelListData;
import art.color.planet.paint.request.bean.PaintListData;
import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.request.bean.TopicListData;
import art.color.planet.paint.request.bean.TopicUpdateData;
import art.color.planet.paint.request.bean.UploadPhotoData;

import com.calvara.app.base.connection.result.ResultData;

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

public interface RequestApi {
    /**
     * Cursor-paged feed: cursor marks the position and count sets the page size.
     */
    @GET("v1/oilpt/recommend/u1/for_you")
    Call<ResultData<ForYouListData>>
    getForYouList(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("country") String country,
            @Query("timezone") int timezone,
            @Query("platform") String platform,
            @Query("device_model") String deviceModel,
            @Query("recom_version_code") String recom_version_code,
            @Query("cursor") long cursor,
            @Query("count") int count,
            @Query("segment_token") int segmentToken
    );

    /**
     * Items of one channel, paged by cursor and sent with a data version code.
     */
    @GET("v1/oilpt/img_item/u3/get")
    Call<ResultData<PaintListData>>
    getPaintList(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("country") String country,
            @Query("timezone") int timezone,
            @Query("channel_id") String channel_id,
            @Query("data_version_code") long data_version_code,
            @Query("cursor") long cursor);

    /**
     * Daily images bounded by a newest and an oldest date, with direction choosing which way to
     * page.
     */
    @GET("v1/oilpt/daily_img/u2/get")
    Call<ResultData<DailyListData>>
    getDailyList(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("timezone") int timezone,
            @Query("country") String country,
            @Query("newest_date") String newest_date,
            @Query("oldest_date") String oldest_date,
            @Query("direction") String direction);

    /**
     * cursor is a JSONObject sent in its string form. TopicListConnection passes null when it has
     * no cursors, which leaves the parameter out.
     */
    @GET("v1/oilpt/topic/u1/list")
    Call<ResultData<TopicListData>>
    getTopicList(
            @Query("algo_version") String algo_version,
            @Query("direction") String direction,
            @Query("cursor") JSONObject cursor,
            @Query("page_size") int page_size,
            @Query("country") String country);

    @GET("v1/oilpt/topic/u1/online/update")
    Call<ResultData<TopicUpdateData>> getTopicUpdate(@Query("country") String country);

    /**
     * topic_cursor is also sent as the JSON text of the object.
     */
    @GET("v1/oilpt/notify/u1/update")
    Call<ResultData<NotifyUpdateData>>
    getNotifyUpdate(
            @Query("country") String country,
            @Query("topic_cursor") JSONObject topic_cursor);


    /**
     * The only endpoint here that takes app_version as a query value.
     */
    @GET("v1/oilpt/channel/u1/list/get")
    Call<ResultData<PaintChannelListData>>
    getChannelList(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("country") String country,
            @Query("timezone") int timezone,
            @Query("app_version") int app_version,
            @Query("channel_version_code") long channel_version_code);

    /**
     * Timezone comes second here, unlike in most other methods. Callers pass arguments by
     * position, so RecommendExpandConnection must follow this exact order.
     */
    @GET("v1/oilpt/recommend/u1/finish/expanding")
    Call<ResultData<RecommendRequestData>>
    getExpandRecommends(
            @Query("muid") String muid,
            @Query("timezone") int timezone,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("country") String country,
            @Query("version_code") long version_code,
            @Query("offset") int offset);


    /**
     * Same query set and order as getExpandRecommends, with item_id added last.
     */
    @GET("v1/oilpt/recommend/u1/finish/similarity")
    Call<ResultData<RecommendRequestData>>
    getSimilarRecommends(
            @Query("muid") String muid,
            @Query("timezone") int timezone,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("country") String country,
            @Query("version_code") long version_code,
            @Query("offset") int offset,
            @Query("item_id") String item_id);

    /**
     * Returns PaintRequestData rather than one of the list types.
     */
    @GET("v1/oilpt/img_item/u2/top_card")
    Call<ResultData<PaintRequestData>>
    topCard(
            @Query("muid") String muid,
            @Query("timezone") int timezone,
            @Query("app_package_name") String app_package_name,
            @Query("version_code") long version_code,
            @Query("algo_version") String algo_version);

    @GET("v1/oilpt/daily_img/u1/notify")
    Call<ResultData<DailyNotifyData>>
    getDailyNotify(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("algo_version") String algo_version,
            @Query("timezone") int timezone,
            @Query("date") String date,
            @Query("country") String country);

    /**
     * Fetches the newest stored painting-progress record for a muid.
     */
    @GET("v1/oilpt/painting_progress/u1/record/newest/get")
    Call<ResultData<GetProgressData>>
    getProgress(
            @Query("muid") String muid,
            @Query("app_package_name") String app_package_name,
            @Query("country") String country);

    /**
     * Multipart upload: each formMap entry becomes a named form part, and each element of file is
     * added as its own part. The result payload is left untyped as Object.
     */
    @Multipart
    @POST("v1/oilpt/painting_progress/u1/upload")
    Call<ResultData<Object>>
    uploadProgress(
            @PartMap Map<String, RequestBody> formMap,
            @Part List<MultipartBody.Part> file
    );

    /**
     * Same multipart layout as uploadProgress, but the reply is parsed into UploadPhotoData.
     */
    @Multipart
    @POST("v1/oilpt/ugc/u1/upload")
    Call<ResultData<UploadPhotoData>>
    uploadPhoto(
            @PartMap Map<String, RequestBody> formMap,
            @Part List<MultipartBody.Part> file
    );

    /**
     * Looks up one uploaded image by its id for a given muid.
     */
    @GET("v1/oilpt/ugc/u1/get")
    Call<ResultData<GetPhotoData>>
    getPhoto(
            @Query("muid") String muid,
            @Query("img_id") String imgId
    );

}

/*
 * Retrofit declarations for the user profile, item sync, purchase receipt checks and Google and
 * Facebook sign-in. JSON bodies are passed as JsonRequestBody, and every response comes wrapped in
 * ApiResponse.
 */
package art.color.planet.paint.network;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import art.color.planet.paint.remote.model.UserItems;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.remote.model.VerifyData;

public interface UserApi {

    /**
     * The three profile methods share one path and differ only by HTTP method or encoding: GET
     * reads by muid, POST sends a JSON body, and the multipart POST sends text parts with file
     * parts.
     */
    @GET("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfile>> getUserInfo(@Query("muid") String paramMuid);

    @POST("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfile>> updateUserInfo(@Body JsonRequestBody paramRequestBody);

    @Multipart
    @POST("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfile>> updateUserInfoMultipart(@PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> data);

    /**
     * app_version is a primitive int, so it is always included.
     */
    @GET("api/v1/user/u1/items/get")
    Call<ApiResponse<UserItems>> getUserItems(@Query("muid") String paramMuid, @Query("app_package_name") String paramAppPackName, @Query("app_version") int paramAppVersion);

    @POST("api/v1/user/u1/items/upload")
    Call<ApiResponse<UserItems>> uploadUserItems(@Body JsonRequestBody paramRequestBody);

    /**
     * The receipt details go as a JSON body, and the typed payload is VerifyData.
     */
    @POST("api/v1/iap/u1/receipt/verify/google")
    Call<ApiResponse<VerifyData>> verifyGoogleReceipt(@Body JsonRequestBody paramRequestBody);

    @POST("api/v1/user/u1/google/login")
    Call<ApiResponse<UserProfile>> loginWithGoogle(@Body JsonRequestBody requestBody);

    /**
     * The logout endpoints return ApiResponse<Object>, so callers get no typed payload.
     */
    @POST("api/v1/user/u1/google/logout")
    Call<ApiResponse<Object>> logoutGoogle(@Body JsonRequestBody requestBody);

    /**
     * FacebookLoginTask calls this with its muid and info JSON and then fills local fields on the
     * returned UserProfile.
     */
    @POST("api/v1/user/u1/facebook/login")
    Call<ApiResponse<UserProfile>> loginWithFacebook(@Body JsonRequestBody requestBody);

    @POST("api/v1/user/u1/facebook/logout")
    Call<ApiResponse<Object>> logoutFacebook(@Body JsonRequestBody requestBody);

}

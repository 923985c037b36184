/*
 * Declares the Retrofit endpoints for social login and logout, user profile reads and writes,
 * account deletion, user item sync and purchase receipt verification. Each method only describes
 * an HTTP request; a Retrofit instance turns it into a Call whose response is an ApiResponse
 * wrapping the typed payload. JSON bodies are passed as JsonRequestBody, while the profile upload
 * with a file uses multipart parts instead.
 */
package art.color.planet.paint.request;

import art.color.planet.paint.request.bean.UserItemsData;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.request.bean.VerifyData;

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

public interface UserInfoApi {

    @POST("api/v1/user/u1/facebook/login")
    Call<ApiResponse<UserProfileData>> facebookLogin(@Body JsonRequestBody body);

    @POST("api/v1/user/u1/facebook/logout")
    Call<ApiResponse<Object>> facebookLogout(@Body JsonRequestBody body);

    @POST("api/v1/user/u1/google/login")
    Call<ApiResponse<UserProfileData>> googleLogin(@Body JsonRequestBody body);

    @POST("api/v1/user/u1/google/logout")
    Call<ApiResponse<Object>> googleLogout(@Body JsonRequestBody body);

    /**
     * Same path as getUserInfo and postUserInfo; this variant sends the named text parts from
     * params plus the file parts in files, where each MultipartBody.Part carries its own name.
     */
    @Multipart
    @POST("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfileData>> postUserInfoWithFile(@PartMap Map<String, RequestBody> params,
                                                           @Part() List<MultipartBody.Part> files);

    /**
     * The profile is looked up by muid as a query parameter; Retrofit leaves a null query value
     * out of the URL.
     */
    @GET("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfileData>> getUserInfo(@Query("muid") String muid);

    @POST("api/v1/user/u1/profile/user/info")
    Call<ApiResponse<UserProfileData>> postUserInfo(@Body JsonRequestBody body);

	@POST("api/app/account_deletion/oil_painting")
    Call<ApiResponse<Object>> postAccountsDeletion(@Body JsonRequestBody body);


    @POST("api/v1/user/u1/items/upload")
    Call<ApiResponse<UserItemsData>> postUserItems(@Body JsonRequestBody body);

    /**
     * The item list is filtered by user, package name and app version, the version sent as an int.
     */
    @GET("api/v1/user/u1/items/get")
    Call<ApiResponse<UserItemsData>> getUserItems(@Query("muid") String muid,
                                                 @Query("app_package_name") String app_package_name,
                                                 @Query("app_version") int app_version);

    /**
     * Posts a purchase receipt for verification and expects a VerifyData payload in the response.
     */
    @POST("api/v1/iap/u1/receipt/verify/google")
    Call<ApiResponse<VerifyData>> verify(@Body JsonRequestBody body);
}

package com.calvara.app.tracking;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Endpoint of the ad-click limiter.
 */
interface ApiService {

    /**
     * Body {"muid": ...}; answers the limiter state and limits for this user.
     */
    @POST("api/v1/poseidon/u1/config")
    Call<ApiResponse<ConfigData>> fetchConfig(@Body JsonRequestBody body);
}

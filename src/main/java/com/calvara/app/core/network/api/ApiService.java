package com.calvara.app.core.network.api;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Framework endpoints on the general domain (NetworkManager).
 */
public interface ApiService {

    @POST("api/v1/device/u1/info/create")
    Call<ApiResponse<Object>> createUserInfo(@Body JsonRequestBody body);

    @POST("api/v1/device/u1/info/update")
    Call<ApiResponse<Object>> updateUserInfo(@Body JsonRequestBody body);
}

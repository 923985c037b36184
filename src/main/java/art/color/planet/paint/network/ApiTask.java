/*
 * Base for one-shot API requests: a subclass builds a Retrofit call in createCall, execute
 * enqueues it, and each outcome goes two ways, first to the subclass's deliver hook and then to
 * resultLiveData as a RequestResult. A result counts as success only when the HTTP status is
 * successful and the wrapped response carries a header whose code is 200.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.model.RequestResult;

import com.calvara.app.api.HttpManager.ApiCallback;
import com.calvara.app.base.api.response.ApiResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class ApiTask<T> {

    /**
     * Observers get state 1 with the payload or state 2 without one; setValue must run on the main
     * thread, so these callbacks are expected to run there.
     */
    MutableLiveData<RequestResult<T>> resultLiveData = new MutableLiveData<>();

    public void execute() {
        Call<ApiResponse<T>> call = createCall();
        // A null call from createCall means nothing is sent, and neither deliver nor the LiveData
        // fires.
        if (call != null) {
            call.enqueue(new ApiCallback<ApiResponse<T>>() {
                @Override
                public void onNetworkFailure(IOException exception) {
                    Timber.d(exception, "Connection failed, NetworkError");
                    ApiTask.this.deliver(false, true, null);
                    // result state 2: failed, 1: succeeded
                    resultLiveData.setValue(new RequestResult<>(2));
                }

                @Override
                public void onError(Throwable throwable) {
                    Timber.d(throwable, "Connection failed, UnexpectedError");
                    ApiTask.this.deliver(false, false, null);
                    resultLiveData.setValue(new RequestResult<>(2));
                }

                @Override
                public void onSuccess(Response<ApiResponse<T>> response, ApiResponse<T> data) {
                    // For example, HTTP 200 with header code 500, or a body with no header, takes
                    // the failure branch below.
                    if (response.isSuccessful() && data != null && data.header != null && data.header.code == HttpURLConnection.HTTP_OK) {
                        ApiTask.this.deliver(true, false, data.data);
                        resultLiveData.setValue(new RequestResult<>(1, data.data));
                    } else {
                        ApiTask.this.deliver(false, false, null);
                        resultLiveData.setValue(new RequestResult<>(2));
                    }
                }
            });
        }
    }

    protected abstract Call<ApiResponse<T>> createCall();

    /**
     * networkError is true only when the failure came through onNetworkFailure; data is null on
     * every failure.
     */
    protected abstract void deliver(boolean success, boolean networkError, @Nullable T data);

}

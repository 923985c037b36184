/*
 * Runs one Retrofit call that returns a ResultData envelope and turns the outcome into a success
 * flag, a network-error flag and the payload. Subclasses supply the call through getRequestCall
 * and get the result in onFinished. start enqueues the call, while startSync runs it on the
 * calling thread and posts onFinished to the main looper. Each path also publishes a
 * RequestDataModel state to liveData, which startWithLiveData returns after marking it as
 * requesting.
 */
package art.color.planet.paint.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.model.RequestDataModel;

import com.calvara.app.base.connection.BaseRequestManager;
import com.calvara.app.base.connection.result.ResultData;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class BaseConnection<T> {

    // States passed to RequestDataModel: 0 requesting, 1 succeeded, 2 failed
    MutableLiveData<RequestDataModel<T>> liveData = new MutableLiveData<>();

    /**
     * Called once per completed run; data is non-null only on success, and even then only if the
     * envelope's data field was set.
     */
    protected abstract void onFinished(boolean success, boolean networkError, @Nullable T data);

    /**
     * Used by startSync so onFinished runs on the main thread although the request ran on the
     * caller's thread; the result may arrive after startSync has returned.
     */
    private void onSyncFinished(final boolean success, final boolean networkError, @Nullable final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFinished(success, networkError, data);
            }
        });
    }

    /**
     * May return null, in which case start sends nothing, calls no onFinished and leaves liveData
     * unchanged.
     */
    protected abstract Call<ResultData<T>> getRequestCall();

    public void start() {
        Call<ResultData<T>> call = getRequestCall();
        if (call != null) {
            call.enqueue(new BaseRequestManager.Callback<ResultData<T>>() {
                @Override
                public void success(Response<ResultData<T>> response, ResultData<T> data) {
                    // Success needs a 2xx HTTP status, a parsed body, a meta block and meta.code
                    // 200; for example HTTP 200 with meta.code 401 takes the failure branch with
                    // networkError false.
                    if ((response.isSuccessful() && data != null && data.meta != null && data.meta.code == 200)) {
                        // The callback fires before the state 1 value reaches liveData observers.
                        onFinished(true, false, data.data);
                        liveData.setValue(new RequestDataModel<>(1, data.data));
                    } else {
                        onFinished(false, false, null);
                        liveData.setValue(new RequestDataModel<>(2));
                    }
                }

                @Override
                public void networkError(IOException e) {
                    Timber.e(e, "Connection failed, NetworkError");
                    onFinished(false, true, null);
                    liveData.setValue(new RequestDataModel<>(2));
                }

                @Override
                public void unexpectedError(Throwable t) {
                    // Any other throwable is logged and reported as a plain failure, not a network
                    // error.
                    Timber.e(t, "Connection failed, UnexpectedError");
                    onFinished(false, false, null);
                    liveData.setValue(new RequestDataModel<>(2));
                }
            });
        }
    }

    /**
     * execute() blocks until the response arrives, so this must run off the main thread; that is
     * also why liveData is updated with postValue.
     */
    public void startSync() {
        Response<ResultData<T>> response;
        try {
            response = getRequestCall().execute();
            // Only HTTP 200 exactly passes here, stricter than isSuccessful in start; any other
            // status, such as 500, is reported with networkError true.
            if (response.code() == 200) {
                if (response.body() != null && response.body().meta != null && response.body().meta.code == 200) {
                    onSyncFinished(true, false, response.body().data);
                    liveData.postValue(new RequestDataModel<>(1, response.body().data));
                } else {
                    onSyncFinished(false, false, null);
                    liveData.postValue(new RequestDataModel<>(2));
                }
            } else {
                onSyncFinished(false, true, null);
                liveData.postValue(new RequestDataModel<>(2));
            }
        } catch (IOException e) {
            // I/O failures are printed and also reported as network errors.
            e.printStackTrace();
            onSyncFinished(false, true, null);
            liveData.postValue(new RequestDataModel<>(2));
        }
    }

    /**
     * Sets state 0 first so observers see the request as in progress; the same liveData instance
     * is returned on every run, and setValue requires the main thread.
     */
    public LiveData<RequestDataModel<T>> startWithLiveData() {
        liveData.setValue(new RequestDataModel<T>(0));
        start();
        return liveData;
    }
}

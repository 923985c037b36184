/*
 * Fetches photo data for one image id on behalf of the device's muid and hands it to a callback,
 * with networkError always reported as false.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.GetPhotoData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import retrofit2.Call;

public class GetPhotoConnection extends BaseConnection<GetPhotoData> {

    private String imageId;
    private FetchCallback<GetPhotoData> callback;

    public GetPhotoConnection(String imageId, FetchCallback<GetPhotoData> callback) {
        this.imageId = imageId;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<GetPhotoData>> getRequestCall() {
        // imageId goes out as given; no check for null or empty is made here.
        return MyRequestManager.getInstance().requestApi().getPhoto(GVUtils.getMUID(), imageId);
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable GetPhotoData data) {
        // A null callback drops the result.
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }

}

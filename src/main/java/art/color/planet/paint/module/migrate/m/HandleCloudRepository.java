/*
 * Fetches cloud progress data through a GetProgressConnection. requestCloudProgressData starts the
 * request, and the outcome is forwarded to whatever callback is registered when the request
 * finishes.
 */
package art.color.planet.paint.module.migrate.m;

import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.request.GetProgressConnection;
import art.color.planet.paint.utils.FetchCallback;

public class HandleCloudRepository {
    /**
     * The callback field is read at completion time, so setCallback may come after construction.
     * requestForMore is ignored.
     */
    private GetProgressConnection getCloudProgerssConet = new GetProgressConnection(new FetchCallback<GetProgressData>() {
        @Override
        public void finish(boolean success, boolean requestForMore, GetProgressData result) {
            if(callback != null){
                callback.getCloudResult(success, result);
            }
        }
    });
    public void requestCloudProgressData(){
        getCloudProgerssConet.start();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void getCloudResult(boolean success, GetProgressData result);
    }
}

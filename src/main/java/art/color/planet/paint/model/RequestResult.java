/*
 * Pairs an integer request state with optional data of any type. Both are set only through the
 * constructors and shown together by toString.
 */
package art.color.planet.paint.model;

public class RequestResult<T> {
    private int requestState;
    private T data;

    public RequestResult(int state) {
        this.requestState = state;
    }

    public RequestResult(int state, T data) {
        this.requestState = state;
        this.data = data;
    }

    @Override
    public String toString() {
        return "RequestDataModel{" +
                "requestState=" + requestState +
                ", data=" + data +
                '}';
    }
}

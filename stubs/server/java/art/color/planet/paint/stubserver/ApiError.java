// Stand-in for the app's backend (test and local-run server): a failed API call.
package art.color.planet.paint.stubserver;

/**
 * Answered as HTTP 200 with this code (not 200) in the envelope's meta, header and error, and
 * null data: the app's clients tell failure by the envelope code, not by the HTTP status.
 */
final class ApiError extends RuntimeException {

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}

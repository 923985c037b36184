/*
 * Receives notice that the login request started, then its final result.
 */
package art.color.planet.paint.login;

public interface OnLoginFinishListener {
	void onLoginConnectionStart();

	void onFinish(boolean success);
}

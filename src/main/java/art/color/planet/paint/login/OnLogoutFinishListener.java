/*
 * Receives the final success or failure of a logout.
 */
package art.color.planet.paint.login;

public interface OnLogoutFinishListener {
	void onFinish(boolean success);
}

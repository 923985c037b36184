/*
 * Receives whether the server logout and SDK sign-out both succeeded.
 */
package art.color.planet.paint.login;

public interface LogoutListener {
    void onResult(boolean isOK);
}

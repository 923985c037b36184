/*
 * Login callbacks: onLoggedIn once the SDK account is ready, onResult with the outcome.
 */
package art.color.planet.paint.login;

public interface LoginResultListener {

    void onResult(boolean isOK);
    void onLoggedIn();

}

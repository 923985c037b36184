/*
 * Holds shared request codes, a project identifier, an app package name and the prefix for saved
 * file names, and the private constructor stops instantiation.
 */
package art.color.planet.paint.utils;

public class Constants {
    // RequestCode
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 666;
    public static final int REQUEST_CODE_SHARE = 800;
    public static final int REQUEST_CODE_PRIVACY_POLICY = 900;

    public static final String GOOGLE_PROJECT_ID = "your-google-project-id";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String NAME_PREFIX_FOR_SAVE_FILE = "ColorPlanet_";

    private Constants() {
    }
}

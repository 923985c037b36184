/*
 * Requests storage or media-image access suited to the device's Android version and calls a single
 * callback once both read and write access count as granted. The launcher is registered in a
 * constructor, which the Activity Result API requires to happen before the activity or fragment is
 * started. requestPermissions checks current grants and either calls back at once or launches the
 * system dialog, whose answer arrives in onPermissionResult. The two flags are shared between
 * those paths: on Android 11 and later, requestPermissions marks write access as granted, so the
 * result only has to grant read access.
 */
package art.color.planet.paint.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionHelper {

    /**
     * Called only when both flags are true. There is no denial callback, so a refused request ends
     * silently.
     */
    public interface PermissionCallback {
        void onGranted();
    }

    private final PermissionCallback callback;
    private final ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Both flags start false and are refreshed on each requestPermissions call. Once both are
     * true, a later call returns early through the callback.
     */
    private boolean storageReadGranted = false;
    private boolean storageWriteGranted = false;

    public PermissionHelper(@NonNull ComponentActivity activity, @NonNull PermissionCallback callback) {
        this.callback = callback;
        this.permissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );
    }

    public PermissionHelper(@NonNull Fragment fragment, @NonNull PermissionCallback callback) {
        this.callback = callback;
        this.permissionLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );
    }

    /**
     * Updates only the flags whose permission appears in the result and keeps earlier values for
     * the rest, then calls back if both are now true.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (result == null) {
            return;
        }

        // Uses the same API-level choice as requestPermissions, so the read key matches the
        // permission that was actually requested.
        String readPermission = readPermission();
        if (result.containsKey(readPermission)) {
            storageReadGranted = result.get(readPermission);
        }

        if (result.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageWriteGranted = result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (storageReadGranted && storageWriteGranted) {
            callback.onGranted();
        }
    }

    public void requestPermissions(@NonNull Context context) {
        // A granted state from an earlier call skips the system checks entirely.
        if (storageReadGranted && storageWriteGranted) {
            callback.onGranted();
            return;
        }

        List<String> permissionsToRequest = new ArrayList<>();

        // Android 13 and later ask for READ_MEDIA_IMAGES, Android 11–12 ask for
        // READ_EXTERNAL_STORAGE only, and older versions ask for both read and write external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storageReadGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            storageWriteGranted = true;
            if (!storageReadGranted) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            storageReadGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            storageWriteGranted = true;
            if (!storageReadGranted) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            storageReadGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            storageWriteGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!storageReadGranted) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!storageWriteGranted) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (storageReadGranted && storageWriteGranted) {
            callback.onGranted();
        } else if (!permissionsToRequest.isEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toArray(new String[0]));
        }
    }

    public static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}

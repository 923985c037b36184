/*
 * Static shortcuts to Glide's entry points. withContext returns the Glide singleton, which is used
 * for memory clearing. Each of the other methods casts Glide's request manager to
 * AppRequestManager, which succeeds only if the app's Glide setup produces that subclass, and
 * throws ClassCastException otherwise.
 */
package art.color.planet.paint.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static Glide withContext(@NonNull Context context) {
        return Glide.get( context );
    }

    @NonNull
    public static AppRequestManager withActivity(@NonNull Activity activity) {
        return (AppRequestManager) Glide.with( activity );
    }

    @NonNull
    public static AppRequestManager withCustomContext(@NonNull Context context) {
        return (AppRequestManager) Glide.with( context );
    }

    @NonNull
    public static AppRequestManager withView(@NonNull View view) {
        return (AppRequestManager) Glide.with( view );
    }

    @NonNull
    public static AppRequestManager withFragment(@NonNull Fragment fragment) {
        return (AppRequestManager) Glide.with( fragment );
    }

    @NonNull
    public static AppRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
        return (AppRequestManager) Glide.with( activity );
    }
}

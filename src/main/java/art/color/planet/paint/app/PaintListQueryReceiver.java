/*
 * Reacts to any broadcast it is registered for by asking EditorListLoader to load the editor list,
 * passing null.
 */
package art.color.planet.paint.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import art.color.planet.paint.storage.EditorListLoader;

public class PaintListQueryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EditorListLoader.loadEditorList(null);
    }
}

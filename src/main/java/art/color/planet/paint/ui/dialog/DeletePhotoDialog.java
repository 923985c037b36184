/*
 * Confirms deletion of one photo. The static helper checks the context and shows the dialog.
 * onCreate inflates the layout and wires two buttons: delete hands the stored item to the listener
 * and then closes, and cancel only closes.
 */
package art.color.planet.paint.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.view.MyPhotoListView.PhotoItem;

/**
 * Confirmation dialog for removing one photo from My Photo. The removal itself is left to the
 * listener, which gets the item on confirm.
 */
public class DeletePhotoDialog extends SafeDialog {

    /**
     * Handed back unchanged on confirm; the dialog itself never reads it.
     */
    private final PhotoItem photoItem;
    private final OnDeletePhotoListener listener;

    public interface OnDeletePhotoListener {
        void onPhotoDelete(PhotoItem item);
    }

    public DeletePhotoDialog(Context context, PhotoItem photoItem, OnDeletePhotoListener listener) {
        super(context, R.style.AlertDialog);
        this.photoItem = photoItem;
        this.listener = listener;
    }

    /**
     * Returns false without showing when the context is null or is a finishing Activity.
     */
    public static boolean showDeletePhotoDialog(Context context, PhotoItem photoItem, OnDeletePhotoListener listener) {
        // Only a context that is itself an Activity is checked for finishing here; the return
        // value reports whether show was called.
        if (context == null) {
            return false;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return false;
        }
        new DeletePhotoDialog(context, photoItem, listener).show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_photo);
        findViewById(R.id.delete_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, before dismiss; a null
                // listener makes delete act like cancel.
                if (listener != null) {
                    listener.onPhotoDelete(photoItem);
                }
                dismiss();
            }
        });
        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

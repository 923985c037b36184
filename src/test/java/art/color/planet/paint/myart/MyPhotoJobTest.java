/*
 * Drives the My Photo tab of the main screen from an empty list to a converted photo picture,
 * under Robolectric with native graphics. Photo bytes are downloaded from the backend rule and
 * handed first to a camera request whose crop is cancelled, then to an album pick. Each started
 * intent is taken from the main activity's shadow, the crop activity is built by hand from it, and
 * its result is passed back to the main activity through receiveResult. The test then observes the
 * photo table until the upload and conversion advance, checks the created paint record, and checks
 * the retry view in the list.
 */
package art.color.planet.paint.myart;

import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PhotoCropActivity;
import art.color.planet.paint.ui.fragment.MyPhotoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.List;

/**
 * Native graphics make bitmap decoding and cropping work on real pixels; the cropped file is
 * checked to be non-empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhotoJobTest {

    /**
     * Position of My Photo in the main view_pager.
     */
    private static final int MY_PHOTO_TAB = 2;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void croppedPhotoIsUploadedConvertedAndItsPackageFetched() throws Exception {
        AndroidHost.createManifestProviders();
        // Granted before any photo source is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MY_PHOTO_TAB, false);
        View myPhoto = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPhotoFragment).findFirst().get().getView();
        AndroidHost.runMainLooper(500);

        byte[] photo;
        // A real JPEG from the backend serves as the photo for both the camera and the album
        // paths.
        try (InputStream in = new URL(backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_flower_a/thumb.jpg").openStream()) {
            photo = in.readAllBytes();
        }

        // No photo yet: the empty view's button asks where the photo comes from. The camera
        // writes into the app's temp file through its FileProvider; the crop screen opens on it,
        // and cancelling there adds nothing.
        assertEquals(View.VISIBLE, myPhoto.findViewById(R.id.my_photo_empty_view).getVisibility());
        myPhoto.findViewById(R.id.empty_view_button).performClick();
        // The dialog opened by the empty view's button offers the sources; this picks the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_camera).performClick();
        // The same intent object is later given to receiveResult, which matches the result to this
        // request.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("art.color.planet.oil.paint.canvas.number.free.fileProvider", output.getAuthority());
        // The camera app writes the photo behind that URI, i.e. into the temp file.
        assertEquals("/files/paint/photo/temp_photo.jpg", output.getPath());
        // Writing the bytes before delivering RESULT_OK stands for the camera app saving its
        // photo; the result itself carries no data intent.
        Files.write(PaintFiles.getTempPhotoFile().toPath(), photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent fromCamera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(fromCamera.getBooleanExtra(PhotoCropActivity.INTENT_KEY_PHOTO_FROM_CAMERA, false));
        // Robolectric does not launch started activities, so the crop screen is built from the
        // intent the main screen started.
        PhotoCropActivity cameraCrop = Robolectric.buildActivity(PhotoCropActivity.class, fromCamera).setup().get();
        View cancelCrop = cameraCrop.findViewById(R.id.button_crop_cancel);
        // Waits until the crop screen enables its buttons before clicking.
        waitFor(cancelCrop::isEnabled);
        cancelCrop.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cameraCrop).getResultCode());
        // Passes the cancellation back to the main screen, as the framework would; the list must
        // stay empty.
        shadowOf(main).receiveResult(fromCamera, Activity.RESULT_CANCELED, null);
        AndroidHost.runMainLooper(500);
        assertEquals(View.VISIBLE, myPhoto.findViewById(R.id.my_photo_empty_view).getVisibility());

        // The album (any app that gives an image) is the other source.
        myPhoto.findViewById(R.id.empty_view_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());

        // The gallery hands back a picture; the crop screen opens on it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Lets the content resolver open the picked URI, returning the downloaded photo bytes.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(picked, cropIntent.getData());

        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().get();
        View chooseCrop = crop.findViewById(R.id.button_crop_choose);
        waitFor(chooseCrop::isEnabled);
        chooseCrop.performClick();
        // Waits for the crop screen to finish itself before its result code and intent are read.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        File photoFile = new File(cropped.getStringExtra(PhotoCropActivity.RESULT_KEY_PHOTO_PATH));
        assertTrue(photoFile.length() > 0);

        // The list uploads it, waits for the conversion, and creates the converted picture,
        // locked, before fetching its package.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        // A LiveData query only computes its value while observed, so a no-op observer keeps it
        // active for getValue below.
        LiveData<List<PhotoDataEntity>> photos = database.photoDataDao().getAll();
        photos.observeForever(rows -> { });
        // Waits for exactly one photo row whose state has reached at least 7.
        waitFor(() -> photos.getValue() != null && photos.getValue().size() == 1
                && photos.getValue().get(0).getState() >= 7);
        PhotoDataEntity entity = photos.getValue().get(0);
        assertEquals(photoFile.getPath(), entity.getPhotoPath());
        // Looks up the paint record by the photo row's item id; it must have image type 1, be
        // locked, and point at the backend.
        PaintDataEntity paint = onDisk(() -> database.paintDataDao().getById(entity.getItemId()));
        assertEquals(1, paint.getImageType());
        assertFalse(paint.isUnlocked());
        assertTrue(paint.getUrl().startsWith(backend.server().baseUrl()));

        // The package can only be read through the withheld decryption key table: the fetch ends
        // in the retryable error state, with the picture's thumbnail saved.
        waitFor(() -> photos.getValue().get(0).getState() == 8);
        // Lets the list redraw after the state change before its views are checked.
        AndroidHost.runMainLooper(500);
        assertTrue(PaintFiles.getThumbnailFile(entity.getItemId()).exists());
        RecyclerView list = myPhoto.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, myPhoto.findViewById(R.id.my_photo_list_view).getVisibility());
        // Checks the retry view on the list's second child view.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.try_again_view).getVisibility());
    }
}

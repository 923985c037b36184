package art.color.planet.paint.myart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PhotoCropActivity;
import art.color.planet.paint.ui.fragment.MyPhotoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoJobTest {

    private static final int MY_PHOTO_TAB = 2;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void croppedPhotoIsUploadedConvertedAndItsPackageFetched() throws Exception {
        AndroidHost.createManifestProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MY_PHOTO_TAB, false);
        View myPhoto = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPhotoFragment).findFirst().get().getView();
        AndroidHost.runMainLooper(500);

        // No photo yet: the empty view's button asks where the photo comes from.
        assertEquals(View.VISIBLE, myPhoto.findViewById(R.id.my_photo_empty_view).getVisibility());
        myPhoto.findViewById(R.id.empty_view_button).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.button_album).performClick();
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());

        // The gallery hands back a picture; the crop screen opens on it.
        byte[] photo;
        try (InputStream in = new URL(backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_flower_a/thumb.jpg").openStream()) {
            photo = in.readAllBytes();
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(picked, cropIntent.getData());

        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().get();
        View choose2 = crop.findViewById(R.id.button_crop_choose);
        waitFor(choose2::isEnabled);
        choose2.performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        File photoFile = new File(cropped.getStringExtra(PhotoCropActivity.RESULT_KEY_PHOTO_PATH));
        assertTrue(photoFile.length() > 0);

        // The list uploads it, waits for the conversion, and fetches the locked picture.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        LiveData<List<PhotoDataEntity>> photos = database.photoDataDao().getAll();
        photos.observeForever(list -> { });
        waitFor(() -> photos.getValue() != null && photos.getValue().size() == 1
                && photos.getValue().get(0).getState() >= 7);
        System.out.println("PHOTO " + photos.getValue());
        PhotoDataEntity entity = photos.getValue().get(0);
        assertEquals(photoFile.getPath(), entity.getPhotoPath());
        PaintDataEntity paint = onDisk(() -> database.paintDataDao().getById(entity.getItemId()));
        System.out.println("PAINT " + paint);
        waitFor(() -> photos.getValue().get(0).getState() == 8 || photos.getValue().get(0).getState() == 9);
        System.out.println("PHOTO " + photos.getValue());
    }

    private interface DiskWork<T> {
        T run() throws Exception;
    }

    private static <T> T onDisk(DiskWork<T> work) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = work.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Background threads and the backend run in real time; the main looper on the test clock.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            AndroidHost.runMainLooper(50);
            Thread.sleep(10);
        }
    }
}

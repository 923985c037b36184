package art.color.planet.paint.preview;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.HostMediaStore;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.storage.VideoExporter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.db.entity.PaintDataEntity;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void scratch() throws Throwable {
        AndroidHost.createManifestProviders();
        HostMediaStore.create();
        HostMediaStore.installAvcEncoder();
        PaintWorkItem item = PreviewPictures.download(backend.server(), "pic_flower_a");
        PaintDataEntity e = PreviewPictures.paint(item, PreviewPictures.regions(PreviewPictures.parse("pic_flower_a")), true);
        try {
            long t = System.currentTimeMillis();
            Bitmap b = BitmapUtils.loadBitmapWithWatermark("pic_flower_a", true);
            System.out.println("SCR bitmap " + b + " " + (System.currentTimeMillis() - t));
            boolean saved = BitmapUtils.saveToGallery("pic_flower_a", b);
            System.out.println("SCR saved " + saved + " " + (System.currentTimeMillis() - t));
            boolean v = VideoExporter.exportVideo("pic_flower_a", PreviewPictures.parse("pic_flower_a"), e.getPaintData(), true);
            System.out.println("SCR video " + v + " " + (System.currentTimeMillis() - t) + " regions " + e.getPaintData().size());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        }
    }
}

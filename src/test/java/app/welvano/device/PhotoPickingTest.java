/*
 * Tests the plugin's single and batch photo picking through Robolectric's recorded activity
 * results. Helpers write real JPEGs with an EXIF orientation, serve them at content URIs through
 * the shadow content resolver, and decode the base64 JPEG that comes back. Each pick starts a
 * picker activity, and the test answers it with a result intent; the batch commands then hold the
 * picked photos under a batch id until pickedDone releases them.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import app.tauri.plugin.JSObject;
import app.welvano.Answer;
import app.welvano.merchant.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickingTest {
    private MainActivity activity;
    private LocalDevicePlugin plugin;

    /**
     * Each test gets a fresh activity and plugin, so no picker or batch state carries over between
     * tests.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.plugin;
    }

    /** Serves a JPEG of the given size, with an EXIF orientation, at a provider's URI. */
    static Uri photo(Context activity, String name, int width, int height, int orientation) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Pixel content does not matter here, only the size; quality 90 is just a valid JPEG
        // setting.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), jpeg.toByteArray());
        // The orientation tag is written into the file, and the bytes are read back after saving,
        // so the served stream carries the tag.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return serve(activity, name, Files.readAllBytes(file.toPath()));
    }

    static Uri serve(Context activity, String name, byte[] bytes) {
        Uri uri = Uri.parse("content://photos.example/" + name);
        // The supplier makes a new stream for each open, so a URI can be read more than once; a
        // URI that was never registered cannot be opened, which the unreadable case relies on.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static Bitmap decode(JSObject answer) throws Exception {
        assertEquals("image/jpeg", answer.getString("mime"));
        // The data is base64 without line breaks, the same form the plugin is expected to return.
        byte[] jpeg = Base64.decode(answer.getString("data"), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private Answer pickPhoto(int resultCode, Intent result) throws Exception {
        Answer answer = new Answer();
        plugin.pickPhoto(answer.invoke("{}"));
        // Takes the picker intent Robolectric recorded and answers that same intent, so the
        // plugin's result callback matches its request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, resultCode, result);
        return answer.await();
    }

    @Test
    public void aPickedPhotoComesBackAsAnUprightJpegOfAtMost1280() throws Exception {
        // A 2000x1000 photo with orientation 1 (normal) is scaled so its longer side is 1280,
        // keeping 2:1, which gives 1280x640.
        Bitmap big = decode(pickPhoto(Activity.RESULT_OK, new Intent().setData(photo(activity, "big.jpg", 2000, 1000, 1))).data);
        assertEquals(1280, big.getWidth());
        assertEquals(640, big.getHeight());
        // Orientation 6 needs a quarter turn, so a 200x100 image comes back 100x200; at this size
        // it is not scaled.
        Bitmap turned = decode(pickPhoto(Activity.RESULT_OK, new Intent().setData(photo(activity, "turned.jpg", 200, 100, 6))).data);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
    }

    @Test
    public void aCancelledOrUnreadablePickIsSaidSo() throws Exception {
        assertEquals("cancelled", pickPhoto(Activity.RESULT_CANCELED, null).data.getString("state"));
        // This URI was never served, so reading it fails and the answer is a state of error, not a
        // rejection.
        JSObject unreadable = pickPhoto(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/gone"))).data;
        assertEquals("error", unreadable.getString("state"));
        assertEquals("provider_unreadable", unreadable.getString("code"));
    }

    @Test
    public void aBatchKeepsItsMaxAndItsPhotosUntilDone() throws Exception {
        // A max of 0 and a max of 61 are both answered with tray_full before any picker opens.
        for (String max : new String[] {"0", "61"}) {
            Answer full = new Answer();
            plugin.pickPhotos(full.invoke("{\"max\":" + max + "}"));
            assertEquals("tray_full", full.data.getString("code"));
        }
        Answer picked = new Answer();
        plugin.pickPhotos(picked.invoke("{\"max\":2}"));
        // Three photos are picked against a max of 2: count reports the 2 kept and over reports
        // the 1 left out.
        ClipData clip = ClipData.newRawUri("", photo(activity, "p0.jpg", 30, 20, 1));
        clip.addItem(new ClipData.Item(photo(activity, "p1.jpg", 40, 20, 1)));
        clip.addItem(new ClipData.Item(photo(activity, "p2.jpg", 50, 20, 1)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals(2, picked.data.getInt("count"));
        assertEquals(1, picked.data.getInt("over"));

        String batch = "{\"batch\":\"" + picked.data.getString("batch") + "\",\"index\":1}";
        Answer second = new Answer();
        plugin.pickedPhoto(second.invoke(batch));
        // Index 1 is the second photo, 40 pixels wide, below the limit and so unscaled.
        assertEquals(40, decode(second.await().data).getWidth());
        // pickedDone drops the batch, so a later fetch from it answers with code gone.
        plugin.pickedDone(new Answer().invoke(batch));
        Answer gone = new Answer();
        plugin.pickedPhoto(gone.invoke(batch));
        assertEquals("gone", gone.await().data.getString("code"));
    }
}

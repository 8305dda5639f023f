/*
 * Checks the background photo screen, reached from MainActivity's photo menu item, under native
 * graphics so bitmaps hold real pixels. Images are told apart by the colour of their centre pixel,
 * with a tolerance because JPEG compression shifts colours a little. A camera is simulated by
 * registering an activity for ACTION_IMAGE_CAPTURE, taking the started intent, writing a JPEG at
 * its EXTRA_OUTPUT path and delivering a result. Whether an image was kept as the background is
 * checked by launching MainActivity again.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.activity.PhotoActivity;
import com.belnetro.dailyquote.helper.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Job 7: the background photo, from the bundled image, a picked image or the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * Reads the pixel at the centre of the bitmap in iv_background, for a 64x64 image the one at
     * (32, 32); a drawable that is not a BitmapDrawable makes the cast throw.
     */
    private static int shownColour(Activity activity) {
        ImageView view = activity.findViewById(R.id.iv_background);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Writes a solid 64x64 JPEG at quality 100; try-with-resources closes the stream even when
     * compress throws.
     */
    private static void writeJpeg(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Each of red, green and blue must differ by at most 19, and alpha is ignored; a decoded red
     * channel of 0xF0 against 0xFF differs by 15 and passes.
     */
    private static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 20
                && Math.abs(Color.green(colour) - Color.green(expected)) < 20
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 20;
    }

    /**
     * One PhotoActivity goes through the bundled image, a picked image, the bundled image again
     * and a camera photo; after Up, a fresh MainActivity must show the camera's blue.
     */
    @Test
    public void defaultPickedAndCameraImagesShowAndTheLastBecomesTheBackground() throws Exception {
        MainActivity main = Host.launchMain().get();
        // The colour MainActivity shows before the photo screen opens, which the photo screen must
        // also show first.
        int bundled = shownColour(main);
        shadowOf(main).clickMenuItem(R.id.action_photo);
        // The intent MainActivity recorded is used to build PhotoActivity by hand.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(near(shownColour(photo), bundled));
        ShadowActivity shadow = shadowOf(photo);

        // a picked image
        File picked = new File(photo.getFilesDir(), "picked.jpg");
        writeJpeg(picked, Color.RED);
        photo.findViewById(R.id.btn_pick_image).performClick();
        // The request started for a result is a chooser; the GET_CONTENT request sits in its
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers RESULT_OK with the file's uri as data to the activity's result handling for
        // that request.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the host's MediaStore hands on a picture of its own for the uri
        Bitmap handed = MediaStore.Images.Media.getBitmap(photo.getContentResolver(), Uri.fromFile(picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_background)).getDrawable()).getBitmap();
        // Sizes are compared as one "WxH" string so a failure shows both sizes.
        assertEquals(handed.getWidth() + "x" + handed.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        // the bundled image again
        photo.findViewById(R.id.btn_default_image).performClick();
        // The progress bar shows right after the click and is waited on until INVISIBLE, when the
        // bundled image has loaded.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.progressBar).getVisibility());
        Host.runUntil(() -> photo.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertTrue(near(shownColour(photo), bundled));

        // the camera, where one is installed, writes where the app says
        Intent capture = installCameraAndTakePhoto(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The EXTRA_OUTPUT uri's path is used as a local file path, and the blue JPEG is written
        // there as a camera would.
        writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        // No data intent: the photo is found only through the output file.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(near(shownColour(photo), Color.BLUE));

        // Up keeps it as the background
        shadow.clickMenuItem(android.R.id.home);
        // Up starts MainActivity, and the relaunch after it must show blue, so the last image was
        // stored as the background.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(near(shownColour(Host.launchMain().get()), Color.BLUE));
    }

    /**
     * Registers a camera activity for ACTION_IMAGE_CAPTURE so one resolves, creates the public
     * Pictures folder for the output file, clicks take photo and returns the intent the screen
     * started for a result.
     */
    private static Intent installCameraAndTakePhoto(PhotoActivity photo) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(photo.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // mkdirs returns false when the folder already exists; the result is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        photo.findViewById(R.id.btn_take_photo).performClick();
        return shadowOf(photo).getNextStartedActivityForResult().intent;
    }

    /**
     * The first capture is cancelled; the second is answered after the screen is recreated while
     * the camera is open.
     */
    @Test
    public void aCancelledCameraKeepsTheBackgroundAndARecreatedScreenTakesThePhoto() throws Exception {
        MainActivity main = Host.launchMain().get();
        int bundled = shownColour(main);
        shadowOf(main).clickMenuItem(R.id.action_photo);
        ActivityController<PhotoActivity> controller =
                Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // cancelled: its empty file goes, and Up keeps the background
        Intent capture = installCameraAndTakePhoto(controller.get());
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A cancelled capture must delete the empty output file the screen made for it.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(output.exists());
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        // Up after the cancel leaves the bundled image as the background.
        assertTrue(near(shownColour(Host.launchMain().get()), bundled));

        // the screen is recreated while the camera is open
        capture = installCameraAndTakePhoto(controller.get());
        writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        // recreate destroys the activity and builds a new one, which shows blue only if it kept
        // the pending output path across the restart.
        controller.recreate();
        // The result goes to the new instance with request code 1.
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(near(shownColour(controller.get()), Color.BLUE));
        Bitmap background = BitmapFactory.decodeFile(FileHelper.getBackgroundPhotoPath(controller.get()));
        // The stored background is still the bundled image, since this part never presses Up after
        // the photo.
        assertTrue(near(background.getPixel(background.getWidth() / 2, background.getHeight() / 2), bundled));
    }
}

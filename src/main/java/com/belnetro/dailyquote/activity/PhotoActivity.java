package com.belnetro.dailyquote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.helper.AnalyticsHelper;
import com.belnetro.dailyquote.helper.FileHelper;
import com.belnetro.dailyquote.task.ResourceCopyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Lets the user stage a new background from the camera, from another app's image, or from the
 * bundled default image. The staged image lives in the cache file and is only copied to the
 * background photo path when leaving through the action bar button or Up. Back does not save it.
 */
public class PhotoActivity extends Activity {

    private static final String TAG = PhotoActivity.class.getSimpleName();
    /**
     * Request codes tell the two results apart in onActivityResult, so they must stay distinct.
     */
    private static final int ACTION_TAKE_PHOTO = 1;
    private static final int ACTION_PICK_IMAGE = 2;
    // Sets the filename of the image that is persisted in the cache directory.
    private String CURRENT_PHOTO_FILENAME = "activity_photo_current.jpg";
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only updates the screen while
     * this activity exists.
     */
    private BroadcastReceiver receiver;
    // Holds the path of the image currently shown as the background.
    private String currentPhotoPath;
    // Holds the path of the file the camera writes into. It is kept in the instance state, so a
    // result that comes back to a recreated activity still finds the photo.
    private String cameraPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes and configures the activity screen.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The window feature requested above must come before this call, because the platform
        // rejects feature requests once content is set.
        setContentView(R.layout.activity_photo);
        ActionBar actionBar = getActionBar();
        // The transparent background, together with the overlay feature, lets the photo show
        // through under the action bar.
        actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));

        // Initializes the layout controls.
        ImageView background = findViewById(R.id.iv_background);
        String backgroundPhotoPath = FileHelper.getBackgroundPhotoPath(getApplicationContext());
        // Starts as the saved background, so leaving before choosing anything copies from that
        // same path.
        currentPhotoPath = backgroundPhotoPath;
        if (savedInstanceState != null) {
            cameraPhotoPath = savedInstanceState.getString("camera_photo_path");
        }
        // Decoded at full size because the view has no measured size yet. decodeFile returns null
        // for a missing or unreadable file, which leaves the view empty.
        background.setImageBitmap(BitmapFactory.decodeFile(backgroundPhotoPath));

        // Initializes an action bar item that returns to the Main Activity.
        Button actionButton = new Button(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionButton.setLayoutParams(layoutParams);
        actionButton.setText(getString(R.string.activity_photo_title));
        // setBackground only exists from API 16, so older versions keep the default button
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  // Build.VERSION_CODES.JELLY_BEAN and higher
            actionButton.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the new background photo and returns to the Main Activity.
                saveBackgroundImage();
                dispatchHomeIntent();
            }
        });

        // Overrides the default title that appears in the action bar with the newly initialzied action button above.
        actionBar.setCustomView(actionButton);
        // This replaces every display flag, which hides the title and shows only the custom
        // button. The next line adds the Up flag back.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create an OnClickListener for the Take Photo Button.
        Button takePhotoButton = findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the camera.
                dispatchTakePictureIntent();
            }
        });

        // Create an OnClickListener for the Pick Image Button.
        Button pickImageButton = findViewById(R.id.btn_pick_image);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick an image from another application.
                dispatchPickImageIntent();
            }
        });

        // Create an OnClickListener for the Default Image Button.
        Button defaultImageButton = findViewById(R.id.btn_default_image);
        defaultImageButton.setBackgroundResource(R.drawable.background_image);
        defaultImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default image.
                useDefaultImage();
            }
        });

        // Initialize and register the broadcast receiver.
        IntentFilter intentFilter = new IntentFilter(Constants.IntentFilter.BROADCAST_RESOURCE_COPY);
        // Runs when the copy started by useDefaultImage finishes. The image is shown only after
        // this broadcast, because the copy runs asynchronously.
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String destinationPath = intent.getStringExtra(ResourceCopyTask.Key.DESTINATION_PATH);
                String cachedImagePath =
                        new File(getCacheDir(), CURRENT_PHOTO_FILENAME).getAbsolutePath();
                // Broadcasts for copies to any other destination are ignored. Only the copy into
                // this activity's cache file updates the screen.
                if (!cachedImagePath.equals(destinationPath)) {
                    return;
                }

                ProgressBar progressBar = findViewById(R.id.progressBar);
                // Hides the spinner shown by useDefaultImage.
                progressBar.setVisibility(ProgressBar.INVISIBLE);

                currentPhotoPath = cachedImagePath;
                setImageViewPic();
            }
        };
        registerReceiver(this.receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_photo_path", cameraPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote into the file made by createImageFile, whose path is held in
        // cameraPhotoPath. Moving it to the fixed cache name means every source leaves the staged
        // image in the same file.
        if (requestCode == ACTION_TAKE_PHOTO && resultCode == RESULT_OK) {
            File file = new File(this.getCacheDir(), CURRENT_PHOTO_FILENAME);

            // Overwites the existing cache file, if it exists.
            FileHelper.moveFile(cameraPhotoPath, file.getAbsolutePath());
            currentPhotoPath = file.getAbsolutePath();

            setImageViewPic();
        } else if (requestCode == ACTION_TAKE_PHOTO) {
            // A cancelled capture leaves only the empty file that createImageFile made.
            FileHelper.deleteFile(cameraPhotoPath);
        }

        if (requestCode == ACTION_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // Loads the whole picked image into memory before re-encoding it.
                Bitmap galleryPic = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                File file = new File(this.getCacheDir(), CURRENT_PHOTO_FILENAME);
                FileOutputStream fos = new FileOutputStream(file);
                // Re-encodes as JPEG at quality 90 into the cache file, replacing any earlier
                // staged image.
                galleryPic.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                fos.close();
                currentPhotoPath = file.getAbsolutePath();

                setImageViewPic();
            } catch (IOException e) {
                AnalyticsHelper.trackException(
                        new StandardExceptionParser(this, null)
                                .getDescription(Thread.currentThread().getName(), e),
                        this);
            }
        }
    }

    /**
     * Decodes the staged image at roughly the view's current size, which keeps large photos from
     * filling memory.
     */
    private void setImageViewPic() {
        // Displays the image at the current photo path.
        ImageView iv = findViewById(R.id.iv_background);

        // Get the dimensions of the View
        int targetW = iv.getWidth();
        int targetH = iv.getHeight();

        iv.setImageBitmap(decodeSampledBitmapFromFile(currentPhotoPath, targetW, targetH));
    }

    /**
     * Returns a sampled bitmap from the specified file, which is large enough to fill
     * the required width and height.
     * @param imageFilePath The file path to the bitmap to load in memory.
     * @param reqWidth The required width of the sampled bitmap.
     * @param reqHeight The required height of the sampled bitmap.
     * @return The sampled bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(
            String imageFilePath, int reqWidth, int reqHeight) {
        // Gets the dimensions of the bitmap.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With this flag set, decodeFile allocates no pixels. It only fills outWidth and
        // outHeight, which the sample-size calculation needs.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, bmOptions);

        // Decodes the digested file based on the calculated sample size.
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, reqWidth, reqHeight);
        // Must be reset, otherwise the second decode would also return no bitmap.
        bmOptions.inJustDecodeBounds = false;

        // Returns the sampled bitmap.
        return BitmapFactory.decodeFile(imageFilePath, bmOptions);
    }

    /**
     * The 'real' calculation of inSampleSize attribute for the BitmapFactory.Options class. Returns
     * an inSampleSize that is a power of 2 and keeps the sampled bitmap at least as large as the
     * requested height and width.
     * @param bmOptions The bitmap factory options instance.
     * @param reqWidth The required width of the sampled bitmap.
     * @param reqHeight The required height of the sampled bitmap.
     * @return The sample size.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options bmOptions, int reqWidth, int reqHeight) {
        // Copies the height and width attributes from the bitmap options parameter.
        final int bmHeight = bmOptions.outHeight;
        final int bmWidth = bmOptions.outWidth;
        // Stays 1 when the image already fits inside the requested size, or when the bounds decode
        // failed and the outWidth and outHeight values are -1.
        int digestInSampleSize = 1;  // Amount in which to digest the bitmap in memory.

        // Prepares and processes the image bitmap as needed.
        if (bmHeight > reqHeight || bmWidth > reqWidth) {
            // Example: for a 4000x3000 image and a requested size of 600x800, the halves are 2000
            // and 1500. At size 1, 1500 > 800 and 2000 > 600, so the size doubles to 2. At size 2,
            // 750 is not above 800, so the loop stops and the decoded image is 2000x1500.
            final int halfHeight = bmHeight / 2;
            final int halfWidth = bmWidth / 2;

            while (
                    // Calculates the largest inSampleSize value that is a power of 2
                    // and keeps both height and width larger than the requested height
                    // and width.
                       (halfHeight / digestInSampleSize) > reqHeight
                       && (halfWidth / digestInSampleSize) > reqWidth) {
                // Kept to powers of 2 because the decoder rounds other sample sizes down to one.
                digestInSampleSize *= 2;
            }
        }

        return digestInSampleSize;
    }

    /**
     * The resolveActivity check means the camera is launched only when an app can handle the
     * capture. This avoids an ActivityNotFoundException.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensures that there's a camera activity available to handle the Intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Creates a file where the photo should go.
            File photoFile = null;
            try {
                // Has a side effect: it also sets cameraPhotoPath, which onActivityResult later
                // moves into the cache file.
                photoFile = createImageFile();
            } catch (IOException ex) {
                AnalyticsHelper.trackException(
                        new StandardExceptionParser(this, null)
                                .getDescription(Thread.currentThread().getName(), ex),
                        this);
            }
            // Continues only if the location for the newly created File was determined
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
            }
        }
    }

    /**
     * The result comes back under ACTION_PICK_IMAGE, and its data URI points to the chosen image.
     */
    private void dispatchPickImageIntent() {
        String chooserTitle = this.getString(R.string.activity_photo_pick_image);

        // Creates and initializes the Intent used to pick an image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // Initializes and launches the intent chooser.
        startActivityForResult(Intent.createChooser(intent, chooserTitle), ACTION_PICK_IMAGE);
    }

    private void dispatchHomeIntent() {
        // Returns back to the Main Activity.
        Intent intent = new Intent(this, MainActivity.class);
        // Finishes every activity above an existing MainActivity in the task, including this one,
        // instead of stacking another MainActivity on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /*
     * Creates a date-stamped file in a storage location accessible by other applications,
     * and updates the camera photo path instance variable.
     */
    private File createImageFile() throws IOException {
        // Creates an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                getResources().getConfiguration().locale).format(new Date());
        // createTempFile adds a random part between this prefix and the suffix, so two photos
        // taken in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // If this directory is missing or not writable, createTempFile throws. The caller then
        // logs the error and does not start the camera.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Called on both exits that keep the choice: the action bar button and Up.
     */
    private void saveBackgroundImage() {
        String backgroundPhotoPath =
                FileHelper.getBackgroundPhotoPath(getApplicationContext());

        // Copies the current photo to the background photo path.
        FileHelper.copyFile(currentPhotoPath, backgroundPhotoPath);
    }

    private void useDefaultImage() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Stays visible until the receiver gets the broadcast for the cache file path.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        File file = new File(this.getCacheDir(), CURRENT_PHOTO_FILENAME);
        String cachedImagePath = file.getAbsolutePath();

        // Creates and configures a temporary ResourceCopyTask instance.
        @SuppressWarnings("unchecked")
        ResourceCopyTask copyResourceTask = new ResourceCopyTask();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ResourceCopyTask.Key.CONTEXT, this.getApplicationContext());
        map.put(ResourceCopyTask.Key.RESOURCE_ID, R.drawable.background_image);
        // Must be the cache file path, because the receiver compares the broadcast's
        // destination_path with it.
        map.put(ResourceCopyTask.Key.DESTINATION_PATH, cachedImagePath);
        // Returns at once, and the copy finishes in the background.
        copyResourceTask.execute(map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saves the selected image as the new background and returns to the Main Activity.
                saveBackgroundImage();
                dispatchHomeIntent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

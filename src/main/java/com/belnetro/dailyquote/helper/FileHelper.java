/*
 * File utilities over app storage: copying a raw resource to a path, copying and moving files by
 * path, naming a new image file in the app's external pictures directory, and deleting files. Copy
 * failures are returned as false rather than thrown, and copyResourceToFile also reports them to
 * analytics.
 */
package com.belnetro.dailyquote.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

	public static String getBackgroundPhotoPath(Context context) {
		File file = new File(context.getFilesDir(), Constants.BACKGROUND_PHOTO_FILENAME);

		// The default image is copied only on first use; the path is returned whether or not that
		// copy worked.
		if (!file.exists())
			copyResourceToFile(context, R.drawable.background_image, file.getAbsolutePath());

		return file.getAbsolutePath();
	}

	/**
	 * Returns false when the copy failed, so the file may be missing or cut short.
	 */
	public static boolean copyResourceToFile(Context context, int resourceId, String outFile) {
		try {
			FileOutputStream oStream = new FileOutputStream(outFile);
			InputStream iStream = context.getResources().openRawResource(resourceId);
			byte[] buffer = new byte[1024];
			int length = 0;

			try {
				// Reads up to 1024 bytes at a time until read returns no bytes; both streams are
				// closed in the finally block even if a read or write throws.
				while ((length = iStream.read(buffer)) > 0)
				{
					oStream.write(buffer, 0, length);
				}
			}
			finally
			{
				iStream.close();
				oStream.close();
			}
			return true;
		} catch (IOException ex) {
			String description = new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), ex);
			AnalyticsHelper.trackException(description, context);
			return false;
		}
	}

	/**
	 * Returns true only when the source was copied to the destination.
	 */
	public static boolean copyFile(String srcPath, String filePath) {
		// The same path, ignoring case, returns false before anything is deleted; otherwise
		// deleting dest below would delete the source.
		if (srcPath.equalsIgnoreCase(filePath))
			return false;

		File src = new File(srcPath),
			 dest = new File(filePath);
		if (dest.exists())
			dest.delete();

		if (src.exists()) {
			try (FileChannel inChannel = new FileInputStream(src).getChannel();
				 FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
				// Copies the whole source from position 0; both channels close when the try block
				// exits.
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				return true;
			} catch (IOException e) {
				// a failed copy returns false
			}
		}
		return false;
	}

	public static void moveFile(String filePath, String afterFilePath) {
		// The source is deleted only after it was copied.
		if (copyFile(filePath, afterFilePath)) {
			File file = new File(filePath);
			file.delete();
		}
	}

	public static File createImageFile(Context context) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", context.getResources().getConfiguration().locale).format(new Date());
		// The name is JPEG_ plus the local date and time to the second plus _.jpg, so two calls
		// within one second give the same path; no file is created here.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = new File(storageDir, imageFileName + ".jpg");

		Log.d(FileHelper.class.getSimpleName(), image.getAbsolutePath());
		return image;
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		file.delete();
	}
}

/*
 * Crops a bitmap to a rectangle off the UI thread, writes the crop as a JPEG to a given path, and
 * broadcasts that path. The caller passes one map keyed by the Key constants, and doInBackground
 * copies it into fields that onPostExecute later reads for the context and broadcast action. On an
 * exception the failure is reported to analytics and the caller's path is still returned and
 * broadcast, so the extra alone does not show whether the write succeeded.
 */
package com.belnetro.dailyquote.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.helper.AnalyticsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ScreenshotTask extends AsyncTask<HashMap<String, Object>, Void, String>
{
    private Context context;
    private Bitmap  bitmap;
    private Rect    rect;
    private String  broadcastAction;
    private String  outputPath;
    private View    view;

    @Override
    protected String doInBackground(HashMap<String, Object>... params)
    {
        HashMap<String, Object> map = params[0]; // only the first map is read.

        this.context   = (Context) map.get(Key.CONTEXT);
        this.bitmap    = (Bitmap) map.get(Key.BITMAP);
        this.rect      = (Rect) map.get(Key.RECT);
        this.broadcastAction = (String) map.get(Key.BROADCAST_ACTION);
        this.outputPath= (String) map.get(Key.OUTPUT_PATH);
        this.view      = (View) map.get(Key.VIEW);

        FileOutputStream out;
        BitmapRegionDecoder decoder;
        BitmapFactory.Options options = new BitmapFactory.Options();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded to PNG bytes because BitmapRegionDecoder reads an encoded
        // stream, not a Bitmap, and PNG keeps the pixels lossless before the crop.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
        byte[] bitmapdata   = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);

        try
        {
            decoder = BitmapRegionDecoder.newInstance(bais, false);
            // decodeRegion returns only the pixels inside rect, so the field now holds the cropped
            // image instead of the input.
            this.bitmap  = decoder.decodeRegion(rect, options);
            decoder.recycle();

            File outputFile = new File(this.outputPath);
            out = new FileOutputStream(outputFile);
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();

            // The absolute path replaces the caller's path only after the write succeeds, so a
            // relative input path is broadcast as absolute.
            this.outputPath = outputFile.getAbsolutePath();
        }
        catch(Exception e)
        {
            AnalyticsHelper.trackException(
                new StandardExceptionParser(this.context, null /* Optional */)
                    .getDescription(Thread.currentThread().getName(), e),
                this.context
            );
        }

        return this.outputPath;
    }

    @Override
    protected void onPostExecute(String outputPath)
    {
        Intent broadcastIntent = new Intent();
        // This flag lets receivers in apps that are in the stopped state also get the broadcast.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction(this.broadcastAction);
        broadcastIntent.putExtra(Key.OUTPUT_PATH, outputPath);

        this.context.sendBroadcast(broadcastIntent);

    }

    /**
     * Keys for the parameter map; OUTPUT_PATH also names the broadcast extra.
     */
    public class Key{
        public static final String CONTEXT            = "context";
        public static final String BITMAP             = "bitmap";
        public static final String RECT               = "rect";
        public static final String BROADCAST_ACTION   = "broadcast_action";
        public static final String OUTPUT_PATH        = "output_path";
        public static final String VIEW               = "view";
    }
}

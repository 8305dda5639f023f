/*
 * Copies an app resource to a file in the background, then announces the finished path by
 * broadcast. The caller passes one map holding the Context, resource id and destination path under
 * Key names; doInBackground keeps the Context in a field so onPostExecute, on the main thread, can
 * send the broadcast with the path as an extra.
 */
package com.belnetro.dailyquote.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.helper.FileHelper;

import java.util.HashMap;

public class ResourceCopyTask extends AsyncTask<HashMap<String, Object>, Void, String> {

    private Context context;

    //  Bundle Enums for Input Params and Result Params
    public class Key {

        public static final String CONTEXT = "context";

        public static final String RESOURCE_ID = "resource_id";

        public static final String DESTINATION_PATH = "destination_path";
    }

    @Override
    protected String doInBackground(HashMap<String, Object>... hashMaps) {
        //  Get HashMap Parameters
        HashMap<String, Object> params = hashMaps[0];

        context = (Context)params.get(Key.CONTEXT);
        // The value must be an Integer: any other type throws ClassCastException, and a missing
        // one throws NullPointerException when unboxed.
        int resourceId = (int)params.get(Key.RESOURCE_ID);
        String destinationPath = (String)params.get(Key.DESTINATION_PATH);

        //  Copy Resource to File
        FileHelper.copyResourceToFile(context, resourceId, destinationPath);

        return destinationPath;
    }

    @Override
    protected void onPostExecute(String destinationPath) {
        //  Send Broadcast Notification.
        Intent broadcastIntent = new Intent();
        // Lets the broadcast also reach receivers in packages that are stopped.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction(Constants.IntentFilter.BROADCAST_RESOURCE_COPY);
        broadcastIntent.putExtra(Key.DESTINATION_PATH, destinationPath);
        context.sendBroadcast(broadcastIntent);
    }

}

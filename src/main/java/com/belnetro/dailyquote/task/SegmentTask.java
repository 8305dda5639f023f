package com.belnetro.dailyquote.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.orm.SugarRecord;
import com.belnetro.dailyquote.model.Quote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SegmentTask extends AsyncTask<Bundle, Void, Bundle>
{
    private static final String TAG = SegmentTask.class.getSimpleName();

    @Override
    protected void onPostExecute(Bundle result) {
        // invoked on the UI thread after the background computation finishes.
    }

    @Override
    protected Bundle doInBackground(Bundle... bundles)
    {
        String sql = "SELECT * FROM Quote WHERE status = ? ORDER BY date_shown DESC";

        List<Quote> quotes = Quote.findWithQuery(Quote.class, sql, Integer.toString(Quote.Status.SHOWN.value));
        // Integer division: 10 quotes give size 2, so the status steps up at indexes 2, 4 and 6,
        // and the last segment keeps the remaining 4. Fewer than 4 give size 0, and all stay in
        // the first segment.
        int segmentSize = quotes.size()/4;

        int current     = Quote.Status.SEGMENT1.value;
        int nextSegment = segmentSize;

        ArrayList<Quote> quoteList = new ArrayList<>();

        for(int x = 0; x < quotes.size(); x++)
        {
            // Stepping stops at SEGMENT4, so any leftover quotes stay in it.
            if(segmentSize > 0 && x == nextSegment && current < Quote.Status.SEGMENT4.value)
            {
                nextSegment += segmentSize;
                current++;
            }

            Quote q      = quotes.get(x);
            q.status     = current;
            q.dateModified = new Date();
            quoteList.add(q);
        }


        // All updated quotes are saved in a single transaction.
        SugarRecord.saveInTx(quoteList);
        // Do a bulk insert that will handled by sugar
        Log.d(TAG, "Segmentation Complete");

        Bundle bundle = new Bundle();
        bundle.putBoolean(Key.RESULT, true);

        return bundle;
    }

    public class Key{
        public static final String RESULT = "result";
    }
}

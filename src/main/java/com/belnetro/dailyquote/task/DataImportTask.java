package com.belnetro.dailyquote.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.orm.SugarRecord;
import com.belnetro.dailyquote.model.Author;
import com.belnetro.dailyquote.model.Quote;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataImportTask extends AsyncTask<Bundle, Void, Bundle> {

    private String filePath;

    public Handler handler;
    public interface Handler {
        void importComplete();
    }

    //  Bundle Enums for Input Params and Result Params
    public class Key {
        public static final String FILE_PATH = "file_path";

        public static final String RESULT_COUNT = "result_count";
    }

    @Override
    protected Bundle doInBackground(Bundle... bundles) {
        //  Get Bundle Parameters
        Bundle inBundle = bundles[0];
        // FILE_PATH must be set, because a null path makes the File constructor throw.
        filePath = inBundle.getString(Key.FILE_PATH);

        //  Read file.
        String json;
        File file = new File(filePath);

        StringBuilder buffer = new StringBuilder();

        try (InputStream is = new BufferedInputStream(new FileInputStream(file));
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;

            // Lines are joined without separators, which JSON tolerates. After an IOException,
            // the text read so far is dropped, so the parse below fails instead of importing part
            // of the file.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            buffer.setLength(0);
        }

        json = buffer.toString();

        //  Build Authors and Quotes, then save them.
        ArrayList<Quote> quotes = new ArrayList<>();
        ArrayList<Author> authors = new ArrayList<>();

        try {
            // Getting Array of Quotes
            JSONArray quotesArray = new JSONArray(json);

            // looping through All Quotes
            for(int i = 0; i < quotesArray.length(); i++){
                //  Get Quote JSON Object
                JSONObject quoteObject = quotesArray.getJSONObject(i);

                //  Quote Parameters
                int id = quoteObject.getInt("id");
                int rev = quoteObject.getInt("rev");
                String quoteText = quoteObject.getString("quote");

                //  Author Parameters
                int authorId = quoteObject.getInt("author_id");
                String authorDisplayName = quoteObject.getString("author_displayname");
                String authorTitle = quoteObject.getString("author_title");
                String authorFirstName = quoteObject.getString("author_firstname");
                String authorMiddleName = quoteObject.getString("author_middle");
                String authorLastName = quoteObject.getString("author_lastname");
                String authorUrlString = quoteObject.getString("author_url");

                //  Create Author
                Author author = new Author(authorId, rev, authorDisplayName, authorTitle, authorFirstName, authorMiddleName, authorLastName, authorUrlString);

                //  Create Quote
                Quote quote = new Quote(id, rev, quoteText, author);
                // NEW_QUOTE ranks highest, so imported quotes are picked before any older ones.
                quote.status = Quote.Status.NEW_QUOTE.value;
                quote.dateAdded = new Date();

                authors.add(author);
                quotes.add(quote);
            }

            // Authors are saved first, so each quote's author already has a row id when the quote
            // is stored.
            SugarRecord.saveInTx(authors);
            SugarRecord.saveInTx(quotes);

        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            // Nothing was saved, so none is counted.
            quotes.clear();
        }

        //  Pass count as Result
        Bundle outBundle = new Bundle();
        outBundle.putInt(Key.RESULT_COUNT, quotes.size());

        return outBundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        // An import that saved nothing keeps the source file and does not tell the handler it
        // completed.
        if (result.getInt(Key.RESULT_COUNT) == 0)
            return;

        //  Delete file at filePath.
        File file = new File(filePath);
        // Runs on the main thread and deletes the source file once the import succeeded.
        // handler must be set before execute().
        file.delete();

        //  Send Result to Handler.
        handler.importComplete();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

}

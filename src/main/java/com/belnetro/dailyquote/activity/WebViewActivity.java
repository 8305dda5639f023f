/*
 * Shows an author's web page inside the app: the launching intent supplies the display name, used
 * as the action-bar title, and the address to load. A WebViewClient shows a progress bar while
 * each page loads, and the action bar's up button returns to the main screen.
 */
package com.belnetro.dailyquote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;

public class WebViewActivity extends Activity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        Bundle extras = getIntent().getExtras();
        String authorDisplayname = extras.getString(Constants.Bundle.Key.Author.displayname);
        String authorUrlString = extras.getString(Constants.Bundle.Key.Author.urlString);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(authorDisplayname);
        actionBar.setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);

        webView.loadUrl(authorUrlString);

        // Once a client is set, links followed in the page load in this same web view, and each
        // such load shows and then hides the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shows the progress bar while the page loads.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the Main Activity.
                Intent intent = new Intent(this, MainActivity.class);
                // If a main activity is already in the task, CLEAR_TOP finishes every activity
                // above it, this one included, so up navigation does not pile new screens onto the
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

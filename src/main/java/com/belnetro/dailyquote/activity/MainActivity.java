package com.belnetro.dailyquote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.tjeannin.apprate.AppRate;
import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.helper.AlarmHelper;
import com.belnetro.dailyquote.helper.AnalyticsHelper;
import com.belnetro.dailyquote.helper.DataHelper;
import com.belnetro.dailyquote.helper.FavoritesHelper;
import com.belnetro.dailyquote.helper.FileHelper;
import com.belnetro.dailyquote.helper.NotificationHelper;
import com.belnetro.dailyquote.helper.ProductHelper;
import com.belnetro.dailyquote.helper.QuoteHelper;
import com.belnetro.dailyquote.helper.StringHelper;
import com.belnetro.dailyquote.iab.IabHelper;
import com.belnetro.dailyquote.iab.IabResult;
import com.belnetro.dailyquote.iab.Inventory;
import com.belnetro.dailyquote.iab.Purchase;
import com.belnetro.dailyquote.model.Author;
import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.model.Quote;
import com.belnetro.dailyquote.receiver.BootReceiver;
import com.belnetro.dailyquote.task.ScreenshotTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MainActivity
        extends Activity
{
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String CHANNEL_ID = "miscellaneous";
    private Quote quote;
    private Button authorBtn;
    private ImageButton shareBtn, favoriteBtn;
    private String tempScreenshotPath;
    private String pendingSharePath, pendingFavoritePath;
    private DataHelper dataHelper;
    private BroadcastReceiver favoriteReceiver, shareReceiver, importReceiver;
    private AdView adView;
    
    // IAB Helper
    private IabHelper iabHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private IabHelper.QueryInventoryFinishedListener inventoryListener;
    
    
    // TEST
    private void debug()
    {
        List<Quote> quotes = Quote.listAll(Quote.class);
        android.util.Log.d(TAG, "quote count= " + Integer.toString(quotes.size()));
    }
    private void configureUI()
    {
        // set the date as the action bar title
        ActionBar actionBar = getActionBar();
        // Full weekday name, full month name and day of month without a leading zero, in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d");
        String date = sdf.format(new Date());
        actionBar.setTitle(date);
        
        // this view holds the background photo for main activity
        ImageView backgroundImageView = findViewById(R.id.iv_background);
        
        // instantiate a bitmap from the path
        String path = FileHelper.getBackgroundPhotoPath(getApplicationContext());
        // decodeFile returns null when the path cannot be decoded, and setImageBitmap(null) then
        // shows no background.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        
        // set the bitmap
        backgroundImageView.setImageBitmap(bitmap);
        
        // this view holds text for quote
        TextView quoteTextView = findViewById(R.id.tv_quote);
        
        // apply formatting to quote
        String fQuote = StringHelper.formatQuoteText(quote);
        
        // set the text
        quoteTextView.setText(fQuote);
        
        authorBtn = findViewById(R.id.btn_author);
        
        // apply formatting to author display name
        String fAuthor = StringHelper.formatAuthorName(quote);
        
        // set the text
        authorBtn.setText(fAuthor);
        
        authorBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dispatchWebViewIntent(quote.author);
            }
        });
        
        
        
        favoriteBtn = findViewById(R.id.fab_favorite);
        
        favoriteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Buttons stay disabled until the matching screenshot broadcast arrives, so a
                // second capture cannot start while one is running.
                disableButtonUI();
                takeScreenshotForFavorite();
            }
        });
        boolean haveFavorite = FavoritesHelper.haveFavoriteForQuote(quote);
        // The button is hidden for a quote that is already a favorite, and shown again for a new
        // quote. addToFavorites hides it (GONE) after a new save.
        if(haveFavorite)
        {
            // hide favorites button if we have already made this a favorite
            favoriteBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            favoriteBtn.setVisibility(View.VISIBLE);
        }
        
        
        
        shareBtn = findViewById(R.id.fab_share);
        
        shareBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                disableButtonUI();
                takeScreenshotForSharing();
            }
        });
    }
    private void enableButtonUI()
    {
        authorBtn.setEnabled(true);
        shareBtn.setEnabled(true);
        favoriteBtn.setEnabled(true);
    }
    private void disableButtonUI()
    {
        authorBtn.setEnabled(false);
        shareBtn.setEnabled(false);
        favoriteBtn.setEnabled(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // reference the Ad View
        adView = findViewById(R.id.adView);
        
        // Check flag
        boolean completedFirstImport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.SharedPreferences.Key.QOTD.completedFirstImport, false);
        
        // Until the first import has finished, configureUI is not called here. importDidFinish
        // calls it when the didImportData broadcast arrives, so quote stays null until then.
        if(completedFirstImport)
        {
            quote = QuoteHelper.quoteOfTheDay(this);
            configureUI();
        }
        else
        {
            importQuoteData();
        }
        
        // make sure we have alarms set
        AlarmHelper.configureAlarms(this);
        
        // Setup IAB Helper
        configureIAB();
        
        // Remove ads, or make a request for a new ad
        if(ProductHelper.purchasedProductRemoveAds(this))
        {
            if(adView != null)
            {
                adView.removeAllViews();
            }
        }
        else
        {
            // Request an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        
        // Boot Receiver
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = this.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes. This
        // runs on every onCreate.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        
        // App Rate
        configureAppRate();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // Broadcast Receivers
        registerBroadcastReceivers();
        
        // Analytics
        AnalyticsHelper.trackScreen(TAG, this);
        
        // Notification Channel: Android Oreo only
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        
        unregisterBroadcastReceivers();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Clear Notification
        NotificationHelper.clearNotification(this);
        
        // This runs after onCreate too, so on a normal launch configureUI runs twice. On resume it
        // picks up a new quote of the day and date title if the day changed while paused.
        configureQuote();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // The import receiver stays registered while the activity is stopped, so an import that
        // finishes meanwhile still shows the quote.
        if(importReceiver != null)
        {
            unregisterReceiver(importReceiver);
        }
        importReceiver = null;
        
        // destroy billing helper
        if(iabHelper.billingAvailable())
        {
            if(iabHelper != null)
            {
                iabHelper.dispose();
            }
        }
        iabHelper = null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the options menu
        android.util.Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        
        // check if we have purchased the In-App Product
        // then remove the button for removing ads
        boolean productPurchased = ProductHelper.purchasedProductRemoveAds(this);
        // The remove-ads item is shown only when the product is not yet owned and billing is
        // available.
        if(productPurchased)
        {
            menu.removeItem(R.id.action_remove_ads);
        }
        else if(!iabHelper.billingAvailable())
        {
            menu.removeItem(R.id.action_remove_ads);
        }
        
        // hide options until database is imported
        boolean completedFirstImport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.SharedPreferences.Key.QOTD.completedFirstImport, false);
        // Every menu item stays hidden until the import flag is set. importDidFinish calls
        // invalidateOptionsMenu to rebuild the menu.
        if(!completedFirstImport)
        {
            menu.clear();
        }
        
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle clicks on action bar items
        switch(item.getItemId())
        {
            case R.id.action_favorites:
            {
                dispatchFavoritesIntent();
                return true;
            }
            case R.id.action_photo:
            {
                dispatchPhotoIntent();
                return true;
            }
            case R.id.action_alarm_settings:
            {
                dispatchAlarmSettingsIntent();
                return true;
            }
            case R.id.action_email_developer:
            {
                dispatchEmailIntent();
                return true;
            }
            case R.id.action_speak_up:
            {
                dispatchSpeakUpIntent();
                return true;
            }
            case R.id.action_remove_ads:
            {
                // launch the In-App Purchase dialog
                launchInAppPurchase();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // pass the activity result back to the IAB Helper
        if(requestCode == 1000)
        {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        
        // remove cached screenshot
        if(requestCode == Constants.Activity.REQUEST_CODE_SHARE && tempScreenshotPath != null)
        {
            File tempImage = new File(tempScreenshotPath);
            tempImage.delete();
        }
    }
    private void registerBroadcastReceivers()
    {
        final IntentFilter filter = new IntentFilter(Constants.IntentFilter.BROADCAST_SCREENSHOT_FAVORITE);
        favoriteReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // only accept the screenshot this activity asked for
                String screenshotPath = intent.getStringExtra(ScreenshotTask.Key.OUTPUT_PATH);
                // Only the path stored in pendingFavoritePath when the capture was started is
                // accepted; any other or missing output_path is ignored. Clearing the field
                // afterwards makes a repeated broadcast for the same file a no-op, so the favorite
                // is saved once.
                if(screenshotPath == null || !screenshotPath.equals(pendingFavoritePath))
                {
                    return;
                }
                pendingFavoritePath = null;
                // enable ui buttons
                enableButtonUI();
                ProgressBar progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                addToFavorites(quote, screenshotPath);
            }
        };
        registerReceiver(favoriteReceiver, filter);
        
        final IntentFilter filter2 = new IntentFilter(Constants.IntentFilter.BROADCAST_SCREENSHOT_SHARE);
        shareReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // only accept the screenshot this activity asked for
                String screenshotPath = intent.getStringExtra(ScreenshotTask.Key.OUTPUT_PATH);
                // Same rule as the favorite receiver: only the path stored in pendingSharePath is
                // accepted. Clearing it afterwards keeps a duplicate broadcast from opening a
                // second share chooser.
                if(screenshotPath == null || !screenshotPath.equals(pendingSharePath))
                {
                    return;
                }
                pendingSharePath = null;
                // enable ui buttons
                enableButtonUI();
                ProgressBar progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.INVISIBLE);
                dispatchShareIntent(screenshotPath);
            }
        };
        registerReceiver(shareReceiver, filter2);
    }
    private void unregisterBroadcastReceivers()
    {
        // Each receiver is null-checked and then nulled. favorite and share exist only after
        // onStart; the import receiver is left to onDestroy. Unregistering a receiver twice throws
        // IllegalArgumentException.
        if(favoriteReceiver != null)
        {
            unregisterReceiver(favoriteReceiver);
        }
        favoriteReceiver = null;
        
        if(shareReceiver != null)
        {
            unregisterReceiver(shareReceiver);
        }
        shareReceiver = null;
    }
    private void dispatchWebViewIntent(Author author)
    {
        // set up an intent with extras
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString(Constants.Bundle.Key.Author.displayname, author.displayName);
        extras.putString(Constants.Bundle.Key.Author.urlString, author.urlString);
        intent.putExtras(extras);
        // start the intent
        startActivity(intent);
    }
    private void dispatchFavoritesIntent()
    {
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivity(intent);
    }
    private void dispatchPhotoIntent()
    {
        Intent intent = new Intent(this, PhotoActivity.class);
        startActivity(intent);
    }
    private void dispatchShareIntent(String path)
    {
        android.util.Log.d(TAG, "screenshotPath= " + path);
        File imageFile = new File(path);
        // Remembered so onActivityResult can delete the file when the chooser returns with request
        // code REQUEST_CODE_SHARE.
        tempScreenshotPath = path;
        
        // FileProvider.getUriForFile throws IllegalArgumentException if the file lies outside the
        // paths configured for this authority.
        Uri imageUri = FileProvider.getUriForFile(this, "com.belnetro.fileprovider", imageFile);
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/jpeg");
        
        Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.intent_share));
        
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        for(ResolveInfo activity : intentActivities)
        {
            grantUriPermission(activity.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(chooserIntent, Constants.Activity.REQUEST_CODE_SHARE);
    }
    private void dispatchSpeakUpIntent()
    {
        // Below Android P this menu action does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Intent intent = new Intent(this, SpeakUpViewPagerActivity.class);
            startActivity(intent);
        }
    }
    private void dispatchEmailIntent()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] addresses = {getString(R.string.email_developer_address)};
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_developer_subject));
        
        // The divider and prompt come first, so the user's text goes above the device details
        // appended below.
        String message = "\n________________________________\nPlease type your feedback above the line.\n\n";
        
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        String versionName = "";
        String versionCode = "";
        String app = "";
        
        try
        {
            info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = Integer.toString(info.versionCode);
            // Joins the version name and code, e.g. "2.1" and 15 give "2.1.15". If the lookup
            // fails, app stays empty and the footer reads "v, API: ...".
            app = versionName + "." + versionCode;
        }
        catch(Exception e)
        {
            StandardExceptionParser parser = new StandardExceptionParser(this, null);
            String description = parser.getDescription(Thread.currentThread().getName(), e);
            AnalyticsHelper.trackException(description, this);
            app = "";
        }
        message = message + getString(R.string.app_name) + " v" + app + ", " + "API: " + Integer.toString(android.os.Build.VERSION.SDK_INT) + "\nDevice: " + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT;
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.intent_email)));
    }
    private void dispatchAlarmSettingsIntent()
    {
        Intent intent = new Intent(this, AlarmSettingsActivity.class);
        startActivity(intent);
    }
    private void addToFavorites(Quote quote, String imagePath)
    {
        // instantiate the FavoriteQuote
        FavoriteQuote favQuote = new FavoriteQuote(quote, imagePath);
        // save the favorite
        favQuote.save();
        
        // fade out favorites button
        View fabFavorite = findViewById(R.id.fab_favorite);
        Animation fadeoutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fabFavorite.startAnimation(fadeoutAnimation);
        // The fade-out animation still plays on the view after it is set to GONE, and the button
        // no longer takes up space.
        fabFavorite.setVisibility(View.GONE);
        // show a toast to indicate the fav was saved
        Toast toast = Toast.makeText(this, getString(R.string.activity_main_toast_favorite), Toast.LENGTH_SHORT);
        toast.show();
    }
    private void takeScreenshotForSharing()
    {
        // view that the bitmap will be drawn to
        RelativeLayout layoutHolder = findViewById(R.id.layout_main);
        
        // frame which the bitmap will crop from
        LinearLayout frame = findViewById(R.id.layout_quote);
        
        // enable drawing cache. call this method only after the view is drawn
        layoutHolder.setDrawingCacheEnabled(true);
        
        // The author text is made white and the progress bar hidden just before getDrawingCache,
        // so the shared image shows a white author name and no spinner. Both are restored right
        // after the capture.
        Button button = findViewById(R.id.btn_author);
        button.setTextColor(getResources().getColor(R.color.white));
        
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        
        // get the bitmap
        Bitmap bitmap = layoutHolder.getDrawingCache();
        
        button.setTextColor(getResources().getColor(R.color.accent));
        progressBar.setVisibility(View.VISIBLE);
        
        // rectangle which will make up the cropped image
        Rect rect = new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
        
        // key/value pairs that will be passed as the parameters for the AsyncTask
        HashMap<String, Object> taskParameters = new HashMap<>();
        taskParameters.put(ScreenshotTask.Key.CONTEXT, MainActivity.this);
        taskParameters.put(ScreenshotTask.Key.BITMAP, bitmap);
        taskParameters.put(ScreenshotTask.Key.RECT, rect);
        taskParameters.put(ScreenshotTask.Key.BROADCAST_ACTION, Constants.IntentFilter.BROADCAST_SCREENSHOT_SHARE);
        File outputImage = null;
        try
        {
            outputImage = FileHelper.createImageFile(this);
            // The expected path is stored before the task starts, so even a fast broadcast finds
            // it set. If createImageFile throws, no task starts and the buttons come back.
            pendingSharePath = outputImage.getPath();
            taskParameters.put(ScreenshotTask.Key.OUTPUT_PATH, outputImage.getPath());
        }
        catch(IOException e)
        {
            StandardExceptionParser parser = new StandardExceptionParser(this, null);
            String description = parser.getDescription(Thread.currentThread().getName(), e);
            AnalyticsHelper.trackException(description, MainActivity.this);
            enableButtonUI();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        
        // instantiate a ScreenshotTask. set it to use the parameter list
        ScreenshotTask screenshotTask = new ScreenshotTask();
        // execute the screenshot task. all work is done in the background thread
        screenshotTask.execute(taskParameters);
    }
    private void takeScreenshotForFavorite()
    {
        // view that the bitmap will be drawn to
        RelativeLayout layoutHolder = findViewById(R.id.layout_main);
        
        // frame which the bitmap will crop from
        LinearLayout frame = findViewById(R.id.layout_quote);
        
        // enable drawing cache. call this method only after the view is drawn
        layoutHolder.setDrawingCacheEnabled(true);
        
        // The quote frame is hidden only while the cache is read, so the stored favorite image
        // holds the background photo without the quote text. It is made visible again right after.
        frame.setVisibility(View.INVISIBLE);
        
        // get the bitmap
        Bitmap bitmap = layoutHolder.getDrawingCache();
        
        frame.setVisibility(View.VISIBLE);
        
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        
        // rectangle which will make up the cropped image
        Rect rect = new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
        
        HashMap<String, Object> taskParameters = new HashMap<>();
        taskParameters.put(ScreenshotTask.Key.CONTEXT, MainActivity.this);
        taskParameters.put(ScreenshotTask.Key.BITMAP, bitmap);
        taskParameters.put(ScreenshotTask.Key.RECT, rect);
        taskParameters.put(ScreenshotTask.Key.BROADCAST_ACTION, Constants.IntentFilter.BROADCAST_SCREENSHOT_FAVORITE);
        String name = UUID.randomUUID().toString() + ".jpg";
        File file = new File(getDir(Constants.Directory.FAVORITES, Context.MODE_PRIVATE), name);
        // The receiver compares against this exact string, so the same absolute path must go into
        // output_path. The random UUID name gives each favorite its own file in the private
        // favorite_background directory.
        pendingFavoritePath = file.getAbsolutePath();
        taskParameters.put(ScreenshotTask.Key.OUTPUT_PATH, file.getAbsolutePath());
        
        // instantiate a ScreenshotTask. set it to use the parameter list
        ScreenshotTask screenshotTask = new ScreenshotTask();
        // execute the screenshot task. all work is done in the background thread
        screenshotTask.execute(taskParameters);
    }
    private void launchInAppPurchase()
    {
        iabHelper.launchPurchaseFlow(this, "com.belnetro.dailyquote.remove_ad", 1000, purchaseFinishedListener, "");
    }
    private void configureIAB()
    {
        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        inventoryListener = new IabHelper.QueryInventoryFinishedListener()
        {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                // the helper has been disposed
                if(iabHelper == null)
                {
                    return;
                }
                if(result.isFailure())
                {
                    return;
                }
                // query the inventory. check if remove_ad has been purchased
                boolean purchasedRemoveAd = inventory.getPurchase("com.belnetro.dailyquote.remove_ad") != null;
                // if we find we have purchased the product then hide the add unit
                if(purchasedRemoveAd)
                {
                    removeAds();
                }
            }
        };
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                if(result.isFailure())
                {
                    // the purchase failed
                    android.util.Log.d(TAG, "Error purchasing: " + result);
                    AnalyticsHelper.trackException(result.toString(), getApplicationContext());
                    return;
                }
                else
                {
                    String sku = purchase.getSku();
                    // Only the remove_ad product unlocks ad removal. Any other SKU is left as it
                    // is.
                    if(sku.equals("com.belnetro.dailyquote.remove_ad"))
                    {
                        // notify the user they have purchased the remove ad in-app product
                        removeAds();
                    }
                }
            }
        };
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if(result.isSuccess())
                {
                    android.util.Log.d(TAG, "In-app Billing Setup" + result);
                    // query inventory only if the setup is successful
                    iabHelper.queryInventoryAsync(inventoryListener);
                }
                else
                {
                    // handle failure
                    android.util.Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    AnalyticsHelper.trackException(result.toString(), getApplicationContext());
                }
            }
        });
    }
    private void removeAds()
    {
        // Both the inventory query and the purchase listener call this method. The purchased flag
        // makes providing the product, hiding ads and showing the toast happen only once.
        if(!ProductHelper.purchasedProductRemoveAds(this))
        {
            //.. provide the product
            ProductHelper.provideProductRemoveAds(this);
            
            // hide the add unit
            if(adView != null)
            {
                adView.removeAllViews();
            }
            
            // hide the button for removing ads
            invalidateOptionsMenu();
            
            // notify client
            Toast toast = Toast.makeText(this, getString(R.string.toast_ads_removed), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    private void configureAppRate()
    {
        // Configure our dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_rate_title))
                .setMessage(getString(R.string.app_rate_message))
                .setPositiveButton(getString(R.string.app_rate_positive), null)
                .setNegativeButton(getString(R.string.app_rate_negative), null)
                .setNeutralButton(getString(R.string.app_rate_neutral), null);
        
        // The rating dialog is offered only after at least 14 launches and 14 days.
        AppRate appRate = new AppRate(this).setCustomDialog(builder)
                .setMinLaunchesUntilPrompt(Constants.AppRate.MIN_LAUNCHES_UNTIL_PROMPT)
                .setMinDaysUntilPrompt(Constants.AppRate.MIN_DAYS_UNTIL_PROMPT);
        
        appRate.init();
    }
    private void importQuoteData()
    {
        // hide views
        View quoteLayout = findViewById(R.id.layout_quote);
        quoteLayout.setVisibility(View.INVISIBLE);
        View fabLayout = findViewById(R.id.layout_fab);
        fabLayout.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        
        // Register the receiver
        final IntentFilter filter = new IntentFilter(Constants.IntentFilter.BROADCAST_DATA_IMPORT_FINISHED);
        // Registered here rather than in onStart, because only a first launch waits for an import.
        // onDestroy removes it.
        importReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                importDidFinish(context);
            }
        };
        registerReceiver(importReceiver, filter);
        
        // Import
        dataHelper = new DataHelper();
        dataHelper.importData(MainActivity.this);
    }
    private void configureQuote()
    {
        // Check flag
        boolean completedFirstImport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.SharedPreferences.Key.QOTD.completedFirstImport, false);
        
        if(completedFirstImport)
        {
            // Configure data
            quote = QuoteHelper.quoteOfTheDay(this);
            configureUI();
        }
    }
    private void importDidFinish(Context context)
    {
        // The receiver's context is used to pick the quote of the day now that the imported data
        // is available.
        quote = QuoteHelper.quoteOfTheDay(context);
        configureUI();
        // show views
        View quoteLayout = findViewById(R.id.layout_quote);
        quoteLayout.setVisibility(View.VISIBLE);
        View fabLayout = findViewById(R.id.layout_fab);
        fabLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        
        // Rebuilds the menu, which was cleared while the import flag was false.
        invalidateOptionsMenu();
    }
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel()
    {
        // Create the NotificationChannel
        String name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists only updates its name and description, so this
        // call on every onStart keeps the importance and other settings the user changed. The id
        // comes from the notification_channel_id string resource.
        notificationManager.createNotificationChannel(channel);
    }
}

/*
 * Base activity that, on creation, takes the shared DictionaryModel and its database and builds an
 * AdManager for the general ad area. Pause, resume and destroy forward to ActivityTracker and the
 * AdManager, so those callbacks depend on onCreate having run first. Menu selections go to
 * MainMenu before the framework. hookWebView intercepts custom link schemes in a WebView, and
 * subclasses supply getWebView and updateReviewPromptSite.
 */
package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.Database;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    private DictionaryModel rootModel;
    private Database database;
    protected AdManager adManager;

    protected Database getDatabase() {
        return database;
    }

    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets first pick of every item, and a true result consumes the selection so the
        // framework never sees it.
        if (MainMenu.handle(this, item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
        // The tracker and ads are paused after the framework, while onResume below resumes them
        // before calling super.
        adManager.onPause();
    }

    @Override
    protected void onResume() {
        ActivityTracker.resumed(this);
        adManager.onResume();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootModel = DictionaryModel.instance(this);
        database = rootModel.getDatabase();

        adManager = new AdManager(this, AdArea.GENERAL);
    }

    @Override
    public void onDestroy() {
        adManager.dispose();
        super.onDestroy();
    }

    protected void updateReviewPromptSite() {
        // Do nothing by default.
    }

    protected void hookWebView(WebView webView) {
        // Returning true from this client consumes the link so the WebView does not navigate.
        // Returning false lets the WebView load the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("say://")) {
                    return true;
                }
                if (url.startsWith("menu://") && getWebView() != null) {
                    BaseActivity.this.openContextMenu(getWebView());
                    return true;
                }
                if (url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if (url.equals("apprater://like")) {
                        new AppRater(BaseActivity.this).showPositiveFeedbackDialog();
                    }
                    else if (url.equals("apprater://dislike")) {
                        new AppRater(BaseActivity.this).showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                    return true;
                }
                return false;
            }
        });
    }

    protected WebView getWebView() {
        return null;
    }

    protected Preferences getPreferences() {
        // Builds a fresh Preferences wrapper on each call rather than caching one.
        return new Preferences(this.getBaseContext());
    }
}

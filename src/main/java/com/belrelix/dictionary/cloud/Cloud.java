/*
 * Tracks the store subscription and the signed-in account, unlocks the full database from them,
 * and syncs user words with a server by HTTP POSTs of URL-encoded lines. State changes are
 * announced as CloudStateChanged events on the default EventBus. A sync collects outgoing words on
 * the main thread and posts them from a background thread. It then applies the answer and reports
 * to the host back on the main thread, with syncInProgress stopping overlaps. The last server
 * version and sync time live in the default shared preferences and are cleared on logout.
 */
package com.belrelix.dictionary.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.signin.AccountSignIn;
import com.belrelix.store.PlayBilling;
import com.belrelix.util.RelativeDate;
import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's cloud account, subscription and sync of user words with the cloud server, and
 * improvement suggestions sent to it.
 *
 * The subscription is what the app store reports for the device's store account. With an account
 * signed in it is the account's (server) subscription, which lets the account sync; without one
 * it is active on this device only.
 */
public class Cloud {

    private static final String TAG = "Cloud";

    /** Preference holding the cloud server's base address (a debug setting). */
    public static final String SERVER_URL_KEY = "cloud_server_url";
    /**
     * Highest server version received, sent as since= on the next sync; 0 when never synced.
     */
    private static final String SERVER_VERSION_KEY = "cloud_server_version";
    /**
     * Wall-clock milliseconds of the last successful sync; 0 means none.
     */
    private static final String LAST_SYNC_TIME_KEY = "cloud_last_sync_time";
    /**
     * Credits added for each purchase that PlayBilling.purchase reports as made.
     */
    private static final int TRANSLATION_CREDITS_PER_PURCHASE = 10000;

    private final Context context;
    private final ICloudHost host;
    private final ICloudAwareDatabase database;
    private final SharedPreferences preferences;
    /**
     * Used to defer the first billing query and to bring sync results back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * False until the first refreshPlayBillingState; until then isUpdateInProgress reports true.
     */
    private boolean subscriptionStateKnown;
    /**
     * Milliseconds since the epoch when the subscription ends. getSubscriptionExpirationDate
     * treats 0 as none.
     */
    private long subscriptionExpiryTime;
    /**
     * Set in startSync and cleared in finishSync, both on the main thread; the background thread
     * never touches it.
     */
    private boolean syncInProgress;

    public Cloud(Context context, ICloudHost host, ICloudAwareDatabase database) {
        this.context = context;
        this.host = host;
        this.database = database;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Like a billing client's connection, the store answers once the app is running, not
        // while the database that builds this is still being built.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshPlayBillingState();
            }
        });
    }

    /**
     * Asks the app store for the subscription. Once known, the full database is unlocked only
     * while a subscription is active.
     */
    public void refreshPlayBillingState() {
        long expiryTime = PlayBilling.querySubscriptionExpiryTime();
        // The first query always counts as a change, so listeners hear once the state becomes
        // known.
        boolean changed = !subscriptionStateKnown || expiryTime != subscriptionExpiryTime;
        subscriptionStateKnown = true;
        subscriptionExpiryTime = expiryTime;
        // The unlock is reapplied after every query, changed or not.
        database.setFullDatabaseUnlocked(isSubscriptionActive());
        if (changed) {
            EventBus.getDefault().post(new CloudStateChanged());
        }
    }

    public boolean isSubscriptionIapPurchasedWithCurrentAccount() {
        // Checked against the current time on each call, so it turns false once the expiry passes,
        // without any new event.
        return subscriptionExpiryTime > System.currentTimeMillis();
    }

    public boolean isServerSubscriptionActive() {
        return isLoggedIn() && isSubscriptionIapPurchasedWithCurrentAccount();
    }

    /**
     * Login state makes this and the server check exclusive; together they equal the raw purchase
     * check.
     */
    public boolean isLocalOnlySubscriptionActive() {
        return !isLoggedIn() && isSubscriptionIapPurchasedWithCurrentAccount();
    }

    public boolean isSubscriptionActive() {
        return isServerSubscriptionActive() || isLocalOnlySubscriptionActive();
    }

    /** The account's subscription expiry (past when expired), or null with no account or none. */
    public Date getSubscriptionExpirationDate() {
        // Without a login no date is given, even while a local purchase is active.
        if (!isLoggedIn() || subscriptionExpiryTime == 0) {
            return null;
        }
        return new Date(subscriptionExpiryTime);
    }

    /** True while the subscription state is not yet known or a sync runs. */
    public boolean isUpdateInProgress() {
        return !subscriptionStateKnown || syncInProgress;
    }

    public boolean isLoggedIn() {
        return getEmail() != null;
    }

    public String getEmail() {
        return AccountSignIn.getSignedInEmail(context);
    }

    /** Signs the account out and forgets what was synced with it. */
    public void logout() {
        AccountSignIn.signOut(context);
        database.clearSyncState();
        // commit writes synchronously, so the cleared values are stored before listeners react.
        // The next account's first sync then asks since=0.
        preferences.edit().remove(SERVER_VERSION_KEY).remove(LAST_SYNC_TIME_KEY).commit();
        EventBus.getDefault().post(new CloudStateChanged());
    }

    public String getLastSyncSummary() {
        long lastSyncTime = preferences.getLong(LAST_SYNC_TIME_KEY, 0);
        if (lastSyncTime == 0) {
            return "(none)";
        }
        return RelativeDate.getRelativeDate(new Date(lastSyncTime), context);
    }

    public void purchaseTranslationCredits(Activity activity, int requestCode, String productId) {
        // Credits are added only when purchase returns true.
        if (PlayBilling.purchase(activity, requestCode, productId)) {
            database.increaseTranslationCredits(TRANSLATION_CREDITS_PER_PURCHASE);
        }
    }

    /**
     * Sends the user's changed words to the server and saves what changed there since the last
     * sync. Runs the request in the background; the host hears the start and the result on the
     * main thread. Call on the main thread.
     */
    public void startSync(String from) {
        // A call during a running sync returns without telling the host. A refused sync gets
        // syncStarted and then syncFinished at once.
        if (syncInProgress) {
            return;
        }
        host.syncStarted(from);
        if (!isLoggedIn()) {
            host.syncFinished(CloudSyncResult.AUTH_REQUIRED);
            return;
        }
        // Login is checked first, so a logged-out user with a local purchase gets AUTH_REQUIRED.
        if (!isServerSubscriptionActive()) {
            host.syncFinished(CloudSyncResult.SUBSCRIPTION_REQUIRED);
            return;
        }
        syncInProgress = true;
        EventBus.getDefault().post(new CloudStateChanged());

        // Read on the calling thread before the worker starts. The body is "since=<version>"
        // followed by one encoded line per article.
        final Collection<? extends TranslationArticle> outgoing = database.fetchOutgoingArticles();
        final StringBuilder request = new StringBuilder("since=").append(preferences.getInt(SERVER_VERSION_KEY, 0));
        for (TranslationArticle article : outgoing) {
            ArticleMetadata metadata = article.getMetadata();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("cvid", "" + metadata.getClientVersionId());
            fields.put("time", "" + metadata.getUpdateTime());
            fields.put("src", article.getDirection().getSrc().getShortName());
            fields.put("dst", article.getDirection().getDst().getShortName());
            fields.put("word", article.getWord());
            fields.put("data", TranslationUtil.getParsableText(article));
            request.append('\n').append(encode(fields));
        }
        // Kept so that a sync which only uploads still reports an update.
        final boolean sentWords = !outgoing.isEmpty();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                CloudSyncResult failure = null;
                try {
                    response = post("sync", request.toString());
                } catch (CloudApiFailure e) {
                    Log.w(TAG, "Sync failed", e);
                    failure = e.getResult();
                }
                final String answer = response;
                final CloudSyncResult result = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed post skips applying. Otherwise the answer is parsed and saved
                        // here on the main thread, and finishSync runs in either case.
                        finishSync(result != null ? result : applySyncResponse(answer, sentWords));
                    }
                });
            }
        }, "CloudSync").start();
    }

    private CloudSyncResult applySyncResponse(String response, boolean sentWords) {
        // An empty body splits into one empty line, which fails the version= check.
        String[] lines = response.split("\n");
        if (!lines[0].startsWith("version=")) {
            return CloudSyncResult.SERVER_ERROR;
        }
        List<TranslationArticle> articles = new ArrayList<TranslationArticle>();
        int serverVersion;
        try {
            // A bad number or a missing svid or time field lands in the RuntimeException catch, so
            // a partly unreadable answer saves nothing and keeps the stored version.
            serverVersion = Integer.parseInt(lines[0].substring("version=".length()));
            for (int i = 1; i < lines.length; i++) {
                Map<String, String> fields = decode(lines[i]);
                Language src = Language.from(fields.get("src"));
                Language dst = Language.from(fields.get("dst"));
                // Lines with an unknown language or no direction are skipped rather than failing
                // the sync.
                if (src == null || dst == null) {
                    continue;
                }
                BasicWord word = new BasicWord(fields.get("word"), src, dst);
                Direction direction = database.createDirectionForWord(word);
                if (direction == null) {
                    continue;
                }
                // Words of this sync come back with the client version they were sent with; words
                // from other devices have none.
                int clientVersionId = fields.containsKey("cvid") ? Integer.parseInt(fields.get("cvid")) : 0;
                ArticleMetadata metadata = new ArticleMetadata(null, Integer.parseInt(fields.get("svid")),
                        clientVersionId, Integer.parseInt(fields.get("time")));
                articles.add(ParsedTranslationArticle.parse(word, metadata, direction, fields.get("data")));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Unreadable sync response", e);
            return CloudSyncResult.SERVER_ERROR;
        }
        try {
            UpdateStatistics statistics = database.updateArticles(articles);
            Log.i(TAG, "Sync saved: " + statistics);
        } catch (UserDatabaseSavingFailed e) {
            Log.w(TAG, "Sync could not save the received words", e);
            return CloudSyncResult.DATABASE_ERROR;
        }
        // Stored only after the articles are saved, so after a database failure the next sync asks
        // again from the old version.
        preferences.edit()
                .putInt(SERVER_VERSION_KEY, serverVersion)
                .putLong(LAST_SYNC_TIME_KEY, System.currentTimeMillis())
                .commit();
        return sentWords || !articles.isEmpty() ? CloudSyncResult.SUCCEEDED_UPDATED : CloudSyncResult.SUCCEEDED_NO_UPDATES;
    }

    private void finishSync(CloudSyncResult result) {
        // Cleared before the host callback, so the host may start a new sync from syncFinished.
        syncInProgress = false;
        host.syncFinished(result);
        EventBus.getDefault().post(new CloudStateChanged());
    }

    /**
     * Sends the user's suggestion for improving an article to the server. Blocks: call off the
     * main thread.
     */
    public void sendImprovementSuggestion(Article article, String suggestion) throws CloudApiFailure {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("src", article.getDirection().getSrc().getShortName());
        fields.put("dst", article.getDirection().getDst().getShortName());
        fields.put("word", article.getWord());
        fields.put("text", suggestion);
        post("suggestion", encode(fields));
    }

    /**
     * Posts a request to the server and returns its answer. Failure results: NOT_RESPONDING when
     * the server can't be reached, AUTH_REQUIRED when it refuses the account, SERVER_ERROR for any
     * other error status.
     */
    private String post(String path, String body) throws CloudApiFailure {
        // The address from preferences, or else the string resource default; path is appended with
        // no separator, as in base + "sync".
        String baseUrl = preferences.getString(SERVER_URL_KEY, context.getString(R.string.cloud_server_default));
        int status;
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                // 15 s to connect, 30 s to read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                String email = getEmail();
                if (email != null) {
                    // The signed-in email is sent on every request, suggestions included.
                    connection.setRequestProperty("X-Account", email);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                status = connection.getResponseCode();
                // The body is read only on 200. Other statuses leave answer null and become
                // failures after the disconnect.
                answer = status == HttpURLConnection.HTTP_OK ? read(connection.getInputStream()) : null;
            } finally {
                // Runs even when writing or reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException, including a timeout or a malformed address, becomes NOT_RESPONDING.
            throw new CloudApiFailure(CloudSyncResult.NOT_RESPONDING, "Cloud server not reachable at " + baseUrl, e);
        }
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new CloudApiFailure(CloudSyncResult.AUTH_REQUIRED, "Cloud server refused the account", null);
        } else if (status != HttpURLConnection.HTTP_OK) {
            throw new CloudApiFailure(CloudSyncResult.SERVER_ERROR, "Cloud server answered " + status, null);
        }
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    /** One line of URL-encoded fields, k=v&k=v, as the cloud server reads and writes them. */
    private static String encode(Map<String, String> fields) {
        StringBuilder line = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Only values are URL-encoded; keys are written as they are. Encoding turns
                // newlines in values into %0A, so each article stays on its own request line.
                line.append(line.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this cannot happen.
            throw new AssertionError(e);
        }
        return line.toString();
    }

    private static Map<String, String> decode(String line) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        try {
            for (String pair : line.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty key are dropped. A value is split off only at
                // the first '=', and a repeated key overwrites the earlier one.
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return fields;
    }
}

/*
 * Builds a lookup URL for one word from a server address stored in settings, then fetches and
 * parses the JSON in doInBackground. The "targets" array becomes a list of OnlineLookupSource
 * objects. That list is stored in a field and handed to the Delegate from onSucceededOnMainThread.
 * Any I/O or JSON error is rethrown unchecked. onFailedOnMainThread logs a failure and tells the
 * Delegate the load failed.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.SaneAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLookupLoadInfoTask extends SaneAsyncTask {
    public static final String TAG = OnlineLookupLoadInfoTask.class.getSimpleName();

    /**
     * The placeholders are filled by plain string replacement in doInBackground. Only {word} is
     * URL-encoded, so the server setting and the version are inserted as they are.
     */
    private static final String URL_TEMPLATE
            = "{server}/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";

    public interface Delegate {
        void sourcesLoaded(List<OnlineLookupSource> result);
        void sourceLoadFailed();
    }

    private final String word;
    private final Delegate delegate;
    /**
     * Assigned only after every target has parsed, so the delegate gets either a complete list or
     * no success call at all.
     */
    private List<OnlineLookupSource> sources;

    public OnlineLookupLoadInfoTask(Context context, String word, Delegate delegate) {
        super(context);
        this.word = word;
        this.delegate = delegate;
    }

    @Override
    protected void doInBackground() {
        String version = Versions.getVersion(getContext());
        String langCode = "es";
        // Encoding keeps spaces and reserved characters in the word from breaking the path. For
        // example, "buenos días" becomes "buenos%20d%C3%ADas".
        String encodedWord = Uri.encode(word);
        // The lookup server's address is a setting.
        String server = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("online_lookup_server", getContext().getString(R.string.online_lookup_server_default));
        String url = URL_TEMPLATE.replace("{server}", server)
                .replace("{lang}", langCode)
                .replace("{ver}", version)
                .replace("{word}", encodedWord);
        List<OnlineLookupSource> result = new ArrayList<OnlineLookupSource>();
        try {
            String json = IOUtil.readUrlAsString(url);
            // A leading byte-order mark would make the JSONObject constructor reject the text, so
            // it is removed first.
            json = StringUtil.stripUnicodeBOM(json).trim();
            Log.i(TAG, "Loaded JSON for " + word + ": " + json);
            JSONObject root = new JSONObject(json);
            // An empty array gives an empty list, which is still reported as success. Each target
            // must have id, url and title. A missing key throws JSONException and fails the whole
            // load rather than skipping that entry.
            JSONArray targets = root.getJSONArray("targets");
            for (int i = 0; i < targets.length(); ++i) {
                JSONObject target = targets.getJSONObject(i);
                String id = target.getString("id");
                String sourceUrl = target.getString("url");
                String title = target.getString("title");
                result.add(new OnlineLookupSource(id, title, sourceUrl));
            }
            sources = result;
        } catch (IOException e) {
            // doInBackground declares no checked exceptions, so both failure types are wrapped in
            // RuntimeException to leave it.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onSucceededOnMainThread() {
        delegate.sourcesLoaded(sources);
    }

    @Override
    protected void onFailedOnMainThread(Throwable e) {
        Log.i(TAG, "Failed to load JSON because of " + e.getClass().getName() + ": " + e.getMessage());
        e.printStackTrace();
        delegate.sourceLoadFailed();
    }
}

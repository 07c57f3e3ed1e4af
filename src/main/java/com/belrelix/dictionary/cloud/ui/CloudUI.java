/*
 * Shows toast messages about cloud sync progress, serving as the ICloudHost callback: syncStarted
 * runs when a sync begins, and syncFinished maps the finished result to a message. A sync that was
 * not started automatically is also logged as an analytics event.
 */
package com.belrelix.dictionary.cloud.ui;

import android.content.Context;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.ICloudHost;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;

public class CloudUI implements ICloudHost {

    private final Context context;

    public CloudUI(Context context) {
        this.context = context;
    }

    /**
     * source is compared as an exact string. Any value other than "Automatic" logs a manual-sync
     * event with the source, and only "Menu" also shows a toast. A null source throws
     * NullPointerException.
     */
    public void syncStarted(String source) {
        if (!source.equals("Automatic")) {
            AnalyticUtils.event(context, "Cloud_ManualSync", "From", source);
        }
        if (source.equals("Menu")) {
            Toast.makeText(context, R.string.cloud_notification_sync_started, Toast.LENGTH_SHORT).show();
        }
    }

    public void syncFinished(CloudSyncResult result) {
        if (result == CloudSyncResult.SUCCEEDED_UPDATED) {
            Toast.makeText(context, R.string.cloud_notification_sync_succeeded, Toast.LENGTH_SHORT).show();
        } else if (result == CloudSyncResult.SUCCEEDED_NO_UPDATES) {
            Toast.makeText(context, R.string.cloud_notification_sync_no_changes, Toast.LENGTH_SHORT).show();
        } else if (result == CloudSyncResult.NOT_RESPONDING) {
            // The network error uses the long duration, as the general error does.
            Toast.makeText(context, R.string.cloud_notification_err_network, Toast.LENGTH_LONG).show();
        } else if (result == CloudSyncResult.AUTH_REQUIRED) {
            Toast.makeText(context, R.string.cloud_notification_login_required, Toast.LENGTH_SHORT).show();
        } else {
            // Results not matched above, including null, end up here. The {CODE} placeholder is
            // replaced by the result's string form, so a null result shows "null".
            Toast.makeText(context, context.getString(R.string.cloud_notification_err_general).replace("{CODE}", result+""), Toast.LENGTH_LONG).show();
        }
    }
}

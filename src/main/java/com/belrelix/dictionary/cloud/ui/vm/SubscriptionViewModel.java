/*
 * Presents the cloud account's state to the subscription screen as display strings and
 * button-availability flags. Each value is read from the Cloud instance on every call. The
 * instance registers with the default EventBus when constructed and relays each CloudStateChanged
 * as a SubscriptionChangedEvent, so the screen refreshes through the same event the mock posts.
 * The automatic-sync flag is only stored here.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.CloudStateChanged;

import java.text.DateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionViewModel {

    private DateFormat dateFormat;
    private Context context;
    private boolean automaticSyncingEnabled = true;
    private final Cloud cloud;

    /**
     * The null check throws before EventBus registration, so a rejected instance is never
     * subscribed. The date format is the device's user-chosen short date format, fixed at
     * construction.
     */
    public SubscriptionViewModel(Context context, Cloud cloud) {

        if (cloud == null)
            throw new NullPointerException("cloud is null");
        this.context = context;
        this.cloud = cloud;
        EventBus.getDefault().register(this);
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    public Cloud getCloud() {
        return cloud;
    }

    /**
     * Delivered on the main thread whatever thread posted it. It only relays the event, so
     * SubscriptionChangedEvent listeners need not know about Cloud.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudStateChanged event) {

        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public String getAccountSummary() {

        if (cloud.isLoggedIn())
            return cloud.getEmail();
        else
            return "(none)";
    }

    /**
     * A known expiration date takes priority over every other status. Active or expired picks the
     * template, and its {DATE} is replaced by the locally formatted date. Only without a date does
     * an update in progress, then a local-only subscription, choose the text.
     */
    public String getSubscriptionSummary() {

        Date expirationDate = cloud.getSubscriptionExpirationDate();
        if (expirationDate != null) {
            if (cloud.isSubscriptionActive())
                return context.getString(R.string.subscription_status_active_until).replace("{DATE}", 
                		dateFormat.format(expirationDate));
            else
                return context.getString(R.string.subscription_status_expired_on).replace("{DATE}", 
                		dateFormat.format(expirationDate));
        } else if (cloud.isUpdateInProgress()) {
            return context.getString(R.string.subscription_status_updating);
        } else if (cloud.isLocalOnlySubscriptionActive()) {
            return context.getString(R.string.subscription_status_no_account);
        } else {
            return context.getString(R.string.subscription_status_none);
        }
    }

    public String getLastSyncSummary() {

        return getCloud().getLastSyncSummary();
    }

    public boolean isAutomaticSyncingEnabled() {
        return automaticSyncingEnabled;
    }

    public void setAutomaticSyncingEnabled(boolean automaticSyncingEnabled) {
        this.automaticSyncingEnabled = automaticSyncingEnabled;
    }

    public void logout() {

        cloud.logout();
    }

    /**
     * Subscribe and renew are exact complements driven only by isSubscriptionActive, so an expired
     * subscription offers subscribe rather than renew. Login and logout split the same way on
     * isLoggedIn.
     */
    public boolean isSubscribeAvailable() {

        return !cloud.isSubscriptionActive();
    }

    public boolean isRenewAvailable() {

        return cloud.isSubscriptionActive();
    }

    public boolean isLoginAvailable() {

        return !cloud.isLoggedIn();
    }

    public boolean isLogoutAvailable() {

        return cloud.isLoggedIn();
    }
}

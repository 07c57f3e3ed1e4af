/*
 * Simulates the subscription screen's state without a server. A single SubscriptionState field
 * drives every text and availability query. Each action (sync, subscribe, login, logout) sets that
 * state and then posts a SubscriptionChangedEvent on the default EventBus, so listeners re-read
 * it. The automatic-sync flag is a separate stored value that no action changes.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import org.greenrobot.eventbus.EventBus;

public class MockSubscriptionViewModel {

    /**
     * Starts at NONE, so a fresh instance offers subscribe, logout and no login.
     */
    private SubscriptionState state = SubscriptionState.NONE;
    private boolean automaticSyncingEnabled = true;

    /**
     * sync indexes values() by ordinal, so reordering or adding constants changes the cycle it
     * walks.
     */
    public enum SubscriptionState {
        UNKNOWN,
        NOT_CONNECTED,
        NONE,
        EXPIRED,
        ACTIVE
    };



    public String getAccountInfo() {
        if (state == SubscriptionState.NOT_CONNECTED) {
            return "(none)";
        } else {
            return "user@mail.example";
        }
    }

    /**
     * NOT_CONNECTED and NONE are caught by isSubscribeAvailable, so UNKNOWN is the only state that
     * reaches the AssertionError.
     */
    public String getSubscriptionInfo() {
        if (isSubscribeAvailable()) {
            return "(none)";
        } else if (state == SubscriptionState.EXPIRED) {
            return "Expired";
        } else if (state == SubscriptionState.ACTIVE) {
            return "Active until Jan 7, 2013";
        } else {
            throw new AssertionError();
        }
    }

    public String getLastSyncDate() {
        return "Jan 14, 2013";
    }

    public boolean isAutomaticSyncingEnabled() {
        return automaticSyncingEnabled;
    }

    public void setAutomaticSyncingEnabled(boolean automaticSyncingEnabled) {
        this.automaticSyncingEnabled = automaticSyncingEnabled;
    }



    public void troubleshoot() {

    }

    public void sync() {

        // With five constants, from NONE (ordinal 2) the step gives 2 % 4 + 1 = 3, which is
        // EXPIRED. From UNKNOWN (0) it gives 1, which is NOT_CONNECTED.
        final SubscriptionState states[] = SubscriptionState.values();
        // Advances one state in declaration order and wraps from ACTIVE back to NOT_CONNECTED, so
        // repeated syncs visit every state but UNKNOWN, which getSubscriptionInfo cannot show.
        state = states[state.ordinal() % (states.length - 1) + 1];
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void subscribe() {

        state = SubscriptionState.ACTIVE;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void login() {

        state = SubscriptionState.NONE;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void logout() {

        state = SubscriptionState.NOT_CONNECTED;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    /**
     * Login and logout availability are exact complements. Subscribe and renew split the four
     * other states two and two, and UNKNOWN offers neither.
     */
    public boolean isSubscribeAvailable() {

        return state == SubscriptionState.NOT_CONNECTED || state == SubscriptionState.NONE;
    }

    public boolean isRenewAvailable() {

        return state == SubscriptionState.EXPIRED || state == SubscriptionState.ACTIVE;
    }

    public boolean isLoginAvailable() {

        return state == SubscriptionState.NOT_CONNECTED;
    }

    public boolean isLogoutAvailable() {

        return state != SubscriptionState.NOT_CONNECTED;
    }
}

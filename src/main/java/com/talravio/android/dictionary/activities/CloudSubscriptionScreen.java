/*
 * Drives the subscription screen from the SubscriptionViewModel that DictionaryModel keeps.
 * onCreate wires the buttons once. update copies the account, subscription and last-sync summaries
 * into text views and shows only the buttons the view model or MainMenu allow. The screen is
 * registered on the default EventBus from onStart to onStop, so each SubscriptionChangedEvent in
 * that span calls update on the main thread. onStart also calls update itself, to catch changes
 * made while the screen was stopped.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrelix.dictionary.cloud.ui.vm.SubscriptionChangedEvent;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;
import com.belrelix.store.PlayBilling;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The premium subscription and cloud account: shows the account, the subscription and the last
 * sync from the SubscriptionViewModel and offers the actions it allows (subscribe or renew through
 * the app store, connect this device to an account or log out, sync now while the account's
 * subscription is active). Refreshed on every SubscriptionChangedEvent while visible.
 */
public class CloudSubscriptionScreen extends AppCompatActivity {

    /**
     * Request code handed to PlayBilling.purchase together with the product id below.
     */
    private static final int REQUEST_SUBSCRIPTION = 10001;
    private static final String SUBSCRIPTION_PRODUCT_ID = "com.talravio.dictionary.subscription";

    private SubscriptionViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_subscription);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewModel = DictionaryModel.instance(this).getSubscriptionViewModel();

        // Subscribe and Renew share one listener, as both start the same purchase.
        View.OnClickListener purchase = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSubscription();
            }
        };
        findViewById(R.id.subscription_subscribe).setOnClickListener(purchase);
        findViewById(R.id.subscription_renew).setOnClickListener(purchase);
        findViewById(R.id.subscription_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenu.showCloudConnectDeviceScreen(CloudSubscriptionScreen.this);
            }
        });
        findViewById(R.id.subscription_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here calls update, so the screen is redrawn only by a later
                // SubscriptionChangedEvent or the next onStart.
                viewModel.logout();
            }
        });
        findViewById(R.id.subscription_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "Subscription" as the source label of the manual sync.
                MainMenu.startManualSync(CloudSubscriptionScreen.this, "Subscription");
            }
        });
    }

    private void purchaseSubscription() {
        AnalyticUtils.event(this, "Subscription_Purchase");
        PlayBilling.purchase(this, REQUEST_SUBSCRIPTION, SUBSCRIPTION_PRODUCT_ID);
        // The store is asked again; a state change comes back as a SubscriptionChangedEvent.
        viewModel.getCloud().refreshPlayBillingState();
    }

    /**
     * Visibility is recomputed on every call, so a button shown earlier is hidden again once its
     * condition turns false.
     */
    void update() {
        ((TextView) findViewById(R.id.subscription_account)).setText(viewModel.getAccountSummary());
        ((TextView) findViewById(R.id.subscription_status)).setText(viewModel.getSubscriptionSummary());
        ((TextView) findViewById(R.id.subscription_last_sync)).setText(viewModel.getLastSyncSummary());
        show(R.id.subscription_subscribe, viewModel.isSubscribeAvailable());
        show(R.id.subscription_renew, viewModel.isRenewAvailable());
        show(R.id.subscription_login, viewModel.isLoginAvailable());
        show(R.id.subscription_logout, viewModel.isLogoutAvailable());
        // The sync button follows MainMenu.canStartManualSync rather than the view model.
        show(R.id.subscription_sync, MainMenu.canStartManualSync(this));
    }

    private void show(int id, boolean visible) {
        // GONE, not INVISIBLE, so hidden buttons take no space in the layout.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which update needs because it touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriptionChangedEvent event) {
        update();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
        // Register and unregister are paired in onStart and onStop, because EventBus throws when
        // the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // Also picks up a device connected on the screen opened from here.
        update();
    }

    @Override
    protected void onStop() {
        // Unregistering first stops events from reaching the screen once it is no longer visible.
        EventBus.getDefault().unregister(this);
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}

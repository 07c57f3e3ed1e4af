/*
 * Checks where MainActivity places its ad banner as the subscription state and the open tab
 * change. Subscription is switched through the static `TestStore.setSubscribed` and pushed to the
 * app with `Cloud.refreshPlayBillingState`; banner presence is found by scanning a container's
 * direct children for an AdView.
 */
package com.talravio.android.dictionary.activities.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.store.TestStore;
import com.google.android.gms.ads.AdView;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Only direct children are checked, so a banner nested deeper inside the layout would not be
     * found.
     */
    private static boolean showsBanner(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerShowsOnTheDictionaryTabUntilTheFullDatabaseIsUnlocked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cloud cloud = DictionaryModel.instance(main).getCloud();
        // Startup work queued on the looper runs before the billing state is set, so it cannot act
        // after the test's own state change.
        shadowOf(Looper.getMainLooper()).idle();
        TestStore.setSubscribed(false);
        cloud.refreshPlayBillingState();
        ViewGroup mainLayout = (ViewGroup) main.findViewById(R.id.mainLayout);
        // TestStore is set through a static call, so the finally block restores the unsubscribed
        // state for later tests even if an assertion fails.
        try {
            assertTrue(showsBanner(mainLayout));

            TestStore.setSubscribed(true);
            cloud.refreshPlayBillingState();
            // Once the subscription is active, the banner is gone from the main layout.
            assertFalse(showsBanner(mainLayout));
        } finally {
            TestStore.setSubscribed(false);
            cloud.refreshPlayBillingState();
        }
    }

    @Test
    public void bannerLeavesTheTranslateTabsOwnContainerWhenAnotherTabOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestStore.setSubscribed(false);
        DictionaryModel.instance(main).getCloud().refreshPlayBillingState();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 1 is the Translate tab, whose layout has its own ad container.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup translateAd = (ViewGroup) main.findViewById(R.id.translaterCustomAd);
        assertTrue(showsBanner(translateAd));

        // Going back to row 0 takes the banner out of the translate container and shows it in the
        // main layout; the container reference stays valid for the check.
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showsBanner(translateAd));
        assertTrue(showsBanner((ViewGroup) main.findViewById(R.id.mainLayout)));
    }
}

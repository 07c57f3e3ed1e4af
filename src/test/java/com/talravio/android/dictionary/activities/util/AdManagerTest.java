package com.talravio.android.dictionary.activities.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void bannerGoesWhileTheFullDatabaseIsUnlocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cloud cloud = DictionaryModel.instance(activity).getCloud();
        shadowOf(Looper.getMainLooper()).idle();
        TestStore.setSubscribed(false);
        cloud.refreshPlayBillingState();
        LinearLayout layout = new LinearLayout(activity);
        AdManager adManager = new AdManager(activity, AdArea.GENERAL);
        try {
            adManager.initialize(layout);
            assertEquals(1, layout.getChildCount());

            TestStore.setSubscribed(true);
            cloud.refreshPlayBillingState();
            assertEquals(0, layout.getChildCount());
        } finally {
            TestStore.setSubscribed(false);
            cloud.refreshPlayBillingState();
            adManager.dispose();
        }
    }
}

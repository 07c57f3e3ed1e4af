/*
 * Shows the what's-new pages in a ViewPager. The page count is the length of the configuration's
 * image array. Each page is a WhatsNewPageFragment that receives its position and loads its own
 * content. Selecting a page logs an analytics event with its 1-based number. Home or "get started"
 * closes the screen. The adapter keeps its typed array open for the count and recycles it in
 * onDestroy.
 */
package com.talravio.android.dictionary.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;
import com.talravio.android.dictionary.model.DictionaryModel;

public class WhatsNewScreen extends AppCompatActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_screen);
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.whats_new_root));
        // Home is handled in onOptionsItemSelected, where it simply finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DictionaryModel model = DictionaryModel.instance(this);
        WhatsNewConfiguration configuration = WhatsNewConfiguration.current(model);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), configuration);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // The page index is zero-based and is logged 1-based: index 0 is recorded as "1".
                AnalyticUtils.event(
                        WhatsNewScreen.this,
                        "WhatsNew_Scroll",
                        "Page",
                        "" + (pageIndex + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        ActivityTracker.resumed(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only here because getCount reads the array's length for as long as the pager is
        // alive.
        mSectionsPagerAdapter.imageDrawablesArray.recycle();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whats_new_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home || id == R.id.action_get_started) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Held open only to supply getCount; the page fragments obtain their own arrays.
         */
        private final TypedArray imageDrawablesArray;
        private final WhatsNewConfiguration configuration;

        public SectionsPagerAdapter(FragmentManager fm, WhatsNewConfiguration configuration) {
            super(fm);
            this.configuration = configuration;
            imageDrawablesArray = getResources().obtainTypedArray(configuration.getImagesId());
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index is passed; the fragment looks up its image and text itself.
            Fragment fragment = new WhatsNewPageFragment();
            Bundle args = new Bundle();
            args.putInt(WhatsNewPageFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return imageDrawablesArray.length();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 1-based titles: position 0 is titled "1".
            return "" + (position + 1);
        }
    }
}

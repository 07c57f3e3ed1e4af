/*
 * Lists related apps as tappable rows, and each row opens its app's store page. openAppLink first
 * tries the market: scheme and falls back to the web store page if no app handles it. onStart and
 * onStop report the screen's visibility to the analytics helper, and the soft keyboard is kept
 * hidden on this screen.
 */
package com.talravio.android.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;

public class OtherAppsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_apps);
		SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.other_apps_root));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The listeners differ only in the package name they pass to openAppLink.
		findViewById(R.id.other_app_french).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.talravio.android.dictionary.fr.free");
			}
		});
		findViewById(R.id.other_app_german).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.talravio.android.dictionary.de.free");
			}
		});
		findViewById(R.id.other_app_italian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.talravio.android.dictionary.it.free");
			}
		});
		findViewById(R.id.other_app_japanese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.belrelix.japanese.dictionary.translator");
			}
		});
		findViewById(R.id.other_app_portuguese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.talravio.android.dictionary.pt.free");
			}
		});
		findViewById(R.id.other_app_spanish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.talravio.android.dictionary.es.free");
			}
		});
		findViewById(R.id.other_app_phrase_mates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLink("com.belrelix.phrasemates");
			}
		});

		// Keeps the soft keyboard hidden when this window gains focus, since the screen has no
		// text input.
		getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void openAppLink(String appPackageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(this);
	}

	@Override
	protected void onStop() {
		// Analytics stop is reported before super.onStop, mirroring onStart, which reports after
		// super.onStart.
		AnalyticUtils.onStop(this);
		super.onStop();
	}
}

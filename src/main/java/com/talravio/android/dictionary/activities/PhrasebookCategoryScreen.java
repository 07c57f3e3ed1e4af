/*
 * Hosts a PhrasebookCategoryFragment and plays text-to-speech for views that are tapped in its
 * layout.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;

@SuppressWarnings("deprecation")
public class PhrasebookCategoryScreen extends BaseSingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PhrasebookCategoryFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The tapped view's tag must be a TextToSpeechRequest; any other non-null tag throws
	 * ClassCastException. The request goes to the root model's text-to-speech driver.
	 */
	public void playTts(View v) {
		TextToSpeechRequest ttsRequest = (TextToSpeechRequest)v.getTag();
		getRootModel().getTextToSpeechDriver().play(ttsRequest);
	}

}

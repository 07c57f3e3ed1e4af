package com.talravio.android.dictionary.activities.tasks;

import android.content.Context;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;

/**
 * Adds the translation credits of a completed credit purchase, off the main thread.
 */
public class PurchaseCompletedTask extends Thread {

	private final Context context;

	public PurchaseCompletedTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DictionaryModel.instance(context).getTranslationCoordinator()
				.increasePrimaryCredits(TranslationCoordinator.PRODUCT_10k_CREDITS);
	}
}

/*
 * Pairs a list position with a string resource id, a drawable resource id and a Fragment. The
 * title and icon are resolved through the stored Context on each call.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

public class DrawerItem {
	private final Context context;
	private final int index;
	private final int title;
	private final int icon;
	private final Fragment fragment;
	
	public DrawerItem(Context context, int index, int title, int icon, Fragment fragment) {
		this.context = context;
		this.index = index;
		this.title = title;
		this.icon = icon;
		this.fragment = fragment;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * The title field is a resource id, so each call looks the string up again and follows the
	 * current locale.
	 */
	public String getTitle() {
		return context.getString(title);
	}
	
	public Drawable getIcon() {
		return context.getResources().getDrawable(icon);
	}
	
	public Fragment getFragment() {
		return fragment;
	}
}

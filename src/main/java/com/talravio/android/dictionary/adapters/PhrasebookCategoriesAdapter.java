/*
 * A SimpleCursorAdapter for phrasebook category rows that also draws each category's icon from a
 * drawable resource array. Its view binder intercepts only the "_id" column, maps id n to array
 * entry n - 1, and returns false for every other column so the default text binding still runs.
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.talravio.android.dictionary.R;

/**
 * Binds the category icon from the drawable resources to the phrasebook category row
 * @see com.talravio.android.dictionary.R.array.phrasebook_categories_icons 
 *
 */
public class PhrasebookCategoriesAdapter extends SimpleCursorAdapter {

	public PhrasebookCategoriesAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		
			setViewBinder(new SimpleCursorAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

					// Throws IllegalArgumentException if the cursor has no "_id" column.
					int idIndex = cursor.getColumnIndexOrThrow("_id");

					if (idIndex == columnIndex) {
						// Set the icon
						ImageView viewImageView = (ImageView)view;

						int id = cursor.getInt(idIndex);


						// Ids start at 1, so id 3 selects index 2, the third icon.
						Drawable icon = getIndexedResource(id - 1);
						viewImageView.setImageDrawable(icon);
						return true;
					}

					// Returning false leaves this column to SimpleCursorAdapter's default binding.
					return false;

				}

				private Drawable getIndexedResource(int index) {
					TypedArray icons = context.getResources().obtainTypedArray(R.array.phrasebook_categories_icons);

					// An index past the array's end yields null and the image shows nothing; the
					// TypedArray is recycled before either return.
					if (index >= icons.length()) {
						icons.recycle();
						return null;
					}

					Drawable icon = icons.getDrawable(index);
					icons.recycle();
					return icon;
				}
			});
	}
	

}

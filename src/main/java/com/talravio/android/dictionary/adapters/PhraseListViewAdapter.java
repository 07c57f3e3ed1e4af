/*
 * Feeds a list view with phrasebook rows, each pairing the item's getEn text with its getXx text,
 * plus an optional trailing "more" row. When moreRowAtEnd is set, getCount, getItem and
 * getItemViewType all treat the position equal to the list size as that extra row. getView
 * inflates or reuses a row per view type, keeps the row's child views in a ViewHolder stored as
 * the view tag, routes row taps to the registered OnPhraseListClickListener, and tags each speech
 * button with a LOCAL text-to-speech request for its side's text ("en" or "es").
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.PhrasebookItem;

import java.util.List;

public class PhraseListViewAdapter extends BaseAdapter {

	private final Context context;

	private List<PhrasebookItem> phrasesArrayList;

	private View.OnClickListener onMoreRowClickListener;

	private OnPhraseListClickListener onPhraseListClickListener;

	/**
	 * Toggles the extra row; getCount, getItem, getItemViewType and getViewTypeCount all read this
	 * flag, so it changes both the row count and the number of layouts.
	 */
	public void setMoreRowAtEnd(boolean moreRowAtEnd) {
		this.moreRowAtEnd = moreRowAtEnd;
	}

	/**
	 * Attached to the more row on every getView call; a null value clears any click handler on
	 * that row.
	 */
	public void setOnMoreRowClickListener(View.OnClickListener onMoreRowClickListener) {
		this.onMoreRowClickListener = onMoreRowClickListener;
	}

	private boolean moreRowAtEnd;

	private static final int VIEW_TYPE_PHRASE = 0;
	private static final int VIEW_TYPE_MORE = 1;

	public PhraseListViewAdapter(Context context, List<PhrasebookItem> phrasesArrayList) {

		this.context = context;
		this.phrasesArrayList = phrasesArrayList;

	}

	/**
	 * Reads the list directly, so unlike getItem it does not account for the more row: passing the
	 * position equal to the list size throws IndexOutOfBoundsException.
	 */
	public PhrasebookItem getPhrasebookItem(int position){
		return this.phrasesArrayList.get(position);
	}

	@Override
	public int getCount() {
		// Example: 5 phrases with the more row gives 6, with positions 0 to 4 for phrases and 5
		// for the more row.
		return phrasesArrayList.size() + (moreRowAtEnd ? 1 : 0);
	}

	@Override
	public PhrasebookItem getItem(int position) {
		// Callers must check for null here, because the more row has no PhrasebookItem behind it.
		if (moreRowAtEnd && position == phrasesArrayList.size()) {
			return null;
		} else {
			return phrasesArrayList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, which matches hasStableIds returning false.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (moreRowAtEnd && position == phrasesArrayList.size()) {
			return VIEW_TYPE_MORE;
		} else {
			return VIEW_TYPE_PHRASE;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types exist only while the more row is on, so the list never hands a footer
		// view to the phrase branch or a phrase row to the footer branch.
		if (moreRowAtEnd) {
			return 2;
		}
		else {
			return 1;
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_MORE) {
			// A recycled convertView here came from the footer layout, so it needs no setup beyond
			// the click handler.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.footer_phrasesbook_category, parent, false);
			}
			convertView.setOnClickListener(onMoreRowClickListener);
		}
		else {

			final PhrasebookItem phrasebookItem = phrasesArrayList.get(position);

			ViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.phrasebook_category_row, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.srcFlagImage = (ImageButton) convertView.findViewById(R.id.src_flag);

				viewHolder.dstFlagImage = (ImageButton) convertView.findViewById(R.id.dst_flag);

				viewHolder.srcTextView = (TextView) convertView.findViewById(R.id.src_text);
				viewHolder.dstTextView = (TextView) convertView.findViewById(R.id.dst_text);

				viewHolder.srcTtsButton = (ImageButton) convertView.findViewById(R.id.src_tts_button);
				viewHolder.dstTtsButton = (ImageButton) convertView.findViewById(R.id.dst_tts_button);

				// Storing the holder as the tag lets reused rows skip the findViewById lookups.
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A new listener is set on every bind so it captures this position's item; a recycled
			// view may have shown a different phrase before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before any listener is registered do nothing.
					if (onPhraseListClickListener != null) {
						onPhraseListClickListener.onRowClickListener(phrasebookItem);
					}
				}
			});

			// Both flags are fixed to "en" and "es" for every row, whatever the item holds.
			viewHolder.srcFlagImage.setImageDrawable(DrawableUtil.getCountryFlag(context, "en"));

			viewHolder.dstFlagImage.setImageDrawable(DrawableUtil.getCountryFlag(context, "es"));

		    // Each button's tag carries the request for the text on its side, so whatever handles
		    // a button tap can read the phrase and language from the view itself.
		    TextToSpeechRequest textToSpeechRequest = new TextToSpeechRequest("en", phrasebookItem.getEn());
		    textToSpeechRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);

		    TextToSpeechRequest otherTextToSpeechRequest = new TextToSpeechRequest("es", phrasebookItem.getXx());
		    otherTextToSpeechRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);

			viewHolder.srcTtsButton.setTag(textToSpeechRequest);
			viewHolder.dstTtsButton.setTag(otherTextToSpeechRequest);

			viewHolder.srcTextView.setText(phrasebookItem.getEn());
			viewHolder.dstTextView.setText(phrasebookItem.getXx());

		}

		return convertView;
	}

	/**
	 * Holds a phrase row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView srcTextView;

		TextView dstTextView;

		ImageButton dstFlagImage;

		ImageButton srcFlagImage;

		ImageButton srcTtsButton;

		ImageButton dstTtsButton;

	}

	public void setOnPhraseListClickListener(OnPhraseListClickListener onPhraseListClickListener) {
		this.onPhraseListClickListener = onPhraseListClickListener;
	}

	/**
	 * Called only for taps on phrase rows; the more row uses its own View.OnClickListener.
	 */
	public interface OnPhraseListClickListener {
		void onRowClickListener(PhrasebookItem phrasebookItem);
	}

}

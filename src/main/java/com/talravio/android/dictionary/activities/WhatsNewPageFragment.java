/*
 * Renders one page of the what's-new pager. It reads its zero-based section number from the
 * arguments and takes the image, title and description at that index from three typed arrays named
 * by the current configuration. The three arrays are read in parallel, so each needs an entry for
 * every page the pager shows.
 */
package com.talravio.android.dictionary.activities;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * Shows one page of what's new section.
 */
public class WhatsNewPageFragment extends Fragment {
    public static final String ARG_ARRAY_ID = "array";
    public static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.whats_new_page, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.description);

        WhatsNewConfiguration configuration = WhatsNewConfiguration.current(DictionaryModel.instance(getActivity()));

        // Set by SectionsPagerAdapter.getItem to the page position.
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        TypedArray imagesArray = getResources().obtainTypedArray(configuration.getImagesId());
        Drawable image = imagesArray.getDrawable(sectionNumber);
        TypedArray titlesArray = getResources().obtainTypedArray(configuration.getTitlesId());
        String title = titlesArray.getString(sectionNumber);
        TypedArray descriptionsArray = getResources().obtainTypedArray(configuration.getDescriptionsId());
        String description = descriptionsArray.getString(sectionNumber);
        // The arrays can be recycled here because the drawable and strings have already been read
        // from them.
        imagesArray.recycle();
        titlesArray.recycle();
        descriptionsArray.recycle();

        imageView.setImageDrawable(image);
        titleView.setText(title);
        descriptionView.setText(description);
        return rootView;
    }
}

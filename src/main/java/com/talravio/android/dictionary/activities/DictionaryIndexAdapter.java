/*
 * Adapts a BasicIndex to a list of rows, each showing a word and a language flag. The constructor
 * resolves the themed text colors and loads the flags for the database's first and foreign
 * languages once. getView then picks the flag by comparing each article's source language with the
 * first language. Words from a user source get a separate color list, and rows are reused through
 * convertView.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicIndex;
import com.talravio.dictionary.model.database.Database;

public final class DictionaryIndexAdapter extends BaseAdapter {

    /**
     * Looked up by Language.getCode(), so a code outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] LANG_ICON_RESOURCE_IDS = {
            R.drawable.ic_lang_en,
            R.drawable.ic_lang_es,
            R.drawable.ic_lang_de,
            R.drawable.ic_lang_it,
            R.drawable.ic_lang_fr,
            R.drawable.ic_lang_pt,
            R.drawable.ic_lang_ja
    };

    private final BasicIndex index;
    private ColorStateList standardColors;
    private ColorStateList customColors;
    private final LayoutInflater inflater;
    private final Language firstLanguage;
    private final Drawable iconEn;
    private final Drawable iconXx;

    public DictionaryIndexAdapter(Context context, Database database, BasicIndex index) {
        this.index = index;
        // The colors below are read from the refreshed context so they match the current theme.
        context = Preferences.refreshThemeForContext(context);
        this.standardColors = ColorStateList.valueOf(Preferences.getColorForAttribute(context, R.attr.dictionary_list_item_text));
        this.customColors = context.getResources().getColorStateList(R.color.word_custom);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstLanguage = database.getFirstLanguage();
        Resources res = context.getResources();

        // Both flags are loaded once here, so getView only chooses between them.
        this.iconEn = res.getDrawable(LANG_ICON_RESOURCE_IDS[firstLanguage.getCode()]);
        this.iconXx = context.getResources().getDrawable(LANG_ICON_RESOURCE_IDS[database.getForeignLanguage().getCode()]);
    }

    @Override
    public int getCount() {
        return index.getWordCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Callers get the article from the index's wordAtIndex,
        // as the screens here do.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions shifted by one, so the first row has id 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article headword = index.wordAtIndex(position);
        // Any source language other than the first language gets the foreign flag.
        Drawable icon = headword.getSourceLanguage() == this.firstLanguage ? iconEn : iconXx;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dictionary_row, parent, false);
        }
        TextView word = (TextView) convertView.findViewById(R.id.term);
        word.setText(headword.getWord());
        // The color is set in both branches, so a reused row never keeps the color of the word it
        // showed before.
        if (headword.getSource().isUserSource()) {
            word.setTextColor(customColors);
        } else {
            word.setTextColor(standardColors);
        }
        ((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(icon);
        return convertView;
    }
}

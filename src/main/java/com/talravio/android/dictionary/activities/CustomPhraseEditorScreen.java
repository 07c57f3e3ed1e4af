/*
 * Lets the user create or edit a custom phrase pair. intent() may pass the phrase's index;
 * onCreate themes the labels and fields, shows the foreign-language flag and, for an existing
 * index, preloads both texts. Saving joins the two texts with "~~" and passes them to the database
 * under phraseIndex. Deleting removes the phrase at that index. phraseIndex is set once in
 * onCreate and decides between new and existing mode for loading, for the delete menu item and for
 * both actions.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.PhrasebookItem;

public class CustomPhraseEditorScreen extends AppCompatActivity {
    public static Intent intent(Context context, int index) {
        Intent intent = new Intent(context, CustomPhraseEditorScreen.class);
        // Only a positive index is put in the extra. For 0 or less no extra is added, so onCreate
        // reads the default -1 and the screen opens empty, as a new phrase.
        if (index > 0) {
            intent.putExtra("item_index", index);
        }
        return intent;
    }

    Database database;
    EditText editTextFirst;
    EditText editTextSecond;
    PhrasebookItem phrase;

    /**
     * Looked up by the foreign language's getCode() value, so the entry order follows those codes.
     * A code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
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

    /**
     * -1 marks a new phrase. Any value above 0 names an existing phrase, and that value is used
     * for loading, saving and deleting.
     */
    int phraseIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_phrase_editor);

        // Every color is resolved against the context returned by refreshThemeForContext, so the
        // screen follows the current theme preference.
        findViewById(R.id.add_phrase_background)
                .setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        findViewById(R.id.add_phrase_background)
                .setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));

        TextView addPhraseFirstLang = (TextView) findViewById(R.id.add_phrase_first_lang_label);
        addPhraseFirstLang.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        addPhraseFirstLang.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_text));

        TextView addPhraseSecondLang = (TextView) findViewById(R.id.add_phrase_second_lang_label);
        addPhraseSecondLang.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        addPhraseSecondLang.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_text));

        EditText addPhraseEditFirstLang = (EditText) findViewById(R.id.add_phrase_first_lang);
        addPhraseEditFirstLang.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_text));
        addPhraseEditFirstLang.setHintTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_placeholder));

        EditText editPhraseEditSecondLang = (EditText) findViewById(R.id.add_phrase_second_lang);
        editPhraseEditSecondLang.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_text));
        editPhraseEditSecondLang.setHintTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.dictionary_list_item_placeholder));

        database = DictionaryModel.instance(this).getDatabase();

        // These fields refer to the same two views styled above, and they are the ones read when
        // saving.
        editTextFirst = (EditText) findViewById(R.id.add_phrase_first_lang);
        editTextSecond = (EditText) findViewById(R.id.add_phrase_second_lang);
        ((ImageView)findViewById(R.id.custom_phrase_editor_flag)).setImageResource(LANG_ICON_RESOURCE_IDS[database.getForeignLanguage().getCode()]);


        phraseIndex = getIntent().getIntExtra("item_index", -1);
        // Only a positive index loads an existing phrase. Its getEn and getXx texts prefill the
        // two fields, so saving writes back the edited values.
        if (phraseIndex > 0) {
            phrase = database.getPhraseByid(phraseIndex);
            editTextFirst.setText(phrase.getEn());
            editTextSecond.setText(phrase.getXx());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without saving, so unsaved edits are discarded.
        finish();
    }

    private void saveAndCommit() {
        String first = editTextFirst.getText().toString();
        String second = editTextSecond.getText().toString();
        // Both fields must be non-empty. Text made only of spaces still passes this check.
        if (second.length() == 0 || first.length() == 0) {
            Toast.makeText(this, "Please check phrase values", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, "hello" and "hola" become "hello~~hola", passed with phraseIndex, which
        // stays -1 when the screen opened as a new phrase.
        database.updateUserPhrase(phraseIndex, first + "~~" + second);
        finish();
    }

    private void deletePhrase() {
        // The menu item that leads here is visible only for an existing phrase (phraseIndex > 0),
        // as set in onPrepareOptionsMenu.
        database.getUserDatabase().removePhrase(phraseIndex);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_phrases_editor_menu, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The remove item is both hidden and disabled for a new phrase, so there is no index to
        // delete.
        menu.findItem(R.id.remove_custom_phrase)
                .setVisible(phraseIndex > 0)
                .setEnabled(phraseIndex > 0);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, save and remove each consume the event by returning true. Any other item falls
        // through to the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.save_custom_phrase) {
            saveAndCommit();
            return true;
        } else if (itemId == R.id.remove_custom_phrase) {
            deletePhrase();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

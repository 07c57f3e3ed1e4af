/*
 * Lets the user create a word entry in the user dictionary or edit an existing one. onCreate
 * builds the views, then load picks the article from the "word" intent extra and fills either a
 * single newline-separated definition field or the advanced per-meaning editor, depending on a
 * stored preference. Every save path first copies the UI into mutableArticle
 * (saveWordAndDirection, then saveCurrentEditor), then runs validate and commit. Back and Home
 * save automatically when isDirty finds the article's editing snapshot differs from the one taken
 * at load. The nested controllers build meanings, translations and examples for the advanced
 * editor.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.addword.IItemController;
import com.talravio.android.dictionary.activities.addword.ItemListController;
import com.talravio.android.dictionary.activities.addword.ItemListHost;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleField;
import com.talravio.dictionary.model.translation.ArticleValidationError;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.util.ArrayList;

public class SimpleAddWordEditorScreen extends AppCompatActivity implements ItemListHost {

    /**
     * Null when adding a word; when editing, the article as loaded. It is passed to update as the
     * entry being replaced, and it exempts an unchanged word from the duplicate check.
     */
    private TranslationArticle originalArticle;
    /**
     * Working copy that the views are written into before every validate, commit and dirty check.
     */
    private MutableTranslationArticle mutableArticle;
    private AndroidDatabase database;
    private Preferences preferences;
    private Spinner mLanguageSpinner;
    private EditText mEditWord;
    private EditText simpleDefinitionTextField;
    private ViewGroup advancedDefinitionContainer;
    private Button toggleAdvancedButton;
    private MeaningListController meaningListController;
    /**
     * Editing snapshot taken after each editor load; isDirty compares the current snapshot against
     * it.
     */
    private String snapshot;

    //------------------------------------------------------------
    //                 Init
    //------------------------------------------------------------

    protected AndroidDatabase getDatabase() {
        return database;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new Preferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_word_editor);
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.add_word_editor_root));

        database = DictionaryModel.instance(this).getDatabase();

        // The spinner position is used directly as a direction ordinal by load and
        // saveWordAndDirection, so entry 0 must be the first language and entry 1 the foreign one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                new String[]{
                        getDatabase().getFirstLanguage().getName(),
                        getDatabase().getForeignLanguage().getName()});

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLanguageSpinner = (Spinner) findViewById(R.id.word_editor_language_spinner);
        mLanguageSpinner.setAdapter(adapter);

        simpleDefinitionTextField = (EditText)findViewById(R.id.simple_definition_text);
        advancedDefinitionContainer = (ViewGroup) findViewById(R.id.advanced_definition_editor);
        toggleAdvancedButton = (Button) findViewById(R.id.toggle_advanced_editor);
        toggleAdvancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSimpleOrAdvanced();
            }
        });

        mEditWord = findViewById(R.id.add_word_editor_caption);

        // When the word field loses focus, only word-level errors such as a duplicate are checked,
        // so they show before the user reaches Save.
        mEditWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!mEditWord.isFocused()) {
                    validateWord();
                }
            }
        });

        // Created before load because loadAdvancedEditor fills this controller.
        meaningListController = new MeaningListController(advancedDefinitionContainer, this);

        // load fills the fields and takes the snapshot; update only sets which editor is visible.
        load();
        update();
    }

    //------------------------------------------------------------
    //                 Analytics
    //------------------------------------------------------------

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

    //------------------------------------------------------------
    //                 Update
    //------------------------------------------------------------

    void loadAdvancedEditor() {
        meaningListController.load(mutableArticle.getMeanings());
    }

    void update() {
        boolean advancedEditor = isUsingAdvancedEditor();
        simpleDefinitionTextField.setVisibility(advancedEditor ? View.GONE : View.VISIBLE);
        advancedDefinitionContainer.setVisibility(advancedEditor ? View.VISIBLE : View.GONE);
    }

    boolean isUsingAdvancedEditor() {
        return preferences.isUsingAdvancedEditor();
    }

    //------------------------------------------------------------
    //                 Load
    //------------------------------------------------------------

    public void load() {
        // Defaults for a new word: no original, and an empty article in the English-to-foreign
        // direction.
        originalArticle = null;
        mutableArticle = new MutableTranslationArticle(getDatabase().getEnglishToForeignDirection());

        // Memento written by intent(Context, IWord); it is absent when the screen is opened to add
        // a word.
        String memento = getIntent().getStringExtra("word");
        if (memento != null) {
            Article word = getDatabase().getWord(memento);
            TranslationArticle originalData = word.getTranslationData();
            // A stored word without translation data is treated as an add prefilled with its text.
            // originalArticle stays null, so the duplicate check still runs for it.
            if (originalData != null) {
                originalArticle = originalData;
                mutableArticle = new MutableTranslationArticle(originalData);
                setTitle(R.string.action_edit_word);
            } else {
                mutableArticle.setWord(word.getWord());
                setTitle(R.string.action_add_word);
            }
        } else {
            setTitle(R.string.action_add_word);
        }

        mEditWord.setText(mutableArticle.getWord());
        loadCurrentEditor();
        // The direction ordinal selects the matching spinner entry.
        mLanguageSpinner.setSelection(mutableArticle.getDirection().getOrdinal());
    }

    void loadCurrentEditor() {
        if (isUsingAdvancedEditor()) {
            loadAdvancedEditor();
        } else {
            loadSimpleEditor();
        }
        // toggleSimpleOrAdvanced also calls this, so the baseline is retaken at each switch, after
        // the edits so far have been copied into mutableArticle.
        snapshot = createSnapshot();
    }

    void loadSimpleEditor() {
        simpleDefinitionTextField.setText(mutableArticle.getNewlineSeparatedMeanings());
    }

    //------------------------------------------------------------
    //                 Save
    //------------------------------------------------------------

    void validateWord() {
        // validate reads mutableArticle, so the word and direction are copied from the views
        // first.
        saveWordAndDirection();
        ArticleValidationError error = validate();
        // Only word errors are shown here; definition errors wait until a save.
        if (error != null && error.getField() == ArticleField.WORD) {
            // Defers showError until the focus-change callback has returned, so its requestFocus
            // does not run while focus is still moving.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showError(error);
                }
            });
        }
    }

    /**
     * On success the save is logged and the screen closes. If validation fails the error is shown;
     * if commit fails its toast is shown. In both cases the screen stays open with the data.
     */
    void saveAndCommit() {
        saveWordAndDirection();
        saveCurrentEditor();
        ArticleValidationError error = validate();
        if (error == null) {
            if (commit()) {
                AnalyticUtils.event(this, "WordEditor_Saved");
                returnToPreviousScreen(true);
            }
        } else {
            showError(error);
        }
    }

    ArticleValidationError validate() {
        // Validate duplicates first.
        IWord newWord = mutableArticle.getBasicWord();
        IWord originalWord = (originalArticle == null) ? null : originalArticle.getBasicWord();
        // The duplicate lookup is skipped when editing keeps the same memento. Editing "run" and
        // keeping "run" skips it; renaming it to a word already in the dictionary returns a WORD
        // error.
        if ((originalWord == null || !originalWord.getMemento().equals(newWord.getMemento()))
                && getDatabase().getUserDictionary().isDuplicate(newWord)) {
            return new ArticleValidationError(ArticleField.WORD, getString(R.string.word_editor_word_is_duplicate_error));
        } else {
            // Otherwise the article's own rules apply; null means valid.
            return mutableArticle.validate(this);
        }
    }

    /**
     * In the advanced editor a BODY error gets no field marker, and fields other than WORD and
     * BODY are not shown at all.
     */
    void showError(ArticleValidationError error) {
        ArticleField field = error.getField();
        if (field == ArticleField.WORD) {
            mEditWord.setError(error.getMessage());
            mEditWord.requestFocus();
        } else if (field == ArticleField.BODY && !isUsingAdvancedEditor()) {
            simpleDefinitionTextField.setError(error.getMessage());
            simpleDefinitionTextField.requestFocus();
        }
    }

    void saveWordAndDirection() {
        // Trimmed, so leading or trailing spaces never reach the stored word or the duplicate
        // check.
        mutableArticle.setWord(mEditWord.getText().toString().trim());
        mutableArticle.setDirection(getDatabase().getDirectionByOrdinal(mLanguageSpinner.getSelectedItemPosition()));
    }

    /**
     * With edited true, the new word's lookup is opened. Otherwise the original word's lookup is
     * opened, or nothing when adding.
     */
    void returnToPreviousScreen(boolean edited) {
        finish();
        IWord word = (edited) ? mutableArticle.getBasicWord() :
                (originalArticle == null) ? null :
                        originalArticle.getBasicWord();
        if (word != null) {
            LayoutUtil.navigateToDetailFragment(
                    this, LookupWordFragment.request(word), NavigationType.USER);
        }
    }

    boolean commit() {
        try {
            // With a null original this adds a new entry; otherwise it replaces the original one.
            getDatabase().getUserDictionary().update(originalArticle, mutableArticle);
            return true;

        } catch (UserDatabaseSavingFailed ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    void saveCurrentEditor() {
        if (isUsingAdvancedEditor()) {
            saveAdvancedEditor();
        } else {
            saveSimpleEditor();
        }
    }

    void saveSimpleEditor() {
        // Only the whole text is trimmed; blank lines inside it are passed on to
        // setNewlineSeparatedMeanings.
        mutableArticle.setNewlineSeparatedMeanings(simpleDefinitionTextField.getText().toString().trim());
    }

    private void saveAdvancedEditor() {
        mutableArticle.setMeanings(meaningListController.build());
    }

    /**
     * The current editor is saved first so its content carries over through mutableArticle. Then
     * the preference flips, the other editor is filled from the article, and the visibility is
     * updated.
     */
    void toggleSimpleOrAdvanced() {
        saveCurrentEditor();
        preferences.setUsingAdvancedEditor(!isUsingAdvancedEditor());
        loadCurrentEditor();
        update();
    }

    //------------------------------------------------------------
    //                 Actions
    //------------------------------------------------------------

    public static Intent intent(Context context) {
        return new Intent(context, SimpleAddWordEditorScreen.class);
    }

    /**
     * The memento is stored under "word", the key load reads.
     */
    public static Intent intent(Context context, IWord word) {
        Intent intent = new Intent(context, SimpleAddWordEditorScreen.class);
        intent.putExtra("word", word.getMemento());
        return intent;
    }

    //------------------------------------------------------------
    //                 Unsaved changes
    //------------------------------------------------------------

    boolean isDirty() {
        saveWordAndDirection();
        saveCurrentEditor();
        // A null baseline counts as clean.
        return snapshot != null && ! snapshot.equals(createSnapshot());
    }

    String createSnapshot() {
        return mutableArticle.getEditingSnapshot();
    }

    @Override
    public void onBackPressed() {
        // Changes are saved rather than dropped. If validation fails the screen stays open and
        // shows the error.
        if (isDirty()) {
            saveAndCommit();
        } else {
            super.onBackPressed();
        }
    }

    //------------------------------------------------------------
    //                 Menu
    //------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.word_editor_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same rule as Back, except an unchanged article still opens the original word's
            // lookup.
            if (isDirty()) {
                saveAndCommit();
            } else {
                returnToPreviousScreen(false);
            }
            return true;
        } else if (id == R.id.action_save) {
            saveAndCommit();
            return true;
        } else if (id == R.id.action_discard) {
            // Nothing is saved; the original word's lookup opens, or nothing when adding.
            returnToPreviousScreen(false);
            return true;
        } else if (id == R.id.action_help) {
            Uri uri = Uri.parse("http://help.example/support.php");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //------------------------------------------------------------
    //                 Item controllers
    //------------------------------------------------------------

    class MeaningListController extends ItemListController<WordMeaning, MeaningController> {

        public MeaningListController(ViewGroup container, ItemListHost host) {
            super(container, host);
        }

        @Override
        protected WordMeaning createEmptyModel() {
            return WordMeaning.empty(mutableArticle.getDirection());
        }

        @Override
        protected MeaningController createItemController(WordMeaning model) {
            return new MeaningController(model, getContainer(), this);
        }
    }

    /**
     * Change notifications from the nested lists end here without action.
     */
    @Override
    public void itemChanged() {
    }

    /**
     * One meaning: a definition field plus lists of translations and examples. As host of both
     * lists, it forwards their changes to the meaning list.
     */
    class MeaningController implements IItemController<WordMeaning>, ItemListHost {
        private final TranslationListController translationListController;
        private final ExampleListController exampleListController;
        private final WordMeaning originalModel;
        private final EditText definitionTextField;
        private final MeaningListController host;
        private final View root;
        private TextView header;

        public MeaningController(WordMeaning model, ViewGroup container, MeaningListController host) {
            this.originalModel = model;
            this.host = host;

            LayoutInflater inflater = getLayoutInflater();
            root = inflater.inflate(R.layout.word_editor_meaning, container, false);
            definitionTextField = root.findViewById(R.id.word_editor_advanced_definition);
            translationListController = new TranslationListController(
                    root.findViewById(R.id.translations_container), this);
            exampleListController = new ExampleListController(
                    root.findViewById(R.id.examples_container), this);

            definitionTextField.setText(model.getDefinition());
            translationListController.load(model.getTranslations());
            exampleListController.load(model.getExamples());

            header = root.findViewById(R.id.word_editor_meaning_section_header);

            definitionTextField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    host.itemChanged();
                }
            });


            Button moveUpButton = root.findViewById(R.id.action_move_up);
            moveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.moveUp(MeaningController.this);
                }
            });
        }

        @Override
        public void setCollectionIndex(int position) {
            // Replaces each "1" in the header text with the 1-based position; position 2 shows
            // "3".
            header.setText(getString(R.string.word_editor_meaning_section_header_text).replace("1", "" + (position + 1)));
        }

        @Override
        public View getView() {
            return root;
        }

        @Override
        public boolean isEmpty() {
            // The meaning counts as empty only when the definition, all translations and all
            // examples are empty.
            return definitionTextField.getText().length() == 0
                    && translationListController.isEmpty()
                    && exampleListController.isEmpty();
        }

        @Override
        public boolean isFocused() {
            return definitionTextField.isFocused()
                    || translationListController.isFocused()
                    || exampleListController.isFocused();
        }

        @Override
        public WordMeaning build() {
            // Uses the article's current direction, an empty string as the second argument and an
            // empty final list.
            return new WordMeaning.NormalWordMeaning(mutableArticle.getDirection(),
                    "",
                    definitionTextField.getText().toString(),
                    translationListController.build(),
                    exampleListController.build(),
                    new ArrayList<>());
        }

        @Override
        public void itemChanged() {
            host.itemChanged();
        }
    }

    /**
     * Translation list inside one meaning; new items take the article's current direction.
     */
    class TranslationListController extends ItemListController<WordTranslation, TranslationController> {

        public TranslationListController(ViewGroup container, ItemListHost host) {
            super(container, host);
        }

        @Override
        protected WordTranslation createEmptyModel() {
            return new WordTranslation(mutableArticle.getDirection(), "");
        }

        @Override
        protected TranslationController createItemController(WordTranslation model) {
            return new TranslationController(model, getContainer(), this);
        }
    }

    /**
     * One translation text field with a move-up button.
     */
    class TranslationController implements IItemController<WordTranslation> {
        private final WordTranslation originalModel;
        private final TranslationListController host;
        private View root;
        private EditText translationText;
        private Button moveUpButton;

        public TranslationController(WordTranslation model, ViewGroup container, TranslationListController host) {
            this.originalModel = model;
            this.host = host;

            LayoutInflater inflater = getLayoutInflater();
            root = inflater.inflate(R.layout.word_editor_translation, container, false);
            translationText = root.findViewById(R.id.translation_text);
            translationText.setText(model.getText());

            translationText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    host.itemChanged();
                }
            });

            moveUpButton = root.findViewById(R.id.action_move_up);
            moveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.moveUp(TranslationController.this);
                }
            });
        }

        @Override
        public void setCollectionIndex(int position) {
        }

        @Override
        public boolean isEmpty() {
            return translationText.length() == 0;
        }

        @Override
        public View getView() {
            return root;
        }

        @Override
        public boolean isFocused() {
            return translationText.isFocused();
        }

        @Override
        public WordTranslation build() {
            // Keeps the direction of the model it was created from, not the article's current
            // direction.
            return new WordTranslation(originalModel.getDirection(),
                    translationText.getText().toString());
        }
    }

    /**
     * Example list inside one meaning; new items are parsed from an empty string.
     */
    class ExampleListController extends ItemListController<WordExample, ExampleController> {

        public ExampleListController(ViewGroup container, ItemListHost host) {
            super(container, host);
        }

        @Override
        protected WordExample createEmptyModel() {
            return WordExample.parse(mutableArticle.getDirection(), "");
        }

        @Override
        protected ExampleController createItemController(WordExample model) {
            return new ExampleController(model, getContainer(), this);
        }
    }

    /**
     * One example as two fields: the example text and its translation.
     */
    class ExampleController implements IItemController<WordExample> {
        private final WordExample originalModel;
        private final ExampleListController host;
        private final View root;
        private final EditText firstTextField, secondTextField;

        public ExampleController(WordExample model, ViewGroup container, ExampleListController host) {
            this.originalModel = model;
            this.host = host;

            LayoutInflater inflater = getLayoutInflater();
            root = inflater.inflate(R.layout.word_editor_example, container, false);
            firstTextField = root.findViewById(R.id.example_first);
            secondTextField = root.findViewById(R.id.example_second);

            firstTextField.setText(model.getExample());
            // The second field shows the sanitized translation, and build stores whatever that
            // field holds as the translation.
            secondTextField.setText(model.getSanitizedTranslation());

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    host.itemChanged();
                }
            };

            // One watcher serves both fields, so an edit to either one notifies the host.
            firstTextField.addTextChangedListener(textWatcher);
            secondTextField.addTextChangedListener(textWatcher);
        }

        @Override
        public boolean isEmpty() {
            return firstTextField.length() == 0
                    && secondTextField.length() == 0;
        }

        @Override
        public View getView() {
            return root;
        }

        @Override
        public boolean isFocused() {
            // Only the first field is considered for focus.
            return firstTextField.isFocused();
        }

        @Override
        public WordExample build() {
            return new WordExample(originalModel.getDirection(),
                    firstTextField.getText().toString(),
                    secondTextField.getText().toString());
        }

        @Override
        public void setCollectionIndex(int position) {
        }
    }
}

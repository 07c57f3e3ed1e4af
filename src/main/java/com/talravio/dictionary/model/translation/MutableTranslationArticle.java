package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An article being edited: word, direction and meanings can be changed, the rest is kept from the
 * article it was made from.
 */
public class MutableTranslationArticle implements TranslationArticle {
    private String word = "";
    private String alternative;
    private Direction direction;
    private String gender = "";
    private List<WordMeaning> meanings = new ArrayList<WordMeaning>();
    private List<WordExample> examples = new ArrayList<WordExample>();
    private ArticleMetadata metadata = new ArticleMetadata(null, 0, 0, 0);

    /** A new, empty article. */
    public MutableTranslationArticle(Direction direction) {
        this.direction = direction;
    }

    public MutableTranslationArticle(TranslationArticle original) {
        this.word = original.getWord();
        this.alternative = original.getAlternativeForm();
        this.direction = original.getDirection();
        this.gender = original.getGender();
        this.meanings = new ArrayList<WordMeaning>(original.getMeanings());
        this.examples = new ArrayList<WordExample>(original.getExamples());
        this.metadata = original.getMetadata();
    }

    @Override
    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    public void setMeanings(List<WordMeaning> meanings) {
        this.meanings = meanings;
    }

    /**
     * The meanings in the simple editor's text: one after another, each in its full text.
     */
    public String getNewlineSeparatedMeanings() {
        List<String> texts = new ArrayList<String>();
        for (WordMeaning meaning : meanings) {
            texts.add(meaning.getFullText());
        }
        return StringUtils.join(texts, "\n");
    }

    /**
     * Reads the simple editor's text: each unprefixed line starts a meaning, and the prefixed
     * lines (tags, Def:, Ex:) around it belong to it.
     */
    public void setNewlineSeparatedMeanings(String text) {
        List<WordMeaning> parsed = new ArrayList<WordMeaning>();
        while (text.length() > 0) {
            List<String> rest = new ArrayList<String>();
            parsed.add(WordMeaning.parse(direction, text, rest));
            text = StringUtils.join(rest, "\n");
        }
        this.meanings = parsed;
    }

    /** The editable state as one string, to tell whether anything was changed. */
    public String getEditingSnapshot() {
        return word + "\n" + direction.getOrdinal() + "\n" + getNewlineSeparatedMeanings();
    }

    /**
     * The first problem found: an empty word, no meaning at all, or a malformed meaning. Null
     * when the article can be saved.
     */
    public ArticleValidationError validate(Context context) {
        if (word.length() == 0) {
            return new ArticleValidationError(ArticleField.WORD, context.getString(R.string.word_editor_word_is_empty_error));
        }
        if (meanings.isEmpty()) {
            return new ArticleValidationError(ArticleField.BODY, context.getString(R.string.word_editor_definition_is_empty_error));
        }
        for (WordMeaning meaning : meanings) {
            ArticleValidationError error = meaning.validate();
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    @Override
    public String getAlternativeForm() {
        return alternative;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public List<WordExample> getExamples() {
        return examples;
    }

    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }

    @Override
    public IWord getBasicWord() {
        return new BasicWord(word, direction);
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}

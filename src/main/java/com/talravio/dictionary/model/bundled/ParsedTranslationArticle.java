/*
 * Holds one read-only translation entry and builds it from the packed text stored in the database.
 * parse splits that text into header, meanings, synonyms and examples sections. It turns the
 * meanings and examples into WordMeaning and WordExample objects through their own parse methods
 * and passes everything to the constructor. The constructor rejects null for every field except
 * the alternative form, and the getters return the stored values and lists directly.
 */
package com.talravio.dictionary.model.bundled;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class ParsedTranslationArticle implements TranslationArticle {
    private static final String TAG = "ParsedTranslationArticle";
    
    private final Direction direction;
    private final ArticleMetadata metadata;
    private final List<WordMeaning> meanings;
    private final IWord word;
    
    private final String alternative;
    private final String gender;
    private final List<WordExample> examples;
    
    /**
     * The alternative form may be null, and parse leaves it null when the header has fewer than
     * three parts. Every other argument throws NullPointerException when null, and the lists are
     * stored as given rather than copied.
     */
    public ParsedTranslationArticle(IWord word, String alternative, Direction direction, ArticleMetadata metadata, List<WordMeaning> meanings, String gender, List<WordExample> examples) {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (direction == null) {
            throw new NullPointerException("direction is null");
        }
        if (metadata == null) {
            throw new NullPointerException("metadata is null");
        }
        if (meanings == null) {
            throw new NullPointerException("senses is null");
        }
        if (gender == null) {
            throw new NullPointerException("gender is null");
        }
        if (examples == null) {
            throw new NullPointerException("examples is null");
        }
        this.word = word;
        this.alternative = alternative;
        this.direction = direction;
        this.metadata = metadata;
        this.meanings = meanings;
        this.gender = gender;
        this.examples = examples;
    }
    
    @Override
    public String getWord() {
        return word.getWord();
    }


    @Override
    public String getAlternativeForm() {
        return alternative;
    }
    
    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    @Override
    public List<WordExample> getExamples() {
        return examples;
    }

    /**
     * Sections after the header are optional. With only a header, the meanings, synonyms and
     * examples sections become empty strings and end up as empty lists.
     */
    public static ParsedTranslationArticle parse(IWord word, ArticleMetadata metadata, Direction direction, String meaningsAndExamples) {
        final String[] sections = meaningsAndExamples.split(Database.SEP_0);
        String header = sections[0];
        String[] headerParts = header.split(Database.SEP_3);
        String meaningsSection = "";
        if (sections.length >= 2) {
            meaningsSection = sections[1];
        }
        String[] meaningParts = meaningsSection.split(Database.SEP_1);
        String synonymsSection = "";
        if (sections.length >= 3) {
            synonymsSection = sections[2];
        }
        final String[] synonyms = synonymsSection.split(Database.SEP_1);
        
        String examplesSection = "";
        if (sections.length >= 4) {
            examplesSection = sections[3];
        }
        String[] exampleParts = examplesSection.split(Database.SEP_1);
        
        // String.split on an empty string returns a single empty element. Without this reset, an
        // absent section would produce one meaning parsed from an empty string; the same holds for
        // the examples below.
        if (meaningParts.length == 1 && meaningParts[0].length() == 0) {
            meaningParts = new String[] {};
        }
        if (synonyms.length == 1 && synonyms[0].length() == 0) {
            // unused;
        }
        if (exampleParts.length == 1 && exampleParts[0].length() == 0) {
            exampleParts = new String[] {};
        }
        // The first header part is the gender with every '#' removed, e.g. "#m" becomes "m". The
        // second part is not read, and the third part, when present, is the alternative form.
        String gender = headerParts[0].replace("#", "");
        String alternative = null;
        if (headerParts.length >= 3) {
            alternative = headerParts[2];
        }
        List<WordMeaning> meaningList = new ArrayList<WordMeaning>(meaningParts.length);
        for (int i = 0; i < meaningParts.length; i++) {
            // Each meaning is parsed with the article's direction, and the third argument is
            // always passed as null here.
            meaningList.add(WordMeaning.parse(direction, meaningParts[i], null));
        }
        List<WordExample> examples = new ArrayList<WordExample>();
        for (int i = 0; i < exampleParts.length; i++) {
            examples.add(WordExample.parse(direction, exampleParts[i]));
        }
        return new ParsedTranslationArticle(word, alternative, direction, metadata, meaningList, gender, examples);
    }

    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }

    @Override
    public IWord getBasicWord() {
        return word;
    }

    /**
     * Articles parsed from stored database text always report that they can't be edited.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

}

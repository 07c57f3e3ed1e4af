/*
 * Models one meaning of an article and converts between its line-based text form and objects.
 * parse classifies each line: "Ex:" lines become WordExamples, "#" lines give tags, "Def:" gives
 * the definition. The first other line is either a conjugation such as `Past form of "hear"` or an
 * optional qualifier followed by translations separated by semicolons.
 * NormalWordMeaning.getFullText writes the same format back, while ConjugatedWordMeaning keeps its
 * raw line. Each subclass answers the whole abstract interface, returning empty values where a
 * field does not apply, so ArticleHtml can branch on isConjugatedForm alone.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One meaning of an article: translations with an optional qualifier,
 * definition, tags and examples, or a conjugated form of another word. An
 * article can have multiple meanings.
 */
public abstract class WordMeaning {

  public static class NormalWordMeaning  extends WordMeaning {

    private final Direction direction;

    private final String qualifier;

    private final List<WordTranslation> translations;

    private final String definition;

    private final List<WordExample> examples;

    private final List<String> tags;

    /**
     * Filled once in the constructor; validate reports only the first entry.
     */
    private List<String> validationErrors;

    public NormalWordMeaning(Direction direction, String qualifier, String definition, List<WordTranslation> translations,
        List<WordExample> examples, List<String> tags) {
      if (direction == null) {
        throw new NullPointerException("direction is null");
      }
      if (qualifier == null) {
        throw new NullPointerException("qualifier is null");
      }
      if (translations == null) {
        throw new NullPointerException("translations is null");
      }
      if (examples == null) {
        throw new NullPointerException("examples is null");
      }
      if (tags == null) {
        throw new NullPointerException("tags is null");
      }
      // Errors from qualifier normalization are collected first, then each translation's errors in
      // list order.
      List<String> validationErrors = new ArrayList<String>();
      this.direction = direction;
      // The normalized qualifier is what gets stored, so getQualifier and getFullText return that
      // form rather than the input.
      this.qualifier = TagUtil.normalizeAndValidateTags(qualifier, validationErrors);
      this.translations = translations;
      for (WordTranslation t : this.translations) {
        validationErrors.addAll(t.getValidationErrors());
      }
      this.examples = examples;
      this.tags = tags;
      // A null definition becomes "", so callers can test its length without a null check.
      this.definition = definition == null ? "" : definition;
      this.validationErrors = validationErrors;
    }

    @Override
    public Direction getDirection() {
      return direction;
    }

    /**
     * For qualifier "informal", translations "hi" and "hello", tag "slang", definition "greeting"
     * and one example, the result is "informal: hi; hello\n#slang\nDef: greeting\nEx: hola -- hi",
     * which parse splits back into the same parts.
     */
    @Override
    public String getFullText() {
      List<String> parts = new ArrayList<String>();
      parts.add(getQualifierPlusTranslations());
      // Add tags
      if (tags.size() > 0) {
        List<String> prefixedTags = new ArrayList<String>();
        for (String t : this.tags) {
          prefixedTags.add(TAG_PREFIX + t);
        }
        parts.add(StringUtils.join(prefixedTags, " "));
      }
      // Add definition
      if (definition.length() > 0) {
        parts.add(PREFIX_DEFINITION + " " + definition.trim());
      }
      // Add examples
      for (WordExample e : examples) {
        parts.add(PREFIX_EXAMPLE + " " + e.getEncodedRepresentation());
      }
      return StringUtils.join(parts, PART_SEPARATOR);
    }

    /**
     * Puts the qualifier and ": " in front only when the qualifier is non-empty.
     */
    String getQualifierPlusTranslations() {
      String text = this.getJoinedTranslations();
      if (qualifier.length() > 0) {
        text = this.qualifier + ": " + text;
      }
      return text;
    }

    private String getJoinedTranslations() {
      List<String> texts = new ArrayList<String>();
      for (WordTranslation translation : translations) {
        texts.add(translation.getText());
      }
      return StringUtils.join(texts, "; ");
    }

    @Override
    public String getDefinition() {
      return definition;
    }

    @Override
    public String getQualifier() {
      return qualifier;
    }

    @Override
    public List<WordTranslation> getTranslations() {
      return translations;
    }

    @Override
    public List<WordExample> getExamples() {
      return examples;
    }

    /**
     * Returns null when there are no errors; otherwise returns one BODY error carrying the first
     * message.
     */
    @Override
    public ArticleValidationError validate() {
      if (validationErrors.isEmpty()) {
        return null;
      } else {
        return new ArticleValidationError(ArticleField.BODY,

            validationErrors.get(0));
      }
    }

    @Override
    public String getConjugatedFormTense() {
      return null;
    }

    @Override
    public String getConjugatedFormBaseWord() {
      return null;
    }

    @Override
    public boolean isConjugatedForm() {
      return false;
    }

  }

  /**
   * A conjugated form. raw is the whole line it was parsed from, so getFullText returns it
   * unchanged; tense is null when the line starts with "Verb form of".
   */
  public static class ConjugatedWordMeaning extends WordMeaning {

    private final String raw;

    private final String baseWord;

    private final String tense;

    private final Direction direction;

    public ConjugatedWordMeaning(Direction direction, String raw, String tense, String baseWord) {
      this.direction = direction;
      if (raw == null) {
        throw new NullPointerException("raw is null");
      }
      if (baseWord == null) {
        throw new NullPointerException("baseWord is null");
      }
      this.raw = raw;
      this.tense = tense;
      this.baseWord = baseWord;
    }

    @Override
    public String getFullText() {
      return raw;
    }

    @Override
    public String getDefinition() {
      return "";
    }

    @Override
    public String getQualifier() {
      return "";
    }

    @Override
    public List<WordTranslation> getTranslations() {
      return Collections.emptyList();
    }

    @Override
    public List<WordExample> getExamples() {
      return Collections.emptyList();
    }

    @Override
    public String getConjugatedFormBaseWord() {
      return baseWord;
    }

    @Override
    public String getConjugatedFormTense() {
      return tense;
    }

    @Override
    public Direction getDirection() {
      return direction;
    }

    @Override
    public boolean isConjugatedForm() {
      return true;
    }

    @Override
    public ArticleValidationError validate() {
      return null;
    }

  }

  /**
   * Line separator shared by parse and getFullText.
   */
  private static final String PART_SEPARATOR = "\n";

  /**
   * Uses a straight double quote; a conjugation is detected when this substring appears anywhere
   * in the first unprefixed line.
   */
  private static final String FORM_OF = " form of \"";

  private static final String VERB_FORM_OF = "Verb form of \"";

  private static final String TAG_PREFIX = "#";

  private static final String PREFIX_EXAMPLE = "Ex:";

  private static final String PREFIX_DEFINITION = "Def:";

  public abstract boolean isConjugatedForm();

  public abstract String getConjugatedFormBaseWord();

  public abstract String getConjugatedFormTense();

  /**
   * In the current direction
   */
  public abstract Direction getDirection();

  /**
   * The complete text representation. (includes qualifier, translations,
   * definition, examples)
   */
  public abstract String getFullText();

  public abstract String getDefinition();

  public abstract String getQualifier();

  public abstract List<WordTranslation> getTranslations();

  public abstract List<WordExample> getExamples();

  // Parses either a normal meaning or a conjugated form
  // like "Verb form of "hear"".
  public static WordMeaning parse(Direction direction, String text, List<String> unparsedParts) {
    // Lines are classified by prefix, so their order does not matter, except that only the first
    // unprefixed line fills the qualifier-and-translations slot and a later "Def:" line overwrites
    // an earlier one.
    String[] blocks = text.split(PART_SEPARATOR);

    // Step 1: parse out translation sense, definition, and examples
    List<WordExample> examples = new ArrayList<WordExample>();
    List<String> tags = new ArrayList<String>();
    String qualifierAndTranslationString = "";
    String definition = "";
    for (int i = 0; i < blocks.length; i++) {
      String block = blocks[i];
      if (block.startsWith(PREFIX_EXAMPLE)) {
        examples.add(WordExample.parse(direction, block.substring(PREFIX_EXAMPLE.length()).trim()));
      } else if (block.startsWith(TAG_PREFIX)) {
        // "#slang #rare" splits on runs of spaces and '#' into "", "slang" and "rare"; the empty
        // leading piece is dropped.
        String[] blockTags = block.split("[ " + TAG_PREFIX + "]+");
        for (String t : blockTags) {
          t = t.trim();
          if (t.length() > 0) {
            tags.add(t);
          }
        }
      } else if (block.startsWith(PREFIX_DEFINITION)) {
        definition = block.substring(PREFIX_DEFINITION.length()).trim();
      } else if (qualifierAndTranslationString.length() == 0) {
        qualifierAndTranslationString = block;
      } else {
        // When a list is given, the first extra unprefixed line and every line after it, prefixed
        // or not, are handed back and parsing stops. With null, that line is dropped and later
        // prefixed lines are still parsed.
        if (unparsedParts != null) {
          // The remaining parts aren't parsed here, so hand them back
          // through the optional unparsedParts list.
          for (int j = i; j < blocks.length; j++) {
            unparsedParts.add(blocks[j]);
          }
          break;
        }
      }
    }

    // Step 2: if this is an inflected word, then handle differently
    int ofIndex = qualifierAndTranslationString.indexOf(FORM_OF);
    if (ofIndex >= 0) {
      // It is inflection
      final String tense;
      if (qualifierAndTranslationString.startsWith(VERB_FORM_OF)) {
        tense = null;
      } else {
        tense = qualifierAndTranslationString.substring(0, ofIndex).trim();
      }
      String baseWord = qualifierAndTranslationString.substring(ofIndex + FORM_OF.length()).trim();
      // The base word should end with a quote, let's strip that out
      if (baseWord.endsWith("\"")) {
        baseWord = baseWord.substring(0, baseWord.length() - 1).trim();
      }
      return new ConjugatedWordMeaning(direction, qualifierAndTranslationString, tense, baseWord);
    } else {
      // A qualifier, if any, is separated from the translations by the
      // first colon
      String qualifier = "";
      // The limit of 2 splits only at the first colon, so "informal: hi; hello" gives qualifier
      // "informal" and translations " hi; hello".
      String[] qualifierParts = qualifierAndTranslationString.split(":", 2);
      String translationString;
      if (qualifierParts.length == 1) {
        // There wasn't a colon!
        translationString = qualifierParts[0];
      } else {
        qualifier = qualifierParts[0].trim();
        translationString = qualifierParts[1];
      }
      // Step 3: parse translations
      String[] translationParts = translationString.split(";");
      List<WordTranslation> translations = new ArrayList<WordTranslation>(translationParts.length);
      for (int i = 0; i < translationParts.length; i++) {
        translations.add(WordTranslation.parse(direction, translationParts[i].trim()));
      }

      // Step 4: generate the body
      return new NormalWordMeaning(direction, qualifier, definition, translations, examples, tags);
    }
  }

  /**
   * Returns a normal meaning with no qualifier, definition, translations, examples or tags, each
   * list a new mutable ArrayList.
   */
  public static WordMeaning empty(Direction direction) {
    return new NormalWordMeaning(direction, "", "", new ArrayList<WordTranslation>(), new ArrayList<WordExample>(),
        new ArrayList<String>());
  }

  public abstract ArticleValidationError validate();
}

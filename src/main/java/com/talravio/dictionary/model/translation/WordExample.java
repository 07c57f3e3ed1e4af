/*
 * Holds one usage example and its optional translation, parsed from a string separated by a
 * newline or by " -- " and written back with " -- ". A copy of the translation is also kept with
 * parts of speech removed. toHtml links the example in the source language and that cleaned
 * translation in the destination language.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.Versions;
import com.talravio.dictionary.model.util.TranslationUtil;

public class WordExample {

  private final Direction direction;

  private final String example;

  /**
   * Translation after TranslationUtil.removePartsOfSpeech; used by toHtml and toString but not by
   * getEncodedRepresentation.
   */
  private final String sanitizedTranslation;

  private final String translation;

  /**
   * "Hola -- Hello" has no newline, so the second split gives example "Hola" and translation
   * "Hello". Parts after the second are ignored, the example is not trimmed while the translation
   * is, and text with no separator gets an empty translation.
   */
  public static WordExample parse(Direction direction, String text) {
    String[] parts = text.split("\n");
    // Fall back to the " -- " separator
    if (parts.length == 1) {
      parts = text.split(" -- ");
    }
    String example = parts[0];
    String translation = parts.length >= 2 ? parts[1].trim() : "";
    return new WordExample(direction, example, translation);
  }

  public WordExample(Direction direction, String example, String translation) {
    if (direction == null) {
      throw new NullPointerException("databaseDirection is null");
    }
    if (example == null) {
      throw new NullPointerException("example is null");
    }
    this.direction = direction;
    this.example = example;
    this.translation = translation == null ? "" : translation;
    this.sanitizedTranslation = TranslationUtil.removePartsOfSpeech(this.translation);
  }

  public Direction getDirection() {
    return direction;
  }

  public String getExample() {
    return example;
  }

  public String getSanitizedTranslation() {
    return sanitizedTranslation;
  }

  /**
   * Keeps the raw translation, parts of speech included, in the " -- " form that parse reads back;
   * it adds no separator when the translation is empty.
   */
  public String getEncodedRepresentation() {
    if (translation.length() > 0) {
      return example + " -- " + translation;
    } else {
      return example;
    }
  }

  @Override
  public String toString() {
    return example + " -- " + sanitizedTranslation;
  }

  public String toHtml(boolean isForChromeSpeak) {
    Language textlang = direction.getSrc();
    Language otherlang = direction.getDst();
    String text = WordTranslation.format(textlang, otherlang, example, TranslationUtil.removePartsOfSpeech(example),
        ArticleHtml.SPAN_EXAMPLE, isForChromeSpeak);
    String unqualifiedText;
    String otherText;
    if (sanitizedTranslation.length() > 0) {
      otherlang = direction.getDst();
      textlang = direction.getSrc();
      unqualifiedText = TranslationUtil.removePartsOfSpeech(sanitizedTranslation);
      otherText = " \u2014 " + WordTranslation.format(otherlang, textlang, sanitizedTranslation, unqualifiedText,
          ArticleHtml.SPAN_TRANSLATION_TEXT, isForChromeSpeak);
    } else {
      otherText = "";
    }
    // Applied only to the translation part, after it has been formatted, so braces in the example
    // text are kept.
    if (Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
      otherText = otherText.replace('{', '(');
      otherText = otherText.replace('}', ')');
    }
    return HtmlUtil.div(ArticleHtml.DIV_ITEM, text + otherText);
  }

}

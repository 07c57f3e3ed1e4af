package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.platform.Versions;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A WordTranslation is one translation of a (meaning/definition of) a word in
 * some direction.
 */
public class WordTranslation {

  private final Direction direction;

  private final String text;

  private final List<String> validationErrors;

  /**
   * Errors from normalization are kept per translation, and NormalWordMeaning gathers them all.
   */
  public WordTranslation(Direction direction, String text) {
    if (direction == null) {
      throw new NullPointerException("direction is null");
    }
    if (text == null) {
      throw new NullPointerException("text is null");
    }
    this.direction = direction;
    List<String> validationErrors = new ArrayList<String>();
    String newText = TagUtil.normalizeAndValidateTags(text, validationErrors);
    if (Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
      newText = newText.replace('{', '(');
      newText = newText.replace('}', ')');
    }
    this.text = newText;
    this.validationErrors = validationErrors;
  }

  public List<String> getValidationErrors() {
    return validationErrors;
  }

  public static WordTranslation parse(Direction direction, String translation) {
    return new WordTranslation(direction, translation);
  }

  public String toHtml(boolean isForChromeSpeak) {
    // The translation text is in the destination language, so dst is passed as the text's language
    // and src as the other one.
    return WordTranslation.format(direction.getDst(), direction.getSrc(), text, getUnqualifiedText(),
        ArticleHtml.SPAN_TRANSLATION_TEXT, isForChromeSpeak);
  }

  /**
   * The displayed text keeps its bracketed parts of speech, while the link target is built from
   * unqualifiedText, the caller's copy with those removed, together with both languages.
   */
  public static String format(Language lang, Language otherlang, String text, String unqualifiedText, String clazz, boolean isForChromeSpeak) {
    String menuHref = "menu://#" + PlatformUtil.getURLEncodedMemento(new BasicWord(unqualifiedText,
        lang, otherlang));
    String tagged = ArticleHtml.formatTextWithPartsOfSpeech(text, clazz);
    String html;
    if (isForChromeSpeak) {
      html = tagged;
    } else {
      html = "<a class='contextmenu' href='" + menuHref + "'>" + tagged + "</a>";
    }
    return html;
  }

  public String getText() {
    return text;
  }

  public String getUnqualifiedText() {
    return TranslationUtil.removePartsOfSpeech(text);
  }

  public Direction getDirection() {
    return direction;
  }

}

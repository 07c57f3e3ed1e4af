/*
 * Turns parsed translation articles into HTML fragments and builds the style sheet those fragments
 * depend on. articleToHtml passes each WordMeaning to meaningToHtml and then renders the
 * article-level examples. Without an active subscription it shows only part of those examples and
 * adds a premium link. The two wrapper methods put that body in a "main" div and put the CSS from
 * css() in front of it. The class-name constants here are also emitted by WordExample and
 * WordTranslation and styled by css(), so a renamed constant must still match its rule.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.CssUtil;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.platform.Versions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Code to render Article objects to HTML.
 * 
 */
public class ArticleHtml {

  /**
   * Size passed to css() by both wrappers; it sets the font size of the sense, translation,
   * example and part-of-speech classes only.
   */
  public static final int BASE_FONT = 18;

  public static final String DIV_SENSE = "clsbed";

  public static final String DIV_ITEM = "item";

  public static final String SPAN_SENSE_TEXT = "clssense";

  public static final String SPAN_TRANSLATION_TEXT = "clstran";

  public static final String SPAN_EXAMPLE = "example";

  public static final String WEBVIEW_HREF_CONJUGATION_PREFIX = "CONJ-";

  public final static FontInfo FONT_TRANSLATION = new FontInfo(null, true, false, false, "@VERB_FORM_STYLE@");
  public final static FontInfo FONT_SENSE_LABEL = new FontInfo(null, false, true, false, "@PRONOUN_STYLE@");
  public final static FontInfo FONT_EXAMPLE = new FontInfo(null, false, false, false, "#000000");

  public static final String SPAN_NOTE = "example";

  public static final String SPAN_PART_OF_SPEECH = "clspofs";
  /**
   * Matches one bracketed run such as "[noun]": an opening bracket, at least one non-bracket
   * character, then the closing bracket; "[]" does not match.
   */
  private static final Pattern PATTERN_PART_OF_SPEECH = Pattern.compile("\\[[^\\]]+\\]");

  /**
   * Hands the text, its own class, the bracket pattern and SPAN_PART_OF_SPEECH as the class for
   * matches to HtmlUtil.formatExtracts; used for qualifiers, conjugation labels, translations and
   * examples.
   */
  public static String formatTextWithPartsOfSpeech(String text, String clazz) {
    return HtmlUtil.formatExtracts(text, clazz, PATTERN_PART_OF_SPEECH, SPAN_PART_OF_SPEECH);
  }

  public final static FontInfo FONT_PART_OF_SPEECH = new FontInfo(null, false, true, false, "@GREENFONTCOLOR@");

  public static String css(int baseFont) {
    return HtmlUtil.style(
        "html, body { font-face: Arial; padding: 0px 4px; margin: 0px; background-color: @VIEWBACKGROUND@; color: @MAINFONTCOLOR@; }",
        "ol { padding: 0 0 0 23px; margin: 0; color: @GREENFONTCOLOR@; }",
        "li { padding: 0; margin: 0; color: @GREENFONTCOLOR@; }",
        "a { text-decoration: none; }",
        cssDivMainPaddingBottom(null),
        ".section { margin: 10px 0px 0px; }",
        cssDivSuggest(),
        ".suggest a { color: #848484 }",
        ".suggest a:hover { color: @MAINFONTCOLOR@; }",
        ".premium { margin-top: 15px; font-size: 17px }",
        ".premium a { color: #848484 }",
        ".premium a:hover { color: @MAINFONTCOLOR@; }",
        "h2 { }",
        CssUtil.classRule(DIV_ITEM, "margin-left: 10px; text-indent: -10px;"),
        CssUtil.classRule(DIV_SENSE, "margin-left: 10px; text-indent: -10px;"),
        CssUtil.classRule(SPAN_SENSE_TEXT, FONT_SENSE_LABEL.toCss(), CssUtil.fontSize(baseFont)),
        CssUtil.classRule(SPAN_TRANSLATION_TEXT, FONT_TRANSLATION.toCss(), CssUtil.fontSize(baseFont)),
        CssUtil.classRule(SPAN_EXAMPLE, FONT_EXAMPLE.toCss(), CssUtil.fontSize(baseFont), "color: @MAINFONTCOLOR@;"),
        CssUtil.classRule(SPAN_PART_OF_SPEECH, FONT_PART_OF_SPEECH.toCss(), CssUtil.fontSize(baseFont)));
  }

  /**
   * Reads the localized examples heading and returns it as one h2 element followed by a newline.
   */
  public static String examplesHeader(Context context) {
    return "<h2>" + context.getString(R.string.article_subheader_examples) + "</h2>\n";
  }

  public static String cssDivSuggest() {
    return cssDivSuggest(null, null, null, null, null);
  }

  /**
   * Each null argument takes its default, so the no-argument form yields ".suggest { margin: -35px
   * 15px 0px 0px; text-align: right; font-size: 15px }"; the four numbers fill the margin
   * shorthand in top, right, bottom, left order.
   */
  public static String cssDivSuggest(Integer paddingTop, Integer paddingRight, Integer paddingBottom, Integer paddingLeft, Integer fontSize) {
    if (paddingTop == null) {
      paddingTop = -35;
    }
    if (paddingRight == null) {
      paddingRight = 15;
    }
    if (paddingBottom == null) {
      paddingBottom = 0;
    }
    if (paddingLeft == null) {
      paddingLeft = 0;
    }
    if (fontSize == null) {
      fontSize = 15;
    }
    return ".suggest { margin: " + paddingTop + "px " + paddingRight + "px " + paddingBottom + "px " + paddingLeft
        + "px; text-align: right; font-size: " + fontSize + "px }";
  }

  /**
   * A null height gives "padding-bottom: 60px"; with border-box sizing that padding counts inside
   * the 100% minimum height instead of being added to it, and the suggest div that follows main
   * uses its negative top margin to sit in that space.
   */
  public static String cssDivMainPaddingBottom(Integer height) {
    if (height == null) {
      height = 60;
    }
    return ".main { "
        + "-webkit-box-sizing: border-box; box-sizing: border-box; " 
        +  "min-height: 100%; " 
        + "padding-bottom: " + height + "px }";
  }

  /**
   * Returns the body only: an ordered list with one item per meaning (emitted even when empty),
   * the rating placeholder, the examples section when there are examples, and the premium link
   * when there are more than three examples and no active subscription.
   */
  public static String articleToHtml(TranslationArticle article, boolean isForChromeSpeak, Context context) {
    List<WordMeaning> meanings = article.getMeanings();
    List<WordExample> examples = article.getExamples();

    // Examples past this index are held back from users without an active subscription.
    int EXAMPLE_LIMIT_FREE_USER = 3;

    // See if we have hidden/restricted examples
    // and need to add a button for them
    boolean restrictExamplesVisibility = examples.size() > EXAMPLE_LIMIT_FREE_USER ? true : false;

    StringBuilder sb = new StringBuilder();
    // Do we need to show only sampling from the examples list?
    boolean fullExamplesAvailable = DictionaryModel.instance(context).getCloud().isSubscriptionActive();

    sb.append("<ol>");
    for (int i = 0; i < meanings.size(); i++) {
      WordMeaning meaning = meanings.get(i);
      sb.append("<li>");
      meaningToHtml(meaning, sb, isForChromeSpeak);
      sb.append("</li>");
    }
    sb.append("</ol>");

    // Left as an HTML comment so a caller can replace it; if nothing replaces it, it renders as
    // nothing.
    sb.append("\n" + RATING_PLACEHOLDER + "\n\n");

    // How many examples should we show?
    if (examples.size() > 0) {
      // With three or fewer examples the count stays at the limit, which already covers the whole
      // list.
      int count = EXAMPLE_LIMIT_FREE_USER;
      if (examples.size() > EXAMPLE_LIMIT_FREE_USER) {
        // Free users see the limit plus half of the remaining examples
        count = EXAMPLE_LIMIT_FREE_USER + (int) Math.ceil(0.5 * (examples.size() - EXAMPLE_LIMIT_FREE_USER));

      }
      sb.append("<div class='section'>\n");
      sb.append(examplesHeader(context));

      for (int i = 0; i < examples.size(); i++) {
        WordExample e = examples.get(i);
        // Only show rest of list to paying users
        if (fullExamplesAvailable || i < count) {
          sb.append(e.toHtml(isForChromeSpeak));
          sb.append("\n");
        }
      }
      sb.append("</div>\n");
    }
    if (!fullExamplesAvailable && restrictExamplesVisibility) {
      sb.append(getPremiumHtml(context));
    }

    return sb.toString();
  }

  /**
   * Builds the full page: the CSS, then the body in a "main" div with the placeholder replaced by
   * the review prompt, which may be empty, then the suggest-improvement link unless the second
   * language is Japanese.
   */
  public static String articleToHtmlWithBlackjackAndHookers(Context context, Article a, TranslationArticle translation,
      boolean isForChromeSpeak) {
    String body = HtmlUtil.div("main", articleToHtml(translation, isForChromeSpeak, context).replace(RATING_PLACEHOLDER,
        getReviewPrompt(context)));
    String bottom;
    // The same Japanese test appears in WordExample and WordTranslation, where it swaps braces for
    // parentheses.
    if (Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
      bottom = "";
    } else {
      bottom = getSuggestImprovementHtml(context, a);
    }
    return css(BASE_FONT) + body + bottom;
  }

  /**
   * Same page without the review prompt or the suggest link; the placeholder comment stays in the
   * HTML.
   */
  public static String articleToHtmlWithoutBlackjackAndHookers(Context context, Article a, TranslationArticle translation,
      boolean isForChromeSpeak) {
    String body = HtmlUtil.div("main", articleToHtml(translation, isForChromeSpeak, context));
    return css(BASE_FONT) + body;
  }

  /**
   * Appends one meaning to sb. A conjugated form becomes one sense div linking to its base word.
   * Any other meaning becomes a sense div holding the qualifier and translations, then a
   * blockquote of its examples and a blockquote of its definition, each added only when non-empty.
   */
  public static void meaningToHtml(WordMeaning meaning, StringBuilder sb, boolean isForChromeSpeak) {
    if (meaning.isConjugatedForm()) {
      // The link carries the base word and the meaning's direction as a URL-encoded BasicWord
      // memento, placed after the CONJ- prefix.
      final String href = "menu://#" + WEBVIEW_HREF_CONJUGATION_PREFIX
          + PlatformUtil.getURLEncodedMemento(new BasicWord(meaning.getConjugatedFormBaseWord(), meaning.getDirection()));
      final String tense = meaning.getConjugatedFormTense();
      final String text;
      // For base word "hear", a null tense gives "Verb form of “hear”" and tense "Past" gives
      // "Past form of “hear”"; these use curly quotes, while WordMeaning.parse looks for straight
      // ones.
      if (tense == null) {
        text = formatTextWithPartsOfSpeech(String.format("Verb form of \u201c%1$s\u201d", meaning.getConjugatedFormBaseWord()),
            SPAN_TRANSLATION_TEXT);
      } else {
        text = formatTextWithPartsOfSpeech(String.format("%1$s form of \u201c%2$s\u201d", tense, meaning.getConjugatedFormBaseWord()),
            SPAN_TRANSLATION_TEXT);
      }
      String taggedText;
      // Speech output gets the formatted text with no link, the same rule WordTranslation.format
      // follows.
      if (isForChromeSpeak) {
        taggedText = text;
      } else {
        taggedText = "<a class='contextmenu' href='" + href + "'>" + text + "</a>";
      }
      sb.append(HtmlUtil.div(DIV_SENSE, taggedText));
      sb.append("\n");
    } else {
      List<WordTranslation> translations = meaning.getTranslations();
      List<String> joinedTranslations = new ArrayList<String>(translations.size());
      for (WordTranslation translation : translations) {
        joinedTranslations.add(translation.toHtml(isForChromeSpeak));
      }

      /*
       * Add translations with the qualifier (if any) in front of them.
       */
      String joinedTranslation = StringUtil.join("; ", joinedTranslations);
      String qualifier = meaning.getQualifier();
      // The qualifier is never null here, because NormalWordMeaning rejects null and
      // ConjugatedWordMeaning returns "". For example, qualifier "informal" with translations "hi"
      // and "hello" gives "informal: " in the sense span, followed by the two linked translations
      // joined by "; ".
      if (qualifier.length() > 0) {
        joinedTranslation = formatTextWithPartsOfSpeech(qualifier + ": ", SPAN_SENSE_TEXT) + joinedTranslation;
      }
      sb.append(HtmlUtil.div(DIV_SENSE, joinedTranslation));
      sb.append("\n");

      /*
       * Add examples
       */
      List<WordExample> examples = meaning.getExamples();
      if (examples.size() > 0) {
        sb.append("<blockquote>\n");
        for (WordExample e : examples) {
          sb.append(e.toHtml(isForChromeSpeak));
          sb.append("\n");
        }
        sb.append("</blockquote>\n");
      }

      /*
       * Add definition
       */
      String definition = meaning.getDefinition();
      if (definition.length() > 0) {
        // The definition is appended as stored; it is not passed through
        // formatTextWithPartsOfSpeech.
        sb.append("<blockquote>\n").append(definition).append("\n").append("</blockquote>\n");
      }
    }
  }

  /**
   * Marker written by articleToHtml and replaced only in articleToHtmlWithBlackjackAndHookers.
   */
  public static final String RATING_PLACEHOLDER = "<!-- rating -->";

  public static String getSuggestImprovementHtml(Context context) {
    return getSuggestImprovementHtml(context, null);
  }

  private static String getSuggestImprovementHtml(Context context, Article a) {
    String suggestHref = "suggest://";
    return HtmlUtil.div("suggest",
        HtmlUtil.a(suggestHref, context.getString(R.string.suggest_improvement_button)));
  }

  private static String getPremiumHtml(Context context) {
    String premiumHref = "premium://";
    return HtmlUtil.div("premium",
        HtmlUtil.a(premiumHref, context.getString(R.string.more_meanings_and_examples_teaser)));
  }

  public static String getReviewPrompt(Context context) {
    String prompt = context.getString(R.string.feedback_window_q1);
    String yes = context.getString(R.string.feedback_window_q1_yes);
    String no = context.getString(R.string.feedback_window_q1_no);
    String html = HtmlUtil.div("rating-q1",

        HtmlUtil.div("rating-q", prompt)
            + HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://like", "&raquo; " + yes))
            + HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://dislike", "&raquo; " + no)));

    html = HtmlUtil.style(".rating { margin: 20px 0px; padding: 10px 40px; " + "border-top: 1px solid #000; border-bottom: 1px solid #000; "
        + "font-size: 17px }", ".rating-answer { padding: 5px 0px }",
        ".rating-answer a, .rating-answer a:visited { color: #2A6AAF; font-weigth: bold }")
        + HtmlUtil.div("rating", html);
    AppRater r = new AppRater(context);

    html = r.shouldPromptBeDisplayed() ? html : "";
    return html;
  }

  public static String getAttachedImagesHtml(Context ctx, Article a) {
    return "";
  }

  public static String getAttachedNoteHtml(Context ctx, Article a) {
    return "";
  }

}

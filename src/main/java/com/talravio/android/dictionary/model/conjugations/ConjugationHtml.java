/*
 * Renders a verb's conjugation article as HTML made of groups; each group holds tenses, and each
 * tense is a two-column table of pronoun and verb form. A single FormExtractor walks the article's
 * flat forms array in order, so each tense consumes exactly as many forms as it has pronouns and
 * the groups must be processed in article order. Without an active subscription, only groups named
 * in the free lists appear in the output, and a premium teaser link is appended.
 */
package com.talravio.android.dictionary.model.conjugations;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjGroup;
import com.talravio.dictionary.model.conjugation.ConjTense;
import com.talravio.dictionary.model.platform.LanguageDependentConstants;
import com.talravio.dictionary.model.platform.Versions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConjugationHtml {

    /**
     * Class names passed as the first argument to the HtmlUtil div and td helpers.
     */
    public static final String DIV_VERB_FORM = "verb-form";
    public static final String DIV_PRONOUN = "pronoun";
    public static final String DIV_TENSE_NAME = "tense-name";
    public static final String DIV_GROUP_NAME = "group-name";

    /**
     * The color slots hold placeholder tokens rather than CSS colors, so toCss output carries the
     * token text.
     */
    public static final FontInfo FONT_VERB_FORM = new FontInfo("Arial", true, false, false, "@VERB_FORM_STYLE@");
    public static final FontInfo FONT_PRONOUN = new FontInfo("Times New Roman", false, true, false, "@PRONOUN_STYLE@");

    public static String articleToHtml(final ConjArticle article,
                                       final String colorName,
                                       final Context context) {

        FormExtractor formExtractor = new FormExtractor(article.forms);

        ConjGroup[] conjGroups = article.tenseSet.groups;

        List<String> htmlGroups = new ArrayList<>(conjGroups.length);

        // The subscription state is read once, so a whole article is rendered with one answer.
        final boolean subscriptionActive = DictionaryModel.instance(context).getCloud().isSubscriptionActive();

        // The free group names are the union of the English and language-dependent lists, with
        // duplicates removed by the set.
        Set<String> freeConjugationGroups = new HashSet<>(Versions.FREE_CONJUGATION_GROUPS_ENGLISH);
        freeConjugationGroups.addAll(LanguageDependentConstants.FREE_CONJUGATION_GROUPS);
        List<String> freeConjugationGroupsList = new ArrayList<>(freeConjugationGroups);

        for (ConjGroup conjGroup : conjGroups) {
            if (subscriptionActive || freeConjugationGroupsList.contains(conjGroup.name)) {
                htmlGroups.add(groupToHtml(conjGroup, formExtractor, colorName));
            } else {
                // A skipped group still takes its forms, so the groups after it get their own.
                groupToHtml(conjGroup, formExtractor, colorName);
            }
        }

        // The teaser goes after all groups and only for users without a subscription.
        if (!subscriptionActive) {
            htmlGroups.add(getPremiumHtml(context));
        }

        // Groups are separated by a blank line.
        return StringUtil.join("\n\n", htmlGroups);
    }

    public static String groupToHtml(ConjGroup conjGroup,
                                      FormExtractor formExtractor,
                                      String colorName) {

        ConjTense[] conjTenses = conjGroup.tenses;

        List<String> conjTensesList = new ArrayList<String>(conjTenses.length);

        for (ConjTense conjTense : conjTenses) {
            conjTensesList.add(tenseToHtml(conjTense, formExtractor, colorName));
        }

        // The group heading div is followed by its tenses, separated by single newlines.
        return HtmlUtil.div(DIV_GROUP_NAME, conjGroup.name) + "\n" + StringUtil.join("\n", conjTensesList);
    }

    public static String tenseToHtml(final ConjTense conjTense,
                                      final FormExtractor formExtractor,
                                      final String colorName) {

        String[] pronouns = conjTense.pronounSet;
        // Example: a tense with 6 pronouns takes the next 6 forms, and pronoun i pairs with
        // forms[i]. If fewer remain, extract throws IllegalArgumentException and the whole article
        // fails.
        String[] forms = formExtractor.extract(pronouns.length);

        List<String> rows = new ArrayList<String>(pronouns.length);

        for (int i = 0; i < pronouns.length; i++) {
            final String pronoun = pronouns[i];
            final String form = forms[i];
            rows.add(HtmlUtil.tr(new String[]{
                    HtmlUtil.td(DIV_PRONOUN, pronoun),
                    HtmlUtil.td(DIV_VERB_FORM, form)})
            );
        }

        return HtmlUtil.div(DIV_TENSE_NAME, conjTense.name) + "\n" +
                HtmlUtil.table(StringUtil.join("\n", rows));
    }

    private static String getPremiumHtml(Context context) {
        return HtmlUtil.div("premium",
                HtmlUtil.a("premium://",
                        context.getString(R.string.more_meanings_and_examples_teaser)));
    }

}

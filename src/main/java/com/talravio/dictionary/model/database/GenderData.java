package com.talravio.dictionary.model.database;

/**
 * The gender articles (e.g. "el", "la") and abbreviations (e.g. "m", "f") of an article's genders,
 * in the order the genders were given.
 */
public class GenderData {
    private final String[] articles;
    private final String[] abbreviations;

    public GenderData(String[] articles, String[] abbreviations) {
        this.articles = articles;
        this.abbreviations = abbreviations;
    }

    public boolean hasArticles() {
        return articles.length > 0;
    }

    /**
     * The known articles joined with "/", e.g. "el/la"; unknown (null) ones are left out.
     */
    public String getJoinedArticles() {
        StringBuilder sb = new StringBuilder();
        for (String article : articles) {
            if (article != null) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(article);
            }
        }
        return sb.toString();
    }
}

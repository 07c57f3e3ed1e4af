package com.talravio.android.dictionary.db;

/**
 * Term ids of the content URIs: a place in the terms index, or a user word's row id moved above
 * USER_TERM_BASE.
 */
public class TermIdUtils {
    private static final int USER_TERM_BASE = 1 << 30;

    public static boolean isUserTermId(int termId) {
        return termId >= USER_TERM_BASE;
    }

    public static int toUserTermId(int termId) {
        return termId - USER_TERM_BASE;
    }

    public static int fromUserTermId(int userTermId) {
        return userTermId + USER_TERM_BASE;
    }
}

package com.talravio.dictionary.model.platform;

/**
 * Thrown when the user's words could not be written to the user database; nothing was saved.
 */
public class UserDatabaseSavingFailed extends Exception {
    public UserDatabaseSavingFailed(Throwable cause) {
        super(cause);
    }
}

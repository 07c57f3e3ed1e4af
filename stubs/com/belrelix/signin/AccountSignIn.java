/*
 * Stand-in for the cloud account sign-in (an account picker and its identity service), which
 * can't be had here. It keeps the signed-in account's e-mail in the app's private preferences;
 * signIn is what a sign-in flow ends with.
 */
package com.belrelix.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountSignIn {

    private AccountSignIn() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("account_sign_in", Context.MODE_PRIVATE);
    }

    /** The signed-in account's e-mail, or null when no account is signed in. */
    public static String getSignedInEmail(Context context) {
        return preferences(context).getString("email", null);
    }

    public static void signIn(Context context, String email) {
        preferences(context).edit().putString("email", email).commit();
    }

    public static void signOut(Context context) {
        preferences(context).edit().remove("email").commit();
    }
}

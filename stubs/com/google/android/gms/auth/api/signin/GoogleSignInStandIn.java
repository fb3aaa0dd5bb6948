// Stand-in for Google sign-in (Play services auth is not part of this build): signs a local account in and out,
// kept under the pref "google_account" in the app's preferences file.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignInStandIn {

    private static final String KEY = "google_account";
    private final SharedPreferences prefs;

    public GoogleSignInStandIn(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns a fixed account at once; Google sign-in has the user pick one.
     */
    public String signIn() {
        prefs.edit().putString(KEY, "local@localhost").apply();
        return "local@localhost";
    }

    public void signOut() {
        prefs.edit().remove(KEY).apply();
    }

    public String getAccount() {
        return prefs.getString(KEY, null);
    }
}

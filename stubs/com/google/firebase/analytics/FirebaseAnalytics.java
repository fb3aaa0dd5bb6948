// Stand-in for Firebase Analytics (not part of this build): logEvent writes the event to the log (tag "Analytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * Only logs it; Firebase Analytics uploads events.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }
}

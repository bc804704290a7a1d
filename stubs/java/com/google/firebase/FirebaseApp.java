// Stand-in for Firebase's FirebaseApp, which no registry here serves: there is no Firebase
// project behind this app, so there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}

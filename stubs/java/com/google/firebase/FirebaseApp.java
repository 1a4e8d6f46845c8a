/*
 * Stand-in for Firebase's FirebaseApp (crash and analytics reporting service): records the
 * initialization in com.velsavio.stubs.FirebaseRecorder.
 */
package com.google.firebase;

import android.content.Context;

import com.velsavio.stubs.FirebaseRecorder;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        FirebaseRecorder.record("app.initializeApp(" + context.getPackageName() + ")");
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}

/*
 * Stand-in support for Firebase analytics and crash reporting: the Firebase stand-ins in
 * com.google.firebase.* add every call they are given here, where examples and tests read them.
 */
package com.velsavio.stubs;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseRecorder {

    private static final List<String> calls = new ArrayList<>();

    private FirebaseRecorder() {
    }

    /** One call, as service.method(arg, arg, ...). */
    public static synchronized void record(String call) {
        calls.add(call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}

/*
 * Stand-in for the C++ game's side of the JNI bridge, Java half: stubs/jni/madshost.c implements
 * the project's native callbacks and hands every call here, where examples and tests read them.
 */
package com.velsavio.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeRecorder {

    private static final List<String> calls = new ArrayList<>();
    private static boolean loaded;

    private NativeRecorder() {
    }

    /** Loads the host library built by the build (system property mads.host.library). */
    public static synchronized void load() {
        if (!loaded) {
            System.load(new java.io.File(System.getProperty("mads.host.library", "target/native/libmadshost.so")).getAbsolutePath());
            loaded = true;
        }
    }

    /** Called from native code: one call, as name(arg, arg, ...). */
    public static synchronized void record(String name, Object[] args) {
        String text = Arrays.toString(args);
        calls.add(name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}

/*
 * Stand-in for the C++ game behind the JNI bridge: each `external` function of the project is
 * implemented here and hands its call to the Java recorder com.velsavio.stubs.NativeRecorder.
 */
#include <jni.h>

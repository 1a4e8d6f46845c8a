/*
 * Stand-in for the C++ game behind the JNI bridge. Each `external` function of the project is
 * implemented here and hands its call, with its arguments, to the Java recorder
 * com.velsavio.stubs.NativeRecorder, where an example or a test reads what arrived.
 */
#include <jni.h>
#include <stdarg.h>

/* Records a call: types holds one letter per argument, i (jint), d (jdouble) or s (jstring). */
static void record(JNIEnv *env, const char *name, const char *types, ...) {
    jclass recorder = (*env)->FindClass(env, "com/velsavio/stubs/NativeRecorder");
    jmethodID recordId = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jclass doubleClass = (*env)->FindClass(env, "java/lang/Double");
    jmethodID integerOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    jmethodID doubleOf = (*env)->GetStaticMethodID(env, doubleClass, "valueOf", "(D)Ljava/lang/Double;");
    jsize count = 0;
    while (types[count]) count++;
    jobjectArray args = (*env)->NewObjectArray(env, count, objectClass, NULL);
    va_list list;
    va_start(list, types);
    for (jsize i = 0; i < count; i++) {
        jobject value;
        if (types[i] == 'i') value = (*env)->CallStaticObjectMethod(env, integerClass, integerOf, va_arg(list, jint));
        else if (types[i] == 'd') value = (*env)->CallStaticObjectMethod(env, doubleClass, doubleOf, va_arg(list, jdouble));
        else value = va_arg(list, jstring);
        (*env)->SetObjectArrayElement(env, args, i, value);
    }
    va_end(list);
    (*env)->CallStaticVoidMethod(env, recorder, recordId, (*env)->NewStringUTF(env, name), args);
}

/* com.velsavio.nucleus.NucleusActivity */

JNIEXPORT void JNICALL Java_com_velsavio_nucleus_NucleusActivity_onANRInterceptedNative(JNIEnv *env, jclass type) {
    record(env, "onANRInterceptedNative", "");
}

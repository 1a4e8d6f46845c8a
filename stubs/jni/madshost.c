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

/* com.velsavio.ads.mads.MAdsSDKWrapper */

JNIEXPORT void JNICALL Java_com_velsavio_ads_mads_MAdsSDKWrapper_onMediationInitialized(JNIEnv *env, jobject self) {
    record(env, "onMediationInitialized", "");
}

JNIEXPORT void JNICALL Java_com_velsavio_ads_mads_MAdsSDKWrapper_onMediationFailedToInitialize(JNIEnv *env, jobject self, jstring err) {
    record(env, "onMediationFailedToInitialize", "s", err);
}

/* com.velsavio.ads.mads.MAdsAdsManagementWrapper */

#define AD_EVENT(name) JNIEXPORT void JNICALL Java_com_velsavio_ads_mads_MAdsAdsManagementWrapper_##name

AD_EVENT(onAdLoaded)(JNIEnv *env, jobject self, jint format, jstring unit, jstring creative, jstring network, jstring placement) {
    record(env, "onAdLoaded", "issss", format, unit, creative, network, placement);
}

AD_EVENT(onAdLoadFailed)(JNIEnv *env, jobject self, jint format, jstring creative, jstring error) {
    record(env, "onAdLoadFailed", "iss", format, creative, error);
}

AD_EVENT(onAdShowFailed)(JNIEnv *env, jobject self, jint format, jstring unit, jstring creative, jstring network, jstring placement, jstring error, jstring entryPoint) {
    record(env, "onAdShowFailed", "issssss", format, unit, creative, network, placement, error, entryPoint);
}

AD_EVENT(onAdShown)(JNIEnv *env, jobject self, jint format, jstring unit, jstring creative, jstring network, jstring placement, jstring entryPoint, jdouble postBid) {
    record(env, "onAdShown", "isssssd", format, unit, creative, network, placement, entryPoint, postBid);
}

AD_EVENT(onAdImpressionRegistered)(JNIEnv *env, jobject self, jint format, jstring unit, jstring creative, jstring network, jstring placement, jstring currency, jdouble revenue, jstring entryPoint, jdouble postBid) {
    record(env, "onAdImpressionRegistered", "isssssdsd", format, unit, creative, network, placement, currency, revenue, entryPoint, postBid);
}

/* The events that carry the ad's fields and the entry point alone. */
#define SIMPLE_AD_EVENT(name) \
    AD_EVENT(name)(JNIEnv *env, jobject self, jint format, jstring unit, jstring creative, jstring network, jstring placement, jstring entryPoint) { \
        record(env, #name, "isssss", format, unit, creative, network, placement, entryPoint); \
    }

SIMPLE_AD_EVENT(onAdClicked)
SIMPLE_AD_EVENT(onAdDismissed)
SIMPLE_AD_EVENT(onAdRewarded)
SIMPLE_AD_EVENT(onAdExpanded)
SIMPLE_AD_EVENT(onAdCollapsed)

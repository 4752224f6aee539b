/*
 * Stand-in for the vendor sticker engine libjniBstSticker (host build only; the real library is
 * not available). One native object per proxy holds the session: init opens it for a sensor id
 * (the model list must not be empty), setTemplate applies an existing template path (null or ""
 * removes it), process checks the frame against the session and reports in actionRet[0] whether
 * a sticker is drawn (1) or not (0), enableMusic records the music switch, uninit closes the
 * session. No rendering happens here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    int inited;
    int sensorId;
    int music;
    char *template;
} Sticker;

JNIEXPORT jlong JNICALL Java_com_caltevan_BstStickerJniProxy_nativeCreateObj(JNIEnv *env,
        jobject thiz, jlong nativeObj, jstring tag, jboolean logOn) {
    return (jlong) (intptr_t) calloc(1, sizeof(Sticker));
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeDeleteObj(JNIEnv *env,
        jobject thiz, jlong nativeObj) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL) return -1;
    free(s->template);
    free(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeBstStickerInit(JNIEnv *env,
        jobject thiz, jlong nativeObj, jobjectArray models, jint sensorId, jint provideNum) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL || models == NULL || (*env)->GetArrayLength(env, models) == 0 || provideNum < 1) {
        return -1;
    }
    s->inited = 1;
    s->sensorId = sensorId;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeBstSetTemplate(JNIEnv *env,
        jobject thiz, jlong nativeObj, jstring path) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL) return -1;
    char *template = NULL;
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        if (p[0] != 0 && access(p, R_OK) != 0) {
            (*env)->ReleaseStringUTFChars(env, path, p);
            return -1;
        }
        template = p[0] != 0 ? strdup(p) : NULL;
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    free(s->template);
    s->template = template;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeBstStickerProcess(JNIEnv *env,
        jobject thiz, jlong nativeObj, jint width, jint height, jint formatIn, jint flip,
        jintArray strides, jint formatOut, jint outStrides, jint sensorId, jintArray actionRet) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL || !s->inited || sensorId != s->sensorId || width <= 0 || height <= 0
            || actionRet == NULL || (*env)->GetArrayLength(env, actionRet) < 1) {
        return -1;
    }
    jint drawn = s->template != NULL;
    (*env)->SetIntArrayRegion(env, actionRet, 0, 1, &drawn);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeBstStickerUnInit(JNIEnv *env,
        jobject thiz, jlong nativeObj, jint sensorId) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL || !s->inited) return -1;
    s->inited = 0;
    s->music = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstStickerJniProxy_nativeBstEnableMusic(JNIEnv *env,
        jobject thiz, jlong nativeObj, jboolean enable) {
    Sticker *s = (Sticker *) (intptr_t) nativeObj;
    if (s == NULL || !s->inited) return -1;
    s->music = enable;
    return 0;
}

/*
 * Stand-in for the vendor document engine libjniBstAiDoc (host build only; the real library is not
 * available). One native object per proxy; init takes the mode (1 = preview, 0 = still).
 * Preview: finds the brightest region of the Y plane (pixels above the middle of the frame's
 * luma range) and writes its corners top-left, top-right, bottom-right, bottom-left into the
 * 8-int points array, and 1 into param[0]; -1 when the frame has no contrast. Still: maps the
 * quadrilateral given in points onto a rectangle (bilinear, nearest pixel) and writes it as NV21,
 * top-left aligned with the picture's row stride, into the output array, with its width and
 * height in points[4] and points[5]; no corners copies the whole picture; -1 for a degenerate
 * quadrilateral. The size slots carry the caller's row stride, rows and columns in that order.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int inited;
    int mode;
} AiDoc;

typedef struct {
    unsigned char *p;
    jlong size;
    jbyteArray array;
    jbyte *elements;
} Buf;

static int acquire(JNIEnv *env, jobject buffer, Buf *b) {
    b->array = NULL;
    if (buffer == NULL) return -1;
    b->p = (*env)->GetDirectBufferAddress(env, buffer);
    if (b->p != NULL) {
        b->size = (*env)->GetDirectBufferCapacity(env, buffer);
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, buffer);
    if (!(*env)->CallBooleanMethod(env, buffer, (*env)->GetMethodID(env, cls, "hasArray", "()Z"))) {
        return -1;
    }
    b->array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, cls, "array", "()[B"));
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    b->elements = (*env)->GetByteArrayElements(env, b->array, NULL);
    b->p = (unsigned char *) b->elements + offset;
    b->size = (*env)->GetArrayLength(env, b->array) - offset;
    return 0;
}

static void release(JNIEnv *env, Buf *b) {
    if (b->array != NULL) (*env)->ReleaseByteArrayElements(env, b->array, b->elements, JNI_ABORT);
}

static int detect(const unsigned char *y, int stride, int rows, int cols, jint *points) {
    int min = 255, max = 0;
    for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
            int v = y[r * stride + c];
            if (v < min) min = v;
            if (v > max) max = v;
        }
    }
    if (max - min < 32) return -1;
    int threshold = (min + max) / 2;
    int best[4] = {0, 0, 0, 0}, set = 0;
    for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
            if (y[r * stride + c] <= threshold) continue;
            /* keys: -(x+y) for top-left, x-y top-right, x+y bottom-right, y-x bottom-left */
            int keys[4] = {-(c + r), c - r, c + r, r - c};
            for (int k = 0; k < 4; k++) {
                if (!set || keys[k] > best[k]) {
                    best[k] = keys[k];
                    points[2 * k] = c;
                    points[2 * k + 1] = r;
                }
            }
            set = 1;
        }
    }
    return 0;
}

static int distance(const jint *p, int a, int b) {
    return (int) hypot(p[2 * a] - p[2 * b], p[2 * a + 1] - p[2 * b + 1]);
}

static int crop(const Buf *y, const Buf *uv, int stride, int rows, int cols, jint *pt,
                unsigned char *out) {
    int full = 1;
    for (int i = 0; i < 8; i++) full &= pt[i] == 0;
    if (full) {
        jint corners[8] = {0, 0, cols - 1, 0, cols - 1, rows - 1, 0, rows - 1};
        for (int i = 0; i < 8; i++) pt[i] = corners[i];
    }
    int w = distance(pt, 0, 1) > distance(pt, 3, 2) ? distance(pt, 0, 1) : distance(pt, 3, 2);
    int h = distance(pt, 0, 3) > distance(pt, 1, 2) ? distance(pt, 0, 3) : distance(pt, 1, 2);
    w = (w + 1 > cols ? cols : w + 1) & ~1;
    h = (h + 1 > rows ? rows : h + 1) & ~1;
    if (w < 2 || h < 2) return -1;
    for (int v = 0; v < h; v++) {
        float t = (float) v / (h - 1);
        for (int u = 0; u < w; u++) {
            float s = (float) u / (w - 1);
            float fx = (1 - t) * ((1 - s) * pt[0] + s * pt[2]) + t * ((1 - s) * pt[6] + s * pt[4]);
            float fy = (1 - t) * ((1 - s) * pt[1] + s * pt[3]) + t * ((1 - s) * pt[7] + s * pt[5]);
            int sx = (int) (fx + 0.5f), sy = (int) (fy + 0.5f);
            sx = sx < 0 ? 0 : sx >= cols ? cols - 1 : sx;
            sy = sy < 0 ? 0 : sy >= rows ? rows - 1 : sy;
            jlong at = (jlong) sy * stride + sx;
            out[v * stride + u] = at < y->size ? y->p[at] : 0;
            if (((u | v) & 1) == 0) {
                jlong c = (jlong) (sy / 2) * stride + (sx & ~1);
                unsigned char *o = out + (jlong) rows * stride + (v / 2) * stride + u;
                o[0] = c < uv->size ? uv->p[c] : 128;
                o[1] = c + 1 < uv->size ? uv->p[c + 1] : 128;
            }
        }
    }
    pt[4] = full ? 0 : w;
    pt[5] = full ? 0 : h;
    return 0;
}

static jint process(JNIEnv *env, jlong nativeObj, Buf *y, Buf *uv, jint stride, jint rows,
                    jint cols, jintArray points, jbyteArray image, jintArray param) {
    AiDoc *doc = (AiDoc *) (intptr_t) nativeObj;
    if (doc == NULL || !doc->inited || points == NULL || (*env)->GetArrayLength(env, points) < 8
            || stride < cols || cols <= 0 || rows <= 0 || y->size < (jlong) stride * (rows - 1) + cols) {
        return -1;
    }
    jint pt[8];
    (*env)->GetIntArrayRegion(env, points, 0, 8, pt);
    int rc;
    if (doc->mode == 1) {
        rc = detect(y->p, stride, rows, cols, pt);
        if (param != NULL && (*env)->GetArrayLength(env, param) > 0) {
            jint found = rc == 0;
            (*env)->SetIntArrayRegion(env, param, 0, 1, &found);
        }
    } else {
        if (image == NULL || (*env)->GetArrayLength(env, image) < stride * rows * 3 / 2) return -1;
        jbyte *out = (*env)->GetByteArrayElements(env, image, NULL);
        rc = crop(y, uv, stride, rows, cols, pt, (unsigned char *) out);
        (*env)->ReleaseByteArrayElements(env, image, out, 0);
    }
    if (rc == 0) (*env)->SetIntArrayRegion(env, points, 0, 8, pt);
    return rc;
}

JNIEXPORT jlong JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeCreateObj(JNIEnv *env,
        jobject thiz, jlong nativeObj, jstring tag, jboolean logOn) {
    return (jlong) (intptr_t) calloc(1, sizeof(AiDoc));
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeDeleteObj(JNIEnv *env,
        jobject thiz, jlong nativeObj) {
    free((AiDoc *) (intptr_t) nativeObj);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeBstAiDocInit(JNIEnv *env,
        jobject thiz, jlong nativeObj, jobjectArray models, jint mode, jint channel, jint inWidth,
        jint inHeight) {
    AiDoc *doc = (AiDoc *) (intptr_t) nativeObj;
    if (doc == NULL || models == NULL || (*env)->GetArrayLength(env, models) == 0
            || (mode != 0 && mode != 1)) {
        return -1;
    }
    doc->mode = mode;
    doc->inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeBstAiDocUnInit(JNIEnv *env,
        jobject thiz, jlong nativeObj) {
    AiDoc *doc = (AiDoc *) (intptr_t) nativeObj;
    if (doc == NULL || !doc->inited) return -1;
    doc->inited = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeBstAiDocProcess(JNIEnv *env,
        jobject thiz, jlong nativeObj, jobject srcBuff, jobject dstBuff, jint stride, jint rows,
        jint cols, jintArray points, jint inFmt, jint outFmt, jbyteArray image, jintArray param,
        jint validWidth, jint validHeight, jint orientation, jint dmp) {
    Buf y, uv;
    if (acquire(env, srcBuff, &y) != 0) return -1;
    if (acquire(env, dstBuff, &uv) != 0) uv.size = 0;
    jint rc = process(env, nativeObj, &y, &uv, stride, rows, cols, points, image, param);
    release(env, &y);
    release(env, &uv);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_caltevan_BstAiDocJniProxy_nativeBstAiDocProcessBytes(JNIEnv *env,
        jobject thiz, jlong nativeObj, jbyteArray frame, jint stride, jint rows, jint cols,
        jintArray points, jint inFmt, jint outFmt, jbyteArray image, jintArray param,
        jint validWidth, jint validHeight, jint orientation, jint dmp) {
    if (frame == NULL) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    jlong size = (*env)->GetArrayLength(env, frame);
    jlong luma = (jlong) stride * rows < size ? (jlong) stride * rows : size;
    Buf y = {(unsigned char *) bytes, luma, NULL, NULL};
    Buf uv = {(unsigned char *) bytes + luma, size - luma, NULL, NULL};
    jint rc = process(env, nativeObj, &y, &uv, stride, rows, cols, points, image, param);
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    return rc;
}

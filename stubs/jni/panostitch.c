/*
 * Stand-in for the vendor panorama stitching library libpanostitch (host build only; the real
 * library is not available). It keeps one thumbnail-sized NV21 panorama: each frame is rotated by
 * the init rotation, scaled to the thumbnail height and pasted at the x offset that its Y rotation
 * gives (thumbW pixels per 180 degrees), from the left for direction 0 and from the right
 * otherwise. StitchImg returns the panorama so far, GetFullImg the stitched columns.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int gW, gH, gRotate, gThumbW, gThumbH, gOutFormat, gDirection = -1;
static int gMinX, gMaxX;
static unsigned char *gPano;

static jobject newYuvObject(JNIEnv *env, const unsigned char *src, int srcStride, int w, int h,
                            int xOffset, int yOffset) {
    jclass cls = (*env)->FindClass(env, "com/camera/panorama/YuvObject");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jbyteArray buf = (*env)->NewByteArray(env, w * h * 3 / 2);
    for (int r = 0; r < h * 3 / 2; r++) {
        (*env)->SetByteArrayRegion(env, buf, r * w, w, (const jbyte *) src + r * srcStride);
    }
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "buffer", "[B"), buf);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "width", "I"), w);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "height", "I"), h);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "format", "I"), gOutFormat);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "type", "I"), gOutFormat);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "xOffset", "I"), xOffset);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "yOffset", "I"), yOffset);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "status", "I"), 0);
    return obj;
}

JNIEXPORT jint JNICALL Java_com_camera_panorama_NativeObject_InitStitch(JNIEnv *env, jobject thiz,
        jint width, jint height, jint rotateDegree, jint dataFormat, jintArray strides, jint thumbW,
        jint thumbH, jint outFormat, jint useSensor) {
    if (width <= 0 || height <= 0 || thumbW <= 0 || thumbH <= 0 || ((thumbW | thumbH) & 1)
            || rotateDegree % 90 != 0) {
        return -1;
    }
    free(gPano);
    gPano = malloc((size_t) thumbW * thumbH * 3 / 2);
    memset(gPano, 16, (size_t) thumbW * thumbH);
    memset(gPano + thumbW * thumbH, 128, (size_t) thumbW * thumbH / 2);
    gW = width; gH = height; gRotate = (rotateDegree % 360 + 360) % 360;
    gThumbW = thumbW; gThumbH = thumbH; gOutFormat = outFormat;
    gMinX = thumbW; gMaxX = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_camera_panorama_NativeObject_SetDirection(JNIEnv *env, jobject thiz,
        jint direction) {
    gDirection = direction;
    return 0;
}

/* Maps (u, v) of the rotated frame (rw x rh) to the source frame (w x h). */
static void source(int u, int v, int w, int h, int *x, int *y) {
    switch (gRotate) {
        case 90: *x = v; *y = h - 1 - u; break;
        case 180: *x = w - 1 - u; *y = h - 1 - v; break;
        case 270: *x = w - 1 - v; *y = u; break;
        default: *x = u; *y = v;
    }
}

JNIEXPORT jobject JNICALL Java_com_camera_panorama_NativeObject_StitchImg(JNIEnv *env, jobject thiz,
        jbyteArray data, jint width, jint height, jint dataFormat, jfloat rotateAxisX,
        jfloat rotateAxisY, jfloat rotateAxisZ) {
    if (gPano == NULL || data == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, data) < width * height * 3 / 2) {
        return NULL;
    }
    int rw = gRotate % 180 ? height : width, rh = gRotate % 180 ? width : height;
    int sw = ((int) ((long) gThumbH * rw / rh)) & ~1;
    if (sw > gThumbW) sw = gThumbW;
    int shift = (int) (rotateAxisY * gThumbW / 180.0f);
    if (shift < 0) shift = 0;
    if (shift > gThumbW - sw) shift = (gThumbW - sw) & ~1;
    int x0 = gDirection == 0 ? shift & ~1 : gThumbW - sw - (shift & ~1);
    jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char *uv = gPano + gThumbW * gThumbH;
    for (int v = 0; v < gThumbH; v++) {
        for (int u = 0; u < sw; u++) {
            int sx, sy;
            source(u * rw / sw, v * rh / gThumbH, width, height, &sx, &sy);
            gPano[v * gThumbW + x0 + u] = (unsigned char) src[sy * width + sx];
            if (((u | v) & 1) == 0) {
                int c = width * height + (sy / 2) * width + (sx & ~1);
                uv[(v / 2) * gThumbW + x0 + u] = (unsigned char) src[c];
                uv[(v / 2) * gThumbW + x0 + u + 1] = (unsigned char) src[c + 1];
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    if (x0 < gMinX) gMinX = x0;
    if (x0 + sw > gMaxX) gMaxX = x0 + sw;
    return newYuvObject(env, gPano, gThumbW, gThumbW, gThumbH, x0,
                        (int) (rotateAxisX * gThumbH / 90.0f));
}

JNIEXPORT jobject JNICALL Java_com_camera_panorama_NativeObject_GetFullImg(JNIEnv *env, jobject thiz) {
    if (gPano == NULL || gMaxX <= gMinX) {
        return NULL;
    }
    /* The chroma rows follow the luma rows with the same stride, so one copy loop serves both. */
    return newYuvObject(env, gPano + gMinX, gThumbW, gMaxX - gMinX, gThumbH, gMinX, 0);
}

JNIEXPORT jint JNICALL Java_com_camera_panorama_NativeObject_UnInitStitch(JNIEnv *env, jobject thiz) {
    free(gPano);
    gPano = NULL;
    return 0;
}

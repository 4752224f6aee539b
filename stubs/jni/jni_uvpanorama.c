/*
 * Stand-in for the vendor UV panorama library libjni_uvpanorama (host build only; the real library
 * is not available). A slit-scan panorama: run() takes the centre band (1/8 of the rows) of each
 * NV21 preview frame, newest band first, and measures the sideways shake by matching the band's
 * column profile with the previous frame's. Per frame it reports status 1 (busy) and then 2
 * (progress) or 4 (full), and calls nativeDataCallback with the panorama scaled to thumbheight
 * columns and the 12-int flag array that the thumbnail preview parses. run(..., isPicture=true)
 * delivers the full-resolution panorama built so far (NV21).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int gW, gH, gThumbW, gThumbH, gDegree, gBand, gBands, gMaxBands, gShake;
static unsigned char *gY, *gVU;
static float *gProfile;

JNIEXPORT jboolean JNICALL Java_com_rallario_uvpanorama_UVPanorama_UVPanoUtils_UVPanoThumbJni_init(
        JNIEnv *env, jobject thiz, jint width, jint height, jint thumbwidth, jint thumbheight,
        jint degree) {
    if (width <= 0 || height < 16 || thumbwidth < 2 || thumbheight < 2 || ((width | height) & 1)) {
        return JNI_FALSE;
    }
    gW = width; gH = height; gThumbW = thumbwidth; gThumbH = thumbheight & ~1; gDegree = degree;
    gBand = (height / 8) & ~1;
    /* the thumbnail shows gBand * gThumbH / gW rows per band, up to thumbwidth rows */
    gMaxBands = (int) ((long) thumbwidth * width / ((long) gBand * gThumbH));
    if (gMaxBands < 1) gMaxBands = 1;
    gBands = 0; gShake = 0;
    free(gY); free(gVU); free(gProfile);
    gY = malloc((size_t) width * gBand * gMaxBands);
    gVU = malloc((size_t) width * gBand * gMaxBands / 2);
    gProfile = NULL;
    return JNI_TRUE;
}

/* Row r of the panorama (newest band first) as a row index into gY. */
static int bandRow(int r) {
    return (gBands - 1 - r / gBand) * gBand + r % gBand;
}

/* Copies the panorama, scaled to cols x rows (nearest pixel), into a new NV21 array. */
static jbyteArray panorama(JNIEnv *env, int cols, int rows) {
    int total = gBands * gBand;
    unsigned char *out = malloc((size_t) cols * rows * 3 / 2);
    for (int r = 0; r < rows; r++) {
        int sr = bandRow((int) ((long) r * total / rows));
        for (int c = 0; c < cols; c++) {
            int sc = (int) ((long) c * gW / cols);
            out[r * cols + c] = gY[sr * gW + sc];
            if (((r | c) & 1) == 0) {
                unsigned char *vu = gVU + (sr / 2) * gW + (sc & ~1);
                out[cols * rows + (r / 2) * cols + c] = vu[0];
                out[cols * rows + (r / 2) * cols + c + 1] = vu[1];
            }
        }
    }
    jbyteArray array = (*env)->NewByteArray(env, cols * rows * 3 / 2);
    (*env)->SetByteArrayRegion(env, array, 0, cols * rows * 3 / 2, (const jbyte *) out);
    free(out);
    return array;
}

static void status(JNIEnv *env, jobject thiz, int value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
            "nativeStatusCallback", "(I)V");
    (*env)->CallVoidMethod(env, thiz, m, value);
}

static void data(JNIEnv *env, jobject thiz, jbyteArray image, int format, int w, int h,
                 const jint *flags, jboolean isPicture) {
    jintArray flagArray = (*env)->NewIntArray(env, 12);
    (*env)->SetIntArrayRegion(env, flagArray, 0, 12, flags);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
            "nativeDataCallback", "([BIII[IZ)V");
    (*env)->CallVoidMethod(env, thiz, m, image, format, w, h, flagArray, isPicture);
}

/* Adds the frame's centre band and returns the sideways shift of the content since the last frame. */
static int addFrame(const unsigned char *frame) {
    int top = (gH - gBand) / 2 & ~1;
    float *profile = calloc(gW, sizeof(float));
    for (int r = 0; r < gBand; r++) {
        for (int c = 0; c < gW; c++) profile[c] += frame[(top + r) * gW + c];
    }
    int best = 0;
    float bestCost = -1;
    /* shift 0 first, so a flat profile reports no shake */
    for (int i = 0; gProfile != NULL && i <= gW / 4; i++) {
        int d = i % 2 ? (i + 1) / 2 : -i / 2;
        float cost = 0;
        for (int c = gW / 8; c < gW - gW / 8; c++) {
            float diff = profile[c] - gProfile[c - d];
            cost += diff < 0 ? -diff : diff;
        }
        if (bestCost < 0 || cost < bestCost) { bestCost = cost; best = d; }
    }
    free(gProfile);
    gProfile = profile;
    if (gBands < gMaxBands) {
        memcpy(gY + (size_t) gBands * gBand * gW, frame + (size_t) top * gW, (size_t) gBand * gW);
        memcpy(gVU + (size_t) gBands * gBand / 2 * gW, frame + (size_t) gW * gH + top / 2 * gW,
               (size_t) gBand / 2 * gW);
        gBands++;
    }
    return best;
}

JNIEXPORT jint JNICALL Java_com_rallario_uvpanorama_UVPanorama_UVPanoUtils_UVPanoThumbJni_run(
        JNIEnv *env, jobject thiz, jbyteArray frame, jint width, jint height, jint format,
        jboolean isPicture) {
    if (gY == NULL) {
        return -1;
    }
    if (isPicture) {
        status(env, thiz, 3);
        if (gBands > 0) {
            jint flags[12] = {0, gW, gBands * gBand, 0, 0, gW, gBands * gBand, gDegree, 0, gShake, 0,
                              gBands};
            data(env, thiz, panorama(env, gW, gBands * gBand), 17, gW, gBands * gBand, flags, JNI_TRUE);
        }
        return 0;
    }
    if (frame == NULL || width != gW || height != gH
            || (*env)->GetArrayLength(env, frame) < width * height * 3 / 2) {
        return -1;
    }
    status(env, thiz, 1);
    jbyte *pixels = (*env)->GetByteArrayElements(env, frame, NULL);
    gShake += addFrame((const unsigned char *) pixels);
    (*env)->ReleaseByteArrayElements(env, frame, pixels, JNI_ABORT);
    int rows = (int) ((long) gBands * gBand * gThumbH / gW) & ~1;
    if (rows < 2) rows = 2;
    int shakeX = (int) ((long) gShake * gThumbH / gW);
    jint flags[12] = {1, gThumbH, rows, 0, 0, gThumbH, rows, gDegree, 0, shakeX, 0, gBands};
    data(env, thiz, panorama(env, gThumbH, rows), 17, gThumbH, rows, flags, JNI_FALSE);
    status(env, thiz, gBands < gMaxBands ? 2 : 4);
    return 0;
}

JNIEXPORT void JNICALL Java_com_rallario_uvpanorama_UVPanorama_UVPanoUtils_UVPanoThumbJni_destroy(
        JNIEnv *env, jobject thiz) {
    free(gY); free(gVU); free(gProfile);
    gY = NULL; gVU = NULL; gProfile = NULL;
    gBands = 0;
}

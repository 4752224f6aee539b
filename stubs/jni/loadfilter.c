/*
 * Stand-in for the vendor LUT filter library libloadfilter (host build only; the real library is
 * not available). nativeInit loads a filter file: one or more tables of 3 x 256 bytes (the Y, U
 * and V curves of one filter). nativeFilterImageSlutNv21 applies table number filter_mode to an
 * NV21 buffer in place; nativeFilterImageSlut reads an NV21 image from one file descriptor, applies
 * table 0 blended by strength (0..100) and writes the result to the other. With align_16 set, rows
 * are padded to a multiple of 16 bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static unsigned char *gTables;
static int gCount;

JNIEXPORT jint JNICALL Java_com_caltevan_filterAPI_BstCameraNative_nativeInit(JNIEnv *env,
        jclass cls, jstring path) {
    if (path == NULL) {
        return -1;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return -1;
    }
    unsigned char *tables = NULL;
    int count = 0;
    unsigned char table[768];
    while (fread(table, 1, sizeof(table), file) == sizeof(table)) {
        tables = realloc(tables, (size_t) (count + 1) * sizeof(table));
        for (int i = 0; i < 768; i++) tables[count * 768 + i] = table[i];
        count++;
    }
    fclose(file);
    if (count == 0) {
        return -1;
    }
    free(gTables);
    gTables = tables;
    gCount = count;
    return 0;
}

/* Maps every byte of an NV21 image through table, blended with the original by strength %. */
static void filter(unsigned char *image, int width, int height, int align, const unsigned char *table,
                   int strength) {
    int stride = align ? (width + 15) & ~15 : width;
    for (int r = 0; r < height * 3 / 2; r++) {
        for (int c = 0; c < width; c++) {
            const unsigned char *curve = r < height ? table : table + 256 * (1 + ((c & 1) ^ 1));
            unsigned char *p = image + r * stride + c;
            *p = (unsigned char) (*p + (curve[*p] - *p) * strength / 100);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_caltevan_filterAPI_BstCameraNative_nativeFilterImageSlutNv21(
        JNIEnv *env, jclass cls, jbyteArray buffer, jint width, jint height, jint align_16,
        jint filter_mode) {
    int stride = align_16 ? (width + 15) & ~15 : width;
    if (gTables == NULL || buffer == NULL || filter_mode < 0 || filter_mode >= gCount
            || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, buffer) < stride * height * 3 / 2) {
        return -1;
    }
    jbyte *image = (*env)->GetByteArrayElements(env, buffer, NULL);
    filter((unsigned char *) image, width, height, align_16, gTables + filter_mode * 768, 100);
    (*env)->ReleaseByteArrayElements(env, buffer, image, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_filterAPI_BstCameraNative_nativeFilterImageSlut(
        JNIEnv *env, jclass cls, jint input_fd, jint output_fd, jint width, jint height,
        jint strength, jint align_16) {
    int stride = align_16 ? (width + 15) & ~15 : width;
    size_t size = (size_t) stride * height * 3 / 2;
    if (gTables == NULL || width <= 0 || height <= 0 || strength < 0 || strength > 100) {
        return -1;
    }
    unsigned char *image = malloc(size);
    size_t done = 0;
    ssize_t n;
    while (done < size && (n = read(input_fd, image + done, size - done)) > 0) done += (size_t) n;
    int ret = -1;
    if (done == size) {
        filter(image, width, height, align_16, gTables, strength);
        for (done = 0; done < size && (n = write(output_fd, image + done, size - done)) > 0;) {
            done += (size_t) n;
        }
        ret = done == size ? 0 : -1;
    }
    free(image);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_caltevan_filterAPI_BstCameraNative_nativeDeinit(JNIEnv *env,
        jclass cls) {
    free(gTables);
    gTables = NULL;
    gCount = 0;
    return 0;
}

/*
 * libvvme-android-lib: the JNI side of com.elroza.android.natives.NativeBlur.
 * The same stack blur as BlurUtils.blurJava, done in place: a pass along each row, then one
 * along each column. Each colour channel becomes the average of the 2r+1 pixels around it,
 * weighted 1, 2, .., r+1, .., 2, 1 (past an edge the edge pixel repeats); alpha is kept.
 */
#include <jni.h>
#include <stdlib.h>

#define CH(p, c) (((p) >> (16 - 8 * (c))) & 0xff)

/* One row or column: n pixels, step apart. line holds n pixels, stack 2r+1. */
static void blur_line(jint *pix, int n, int step, int r, jint *line, jint *stack)
{
    int div = r + r + 1, divsum = (r + 1) * (r + 1);
    int sum[3] = {0, 0, 0}, in[3] = {0, 0, 0}, out[3] = {0, 0, 0};
    int i, c, x, sp = r;

    for (x = 0; x < n; x++)
        line[x] = pix[x * step];
    /* first window, centred on pixel 0: the centre and left half are "out", the right half "in" */
    for (i = -r; i <= r; i++) {
        jint p = line[i < 0 ? 0 : (i < n ? i : n - 1)];
        stack[i + r] = p;
        for (c = 0; c < 3; c++) {
            sum[c] += CH(p, c) * (r + 1 - abs(i));
            if (i > 0) in[c] += CH(p, c); else out[c] += CH(p, c);
        }
    }
    for (x = 0; x < n; x++) {
        int first = (sp + r + 1) % div;     /* the window's leftmost pixel */
        jint old = stack[first], p = line[x + r + 1 < n ? x + r + 1 : n - 1];

        pix[x * step] = (jint) (((unsigned) line[x] & 0xff000000u)
                | (unsigned) (sum[0] / divsum) << 16 | (unsigned) (sum[1] / divsum) << 8 | (unsigned) (sum[2] / divsum));
        /* slide one pixel: drop the leftmost, take in the next one on the right, move the centre */
        stack[first] = p;
        sp = (sp + 1) % div;
        for (c = 0; c < 3; c++) {
            sum[c] -= out[c];
            out[c] -= CH(old, c);
            in[c] += CH(p, c);
            sum[c] += in[c];
            out[c] += CH(stack[sp], c);
            in[c] -= CH(stack[sp], c);
        }
    }
}

static void blur(jint *pix, int w, int h, int r)
{
    jint *line, *stack;
    int x, y;

    if (r < 1 || w < 1 || h < 1)
        return;
    line = malloc(sizeof(jint) * (w > h ? w : h));
    stack = malloc(sizeof(jint) * (r + r + 1));
    if (line != NULL && stack != NULL) {
        for (y = 0; y < h; y++)
            blur_line(pix + y * w, w, 1, r, line, stack);
        for (x = 0; x < w; x++)
            blur_line(pix + x, h, w, r, line, stack);
    }
    free(line);
    free(stack);
}

JNIEXPORT void JNICALL
Java_com_elroza_android_natives_NativeBlur_blurPixelsByNative(JNIEnv *env, jclass cls, jintArray pixels,
                                                              jint w, jint h, jint radius)
{
    jint *pix;

    if ((jlong) w * h > (*env)->GetArrayLength(env, pixels)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
                         "pixels shorter than w * h");
        return;
    }
    pix = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (pix == NULL)
        return;
    blur(pix, w, h, radius);
    (*env)->ReleaseIntArrayElements(env, pixels, pix, 0);
}

/* Reads and writes the pixels through the Bitmap's own getPixels/setPixels. */
JNIEXPORT void JNICALL
Java_com_elroza_android_natives_NativeBlur_blurBitmapByNative(JNIEnv *env, jclass cls, jobject bitmap, jint radius)
{
    jclass bc;
    jint w, h;
    jintArray pixels;

    if (bitmap == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "bitmap is null");
        return;
    }
    if (radius < 1)
        return;
    bc = (*env)->GetObjectClass(env, bitmap);
    w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL)
        return;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return;
    Java_com_elroza_android_natives_NativeBlur_blurPixelsByNative(env, cls, pixels, w, h, radius);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
}

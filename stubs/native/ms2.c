/*
 * Stand-in for the SDK's native library "ms2" (libms2.so), which can't be had. Built for the host by
 * build.sh and found through java.library.path.
 * - ImageConvert: the colour conversions, rotations, mirror and clips, done for real (BT.601, libyuv byte
 *   orders: ARGB = B,G,R,A in memory, ABGR = R,G,B,A, RGBA = A,B,G,R, BGRA = A,R,G,B).
 * - H264Encoder / H264Decoder: a plain codec stand-in. A "frame" is a start code, a marker byte, the picture
 *   size and the picture shrunk 8 times each way; the decoder grows it back. It lets frames flow between two
 *   sides, it is not H.264.
 * - GLDraw, GLDrawScale, MSDraw, MSDrawScale: draw the I420 picture onto the Surface they are given, through
 *   its Java canvas (Surface.lockHardwareCanvas, a Bitmap of the picture, unlockCanvasAndPost), fitted by the
 *   draw mode (0 centre crop, 1 stretched, 2 whole picture) or placed by the scaled calls' offset and scale.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef uint8_t u8;

static inline u8 clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : (u8) v); }
static inline u8 rgb_y(int r, int g, int b) { return clamp255(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16); }
static inline u8 rgb_u(int r, int g, int b) { return clamp255(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128); }
static inline u8 rgb_v(int r, int g, int b) { return clamp255(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128); }

/* ---------- Java buffer access ---------- */

typedef struct { jbyteArray arr; jbyte *elems; u8 *ptr; } Buf;

static u8 *arr_get(JNIEnv *env, jbyteArray a, Buf *b) {
    b->arr = a; b->elems = NULL; b->ptr = NULL;
    if (a) { b->elems = (*env)->GetByteArrayElements(env, a, NULL); b->ptr = (u8 *) b->elems; }
    return b->ptr;
}

static void arr_put(JNIEnv *env, Buf *b, int write) {
    if (b->elems) (*env)->ReleaseByteArrayElements(env, b->arr, b->elems, write ? 0 : JNI_ABORT);
}

/* A ByteBuffer, direct or backed by an array. */
static u8 *bb_get(JNIEnv *env, jobject bb, Buf *b) {
    b->arr = NULL; b->elems = NULL; b->ptr = NULL;
    if (!bb) return NULL;
    void *addr = (*env)->GetDirectBufferAddress(env, bb);
    if (addr) { b->ptr = addr; return b->ptr; }
    jclass cls = (*env)->GetObjectClass(env, bb);
    jmethodID mArray = (*env)->GetMethodID(env, cls, "array", "()[B");
    jmethodID mOffset = (*env)->GetMethodID(env, cls, "arrayOffset", "()I");
    b->arr = (jbyteArray) (*env)->CallObjectMethod(env, bb, mArray);
    if ((*env)->ExceptionCheck(env) || !b->arr) return NULL;
    jint off = (*env)->CallIntMethod(env, bb, mOffset);
    b->elems = (*env)->GetByteArrayElements(env, b->arr, NULL);
    b->ptr = (u8 *) b->elems + off;
    return b->ptr;
}

/* ---------- plane helpers ---------- */

/* Rotates a sw x sh plane by deg (0, 90, 180, 270) clockwise into dst. */
static void plane_rotate(const u8 *src, int sw, int sh, int sstride, u8 *dst, int deg) {
    int x, y;
    switch (deg) {
        case 90:  /* dst is sh x sw */
            for (y = 0; y < sh; y++) for (x = 0; x < sw; x++) dst[x * sh + (sh - 1 - y)] = src[y * sstride + x];
            break;
        case 180:
            for (y = 0; y < sh; y++) for (x = 0; x < sw; x++) dst[(sh - 1 - y) * sw + (sw - 1 - x)] = src[y * sstride + x];
            break;
        case 270:
            for (y = 0; y < sh; y++) for (x = 0; x < sw; x++) dst[(sw - 1 - x) * sh + y] = src[y * sstride + x];
            break;
        default:
            for (y = 0; y < sh; y++) memcpy(dst + y * sw, src + y * sstride, sw);
    }
}

/* Copies (with rotation) three planes of a sw x sh picture into one I420 buffer. */
static void i420_from_planes(const u8 *y, int ys, const u8 *u, int us, const u8 *v, int vs, int sw, int sh, u8 *dst, int deg) {
    int cw = sw / 2, ch = sh / 2;
    plane_rotate(y, sw, sh, ys, dst, deg);
    plane_rotate(u, cw, ch, us, dst + sw * sh, deg);
    plane_rotate(v, cw, ch, vs, dst + sw * sh + cw * ch, deg);
}

/* Splits an interleaved chroma plane (pairs first/second) into two planes. */
static void split_uv(const u8 *src, int cw, int ch, int stride, u8 *a, u8 *b) {
    for (int y = 0; y < ch; y++) for (int x = 0; x < cw; x++) {
        a[y * cw + x] = src[y * stride + 2 * x];
        b[y * cw + x] = src[y * stride + 2 * x + 1];
    }
}

/* 4-byte pixels to I420, with crop from the top left. ri/gi/bi give the byte index of each colour. */
static void rgb32_to_i420(const u8 *src, int sw, int w, int h, int ri, int gi, int bi, u8 *dst) {
    u8 *dy = dst, *du = dst + w * h, *dv = du + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
        const u8 *p = src + (y * sw + x) * 4;
        dy[y * w + x] = rgb_y(p[ri], p[gi], p[bi]);
    }
    for (int y = 0; y < h / 2; y++) for (int x = 0; x < w / 2; x++) {
        int r = 0, g = 0, b = 0;
        for (int k = 0; k < 4; k++) {
            const u8 *p = src + ((2 * y + k / 2) * sw + 2 * x + k % 2) * 4;
            r += p[ri]; g += p[gi]; b += p[bi];
        }
        du[y * (w / 2) + x] = rgb_u(r / 4, g / 4, b / 4);
        dv[y * (w / 2) + x] = rgb_v(r / 4, g / 4, b / 4);
    }
}

static void rgb565_to_i420(const u8 *src, int w, int h, u8 *dst) {
    u8 *tmp = malloc((size_t) w * h * 4);
    for (int i = 0; i < w * h; i++) {
        int px = src[2 * i] | (src[2 * i + 1] << 8);
        tmp[4 * i] = (u8) (((px >> 11) & 0x1f) << 3);
        tmp[4 * i + 1] = (u8) (((px >> 5) & 0x3f) << 2);
        tmp[4 * i + 2] = (u8) ((px & 0x1f) << 3);
        tmp[4 * i + 3] = 255;
    }
    rgb32_to_i420(tmp, w, w, h, 0, 1, 2, dst);
    free(tmp);
}

/* Rotates an I420 picture held in one buffer (sw x sh) into dst. */
static void i420_rotate(const u8 *src, int sw, int sh, u8 *dst, int deg) {
    int cw = sw / 2, ch = sh / 2;
    i420_from_planes(src, sw, src + sw * sh, cw, src + sw * sh + cw * ch, cw, sw, sh, dst, deg);
}

/* Source size from the output size a rotating converter is given. */
#define SRC_DIMS(w, h, deg, sw, sh) int sw = ((deg) == 90 || (deg) == 270) ? (h) : (w); \
                                    int sh = ((deg) == 90 || (deg) == 270) ? (w) : (h)

#define IC(name) JNICALL Java_com_wh2007_media_stream_ImageConvert_##name

/* ---------- RGB to I420 ---------- */

JNIEXPORT void IC(ABGRToI420)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), w, w, h, 0, 1, 2, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(BGRAToI420)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), w, w, h, 1, 2, 3, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(RGBAToI420)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), w, w, h, 3, 2, 1, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(ARGBToI420)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), w, w, h, 2, 1, 0, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(ABGRToI420Clip)(JNIEnv *env, jclass c, jbyteArray src, jint sw, jint sh, jint cw, jint ch, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), sw, cw, ch, 0, 1, 2, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(ABGRBufferToI420Clip)(JNIEnv *env, jclass c, jobject src, jint sw, jint sh, jint cw, jint ch, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(bb_get(env, src, &s), sw, cw, ch, 0, 1, 2, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(RGBAToI420Clip)(JNIEnv *env, jclass c, jbyteArray src, jint sw, jint sh, jint cw, jint ch, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), sw, cw, ch, 3, 2, 1, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(ARGBToI420Clip)(JNIEnv *env, jclass c, jbyteArray src, jint sw, jint sh, jint cw, jint ch, jbyteArray dst) {
    Buf s, d; rgb32_to_i420(arr_get(env, src, &s), sw, cw, ch, 2, 1, 0, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(RGB565ToI420)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst) {
    Buf s, d; rgb565_to_i420(arr_get(env, src, &s), w, h, arr_get(env, dst, &d)); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(RGB565ToI420Rotate)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf s, d; u8 *tmp = malloc((size_t) sw * sh * 3 / 2);
    rgb565_to_i420(arr_get(env, src, &s), sw, sh, tmp);
    i420_rotate(tmp, sw, sh, arr_get(env, dst, &d), deg);
    free(tmp); arr_put(env, &s, 0); arr_put(env, &d, 1);
}

/* ---------- YUV to I420 ---------- */

/* Semi-planar (NV12 when vu is 0, NV21 when 1) with a row stride, rotated. */
static void sp_to_i420(const u8 *y, int ystride, const u8 *uv, int uvstride, int sw, int sh, int vu, u8 *dst, int deg) {
    int cw = sw / 2, ch = sh / 2;
    u8 *a = malloc((size_t) cw * ch), *b = malloc((size_t) cw * ch);
    split_uv(uv, cw, ch, uvstride, a, b);
    i420_from_planes(y, ystride, vu ? b : a, cw, vu ? a : b, cw, sw, sh, dst, deg);
    free(a); free(b);
}

JNIEXPORT void IC(NV12ToI420)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; u8 *p = arr_get(env, src, &s); sp_to_i420(p, w, p + w * h, w, w, h, 0, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(NV21ToI420)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; u8 *p = arr_get(env, src, &s); sp_to_i420(p, w, p + w * h, w, w, h, 1, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(NV21ToI420Rotate)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf s, d; u8 *p = arr_get(env, src, &s); sp_to_i420(p, sw, p + sw * sh, sw, sw, sh, 1, arr_get(env, dst, &d), deg); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(NV12BufferToI420)(JNIEnv *env, jclass c, jobject src, jbyteArray dst, jint w, jint h, jint stride) {
    Buf s, d; u8 *p = bb_get(env, src, &s); sp_to_i420(p, stride, p + stride * h, stride, w, h, 0, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(NV21BufferToI420)(JNIEnv *env, jclass c, jobject src, jbyteArray dst, jint w, jint h, jint stride) {
    Buf s, d; u8 *p = bb_get(env, src, &s); sp_to_i420(p, stride, p + stride * h, stride, w, h, 1, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(NV21BufferToI420Rotate)(JNIEnv *env, jclass c, jobject srcY, jobject srcVU, jbyteArray dst, jint w, jint h, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf sy, svu, d; u8 *y = bb_get(env, srcY, &sy), *vu = bb_get(env, srcVU, &svu);
    sp_to_i420(y, sw, vu, sw, sw, sh, 1, arr_get(env, dst, &d), deg);
    arr_put(env, &sy, 0); arr_put(env, &svu, 0); arr_put(env, &d, 1);
}
/* YV12: Y, then V, then U. */
static void yv12_to_i420(const u8 *p, int ystride, int sw, int sh, u8 *dst, int deg) {
    int cs = ystride / 2, cw = sw / 2, ch = sh / 2;
    const u8 *v = p + ystride * sh, *u = v + cs * ch;
    (void) cw;
    i420_from_planes(p, ystride, u, cs, v, cs, sw, sh, dst, deg);
}
JNIEXPORT void IC(YV12ToI420)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; yv12_to_i420(arr_get(env, src, &s), w, w, h, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(YV12ToI420Rotate)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf s, d; yv12_to_i420(arr_get(env, src, &s), sw, sw, sh, arr_get(env, dst, &d), deg); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(YV12BufferToI420)(JNIEnv *env, jclass c, jobject src, jbyteArray dst, jint w, jint h, jint stride) {
    Buf s, d; yv12_to_i420(bb_get(env, src, &s), stride, w, h, arr_get(env, dst, &d), 0); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420Copy)(JNIEnv *env, jclass c, jbyteArray y, jbyteArray u, jbyteArray v, jint w, jint h, jbyteArray dst) {
    Buf sy, su, sv, d;
    i420_from_planes(arr_get(env, y, &sy), w, arr_get(env, u, &su), w / 2, arr_get(env, v, &sv), w / 2, w, h, arr_get(env, dst, &d), 0);
    arr_put(env, &sy, 0); arr_put(env, &su, 0); arr_put(env, &sv, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420BufferCopy)(JNIEnv *env, jclass c, jobject src, jbyteArray dst, jint w, jint h, jint stride) {
    Buf s, d; u8 *p = bb_get(env, src, &s);
    const u8 *u = p + stride * h, *v = u + (stride / 2) * (h / 2);
    i420_from_planes(p, stride, u, stride / 2, v, stride / 2, w, h, arr_get(env, dst, &d), 0);
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420BufferCopyRotate)(JNIEnv *env, jclass c, jobject y, jobject u, jobject v, jint w, jint h, jbyteArray dst, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf sy, su, sv, d;
    i420_from_planes(bb_get(env, y, &sy), sw, bb_get(env, u, &su), sw / 2, bb_get(env, v, &sv), sw / 2, sw, sh, arr_get(env, dst, &d), deg);
    arr_put(env, &sy, 0); arr_put(env, &su, 0); arr_put(env, &sv, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420Rotate)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h, jint deg) {
    SRC_DIMS(w, h, deg, sw, sh);
    Buf s, d; i420_rotate(arr_get(env, src, &s), sw, sh, arr_get(env, dst, &d), deg); arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420Mirror)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; const u8 *p = arr_get(env, src, &s); u8 *q = arr_get(env, dst, &d);
    int offs[3] = {0, w * h, w * h + (w / 2) * (h / 2)}, ws[3] = {w, w / 2, w / 2}, hs[3] = {h, h / 2, h / 2};
    for (int k = 0; k < 3; k++)
        for (int y = 0; y < hs[k]; y++) for (int x = 0; x < ws[k]; x++)
            q[offs[k] + y * ws[k] + x] = p[offs[k] + y * ws[k] + ws[k] - 1 - x];
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(YV12Clip)(JNIEnv *env, jclass c, jbyteArray src, jint sw, jint sh, jbyteArray dst, jint cw, jint ch) {
    Buf s, d; const u8 *p = arr_get(env, src, &s); u8 *q = arr_get(env, dst, &d);
    plane_rotate(p, cw, ch, sw, q, 0);
    plane_rotate(p + sw * sh, cw / 2, ch / 2, sw / 2, q + cw * ch, 0);
    plane_rotate(p + sw * sh + (sw / 2) * (sh / 2), cw / 2, ch / 2, sw / 2, q + cw * ch + (cw / 2) * (ch / 2), 0);
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}

/* ---------- I420 out ---------- */

/* I420 to semi-planar or YV12 in a ByteBuffer; mode 0 copy, 1 YV12, 2 NV12, 3 NV21. */
static void i420_out(JNIEnv *env, jbyteArray src, jobject dstBuf, int w, int h, int mode) {
    Buf s, d; const u8 *p = arr_get(env, src, &s); u8 *q = bb_get(env, dstBuf, &d);
    int ys = w * h, cs = (w / 2) * (h / 2);
    const u8 *u = p + ys, *v = u + cs;
    memcpy(q, p, ys);
    if (mode == 0) { memcpy(q + ys, u, cs); memcpy(q + ys + cs, v, cs); }
    else if (mode == 1) { memcpy(q + ys, v, cs); memcpy(q + ys + cs, u, cs); }
    else for (int i = 0; i < cs; i++) {
        q[ys + 2 * i] = mode == 2 ? u[i] : v[i];
        q[ys + 2 * i + 1] = mode == 2 ? v[i] : u[i];
    }
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(I420CopyBuffer)(JNIEnv *env, jclass c, jbyteArray src, jobject dst, jint w, jint h) { i420_out(env, src, dst, w, h, 0); }
JNIEXPORT void IC(I420ToYV12Buffer)(JNIEnv *env, jclass c, jbyteArray src, jobject dst, jint w, jint h) { i420_out(env, src, dst, w, h, 1); }
JNIEXPORT void IC(I420ToNV12Buffer)(JNIEnv *env, jclass c, jbyteArray src, jobject dst, jint w, jint h) { i420_out(env, src, dst, w, h, 2); }
JNIEXPORT void IC(I420ToNV21Buffer)(JNIEnv *env, jclass c, jbyteArray src, jobject dst, jint w, jint h) { i420_out(env, src, dst, w, h, 3); }

/* Planar YUV to ARGB (B,G,R,A in memory). */
static void yuv_to_argb(const u8 *y, const u8 *u, const u8 *v, int w, int h, u8 *dst) {
    for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) {
        int c = y[j * w + i] - 16, d = u[(j / 2) * (w / 2) + i / 2] - 128, e = v[(j / 2) * (w / 2) + i / 2] - 128;
        u8 *o = dst + (j * w + i) * 4;
        o[2] = clamp255((298 * c + 409 * e + 128) >> 8);
        o[1] = clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
        o[0] = clamp255((298 * c + 516 * d + 128) >> 8);
        o[3] = 255;
    }
}
JNIEXPORT void IC(I420ToARGB)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; const u8 *p = arr_get(env, src, &s);
    yuv_to_argb(p, p + w * h, p + w * h + (w / 2) * (h / 2), w, h, arr_get(env, dst, &d));
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}
JNIEXPORT void IC(YV12ToARGB)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    Buf s, d; const u8 *p = arr_get(env, src, &s);
    yuv_to_argb(p, p + w * h + (w / 2) * (h / 2), p + w * h, w, h, arr_get(env, dst, &d));
    arr_put(env, &s, 0); arr_put(env, &d, 1);
}

/* ---------- codec stand-in ---------- */

#define SCALE 8
#define HDR 10  /* 00 00 00 01, marker, 'M', w16, h16 */

typedef struct { int w, h; u8 *yuv; } Coder;

#define ENC(name) JNICALL Java_com_wh2007_media_stream_H264Encoder_##name
#define DEC(name) JNICALL Java_com_wh2007_media_stream_H264Decoder_##name

JNIEXPORT jlong ENC(Open)(JNIEnv *env, jobject o, jint w, jint h, jint fps, jint qp, jint bitrate) {
    if (w <= 0 || h <= 0) return 0;
    Coder *c = calloc(1, sizeof(Coder)); c->w = w; c->h = h;
    return (jlong) (intptr_t) c;
}
JNIEXPORT jint ENC(Close)(JNIEnv *env, jobject o, jlong handle) { free((Coder *) (intptr_t) handle); return 0; }
JNIEXPORT jint ENC(GetWidth)(JNIEnv *env, jobject o, jlong handle) { return ((Coder *) (intptr_t) handle)->w; }
JNIEXPORT jint ENC(GetHeight)(JNIEnv *env, jobject o, jlong handle) { return ((Coder *) (intptr_t) handle)->h; }

/* Every frame stands alone, so each is reported as a key frame (bit 24 of the result). */
JNIEXPORT jint ENC(Encode)(JNIEnv *env, jobject o, jlong handle, jbyteArray src, jbyteArray dst, jint flag) {
    Coder *c = (Coder *) (intptr_t) handle;
    int w = c->w, h = c->h, sw = w / SCALE, sh = h / SCALE;
    if (sw < 2 || sh < 2) return 0;
    sw &= ~1; sh &= ~1;
    if ((*env)->GetArrayLength(env, src) < w * h * 3 / 2) return 0;
    if ((*env)->GetArrayLength(env, dst) < HDR + sw * sh * 3 / 2) return 0;
    Buf s, d; const u8 *p = arr_get(env, src, &s); u8 *q = arr_get(env, dst, &d);
    u8 hdr[HDR] = {0, 0, 0, 1, 0x65, 'M', (u8) (w >> 8), (u8) w, (u8) (h >> 8), (u8) h};
    memcpy(q, hdr, HDR);
    u8 *out = q + HDR;
    for (int y = 0; y < sh; y++) for (int x = 0; x < sw; x++) out[y * sw + x] = p[(y * SCALE) * w + x * SCALE];
    const u8 *u = p + w * h, *v = u + (w / 2) * (h / 2);
    u8 *ou = out + sw * sh, *ov = ou + (sw / 2) * (sh / 2);
    for (int y = 0; y < sh / 2; y++) for (int x = 0; x < sw / 2; x++) {
        ou[y * (sw / 2) + x] = u[(y * SCALE) * (w / 2) + x * SCALE];
        ov[y * (sw / 2) + x] = v[(y * SCALE) * (w / 2) + x * SCALE];
    }
    arr_put(env, &s, 0); arr_put(env, &d, 1);
    return (HDR + sw * sh * 3 / 2) | 0x01000000;
}

JNIEXPORT jlong DEC(Open)(JNIEnv *env, jobject o) { return (jlong) (intptr_t) calloc(1, sizeof(Coder)); }
JNIEXPORT jint DEC(Close)(JNIEnv *env, jobject o, jlong handle) {
    Coder *c = (Coder *) (intptr_t) handle; free(c->yuv); free(c); return 0;
}
JNIEXPORT jint DEC(GetWidth)(JNIEnv *env, jobject o, jlong handle) { return ((Coder *) (intptr_t) handle)->w; }
JNIEXPORT jint DEC(GetHeight)(JNIEnv *env, jobject o, jlong handle) { return ((Coder *) (intptr_t) handle)->h; }

/* Returns 0 with a picture, -11 (no picture) for data that isn't a stand-in frame. */
JNIEXPORT jint DEC(Decode)(JNIEnv *env, jobject o, jlong handle, jbyteArray src, jint len, jboolean key) {
    Coder *c = (Coder *) (intptr_t) handle;
    if (!src || len < HDR || len > (*env)->GetArrayLength(env, src)) return -11;
    Buf s; const u8 *p = arr_get(env, src, &s);
    int ret = -11;
    if (p[3] == 1 && p[4] == 0x65 && p[5] == 'M') {
        int w = (p[6] << 8) | p[7], h = (p[8] << 8) | p[9];
        int sw = (w / SCALE) & ~1, sh = (h / SCALE) & ~1;
        if (w > 0 && h > 0 && len >= HDR + sw * sh * 3 / 2) {
            if (w != c->w || h != c->h) { free(c->yuv); c->yuv = malloc((size_t) w * h * 3 / 2); c->w = w; c->h = h; }
            const u8 *in = p + HDR, *iu = in + sw * sh, *iv = iu + (sw / 2) * (sh / 2);
            u8 *y = c->yuv, *u = y + w * h, *v = u + (w / 2) * (h / 2);
            for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) {
                int sy = j / SCALE < sh ? j / SCALE : sh - 1, sx = i / SCALE < sw ? i / SCALE : sw - 1;
                y[j * w + i] = in[sy * sw + sx];
            }
            for (int j = 0; j < h / 2; j++) for (int i = 0; i < w / 2; i++) {
                int sy = j / SCALE < sh / 2 ? j / SCALE : sh / 2 - 1, sx = i / SCALE < sw / 2 ? i / SCALE : sw / 2 - 1;
                u[j * (w / 2) + i] = iu[sy * (sw / 2) + sx];
                v[j * (w / 2) + i] = iv[sy * (sw / 2) + sx];
            }
            ret = 0;
        }
    }
    arr_put(env, &s, 0);
    return ret;
}
JNIEXPORT jint DEC(GetYUVData)(JNIEnv *env, jobject o, jlong handle, jbyteArray yuv) {
    Coder *c = (Coder *) (intptr_t) handle;
    int n = c->w * c->h * 3 / 2;
    if (!c->yuv || !yuv || (*env)->GetArrayLength(env, yuv) < n) return -1;
    (*env)->SetByteArrayRegion(env, yuv, 0, n, (const jbyte *) c->yuv);
    return n;
}

/* ---------- drawing: the picture onto the Surface, through its Java canvas ---------- */

/* vw x vh: the picture; cw x ch: the surface; yuv: MSDraw's converted picture. */
typedef struct { int vw, vh, cw, ch, mode; jobject surface; u8 *yuv; } Drawer;

static jlong drawer_new(JNIEnv *env, jobject surface, int vw, int vh, int cw, int ch, int mode) {
    Drawer *d = calloc(1, sizeof(Drawer));
    d->vw = vw; d->vh = vh; d->cw = cw; d->ch = ch; d->mode = mode;
    if (surface) d->surface = (*env)->NewGlobalRef(env, surface);
    return (jlong) (intptr_t) d;
}
static void drawer_free(JNIEnv *env, jlong handle) {
    Drawer *d = (Drawer *) (intptr_t) handle;
    if (!d) return;
    if (d->surface) (*env)->DeleteGlobalRef(env, d->surface);
    free(d->yuv); free(d);
}

/* Where the picture goes on the surface: 0 centre crop, 1 stretched, 2 whole picture centred. */
static void fit_rect(const Drawer *d, float *r) {
    float sx = (float) d->cw / d->vw, sy = (float) d->ch / d->vh, s = d->mode == 0 ? (sx > sy ? sx : sy) : (sx < sy ? sx : sy);
    if (d->mode == 1) { r[0] = 0; r[1] = 0; r[2] = d->cw; r[3] = d->ch; return; }
    r[0] = (d->cw - d->vw * s) / 2; r[1] = (d->ch - d->vh * s) / 2; r[2] = r[0] + d->vw * s; r[3] = r[1] + d->vh * s;
}

static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

/* Draws an I420 picture (w x h) into rect r of the surface, black around it: a Bitmap of the picture
 * drawn on the surface's canvas (lockHardwareCanvas, unlockCanvasAndPost). 0 on success, -1 when the
 * surface can't be drawn on (released, or no surface). */
static jint paint(JNIEnv *env, jobject surface, const u8 *yuv, int w, int h, const float *r) {
    if (!surface || !yuv || w <= 0 || h <= 0) return -1;
    jintArray px = (*env)->NewIntArray(env, w * h);
    if (!px) { failed(env); return -1; }
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    /* B,G,R,A bytes are the ints Bitmap takes on a little-endian machine */
    yuv_to_argb(yuv, yuv + w * h, yuv + w * h + (w / 2) * (h / 2), w, h, (u8 *) p);
    (*env)->ReleaseIntArrayElements(env, px, p, 0);

    jclass cBitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass cConfig = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jclass cCanvas = (*env)->FindClass(env, "android/graphics/Canvas");
    jclass cRectF = (*env)->FindClass(env, "android/graphics/RectF");
    jclass cSurface = (*env)->GetObjectClass(env, surface);
    if (failed(env)) return -1;
    jobject argb = (*env)->GetStaticObjectField(env, cConfig, (*env)->GetStaticFieldID(env, cConfig, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bmp = (*env)->CallStaticObjectMethod(env, cBitmap, (*env)->GetStaticMethodID(env, cBitmap, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), px, w, h, argb);
    if (failed(env) || !bmp) return -1;
    jint ret = -1;
    jobject canvas = (*env)->CallObjectMethod(env, surface, (*env)->GetMethodID(env, cSurface, "lockHardwareCanvas", "()Landroid/graphics/Canvas;"));
    if (!failed(env) && canvas) {
        jobject dst = (*env)->NewObject(env, cRectF, (*env)->GetMethodID(env, cRectF, "<init>", "(FFFF)V"), r[0], r[1], r[2], r[3]);
        (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, cCanvas, "drawColor", "(I)V"), (jint) 0xff000000u);
        (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, cCanvas, "drawBitmap",
                "(Landroid/graphics/Bitmap;Landroid/graphics/Rect;Landroid/graphics/RectF;Landroid/graphics/Paint;)V"), bmp, NULL, dst, NULL);
        int bad = failed(env);
        (*env)->CallVoidMethod(env, surface, (*env)->GetMethodID(env, cSurface, "unlockCanvasAndPost", "(Landroid/graphics/Canvas;)V"), canvas);
        ret = failed(env) || bad ? -1 : 0;
    }
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cBitmap, "recycle", "()V"));
    failed(env);
    (*env)->DeleteLocalRef(env, bmp); (*env)->DeleteLocalRef(env, px);
    return ret;
}

static jint drawer_draw(JNIEnv *env, jlong handle, jobject surface, jbyteArray buf, const float *r) {
    Drawer *d = (Drawer *) (intptr_t) handle;
    if (!buf || (*env)->GetArrayLength(env, buf) < d->vw * d->vh * 3 / 2) return -1;
    Buf b; const u8 *yuv = arr_get(env, buf, &b);
    jint ret = paint(env, surface, yuv, d->vw, d->vh, r);
    arr_put(env, &b, 0);
    return ret;
}

/* Scaled drawing: the picture grown by scale (fixed point, 100000 = 1) with its top left at left, top. */
static void scaled_rect(const Drawer *d, float left, float top, int scale, float *r) {
    float s = scale / 100000.0f;
    r[0] = left; r[1] = top; r[2] = left + d->vw * s; r[3] = top + d->vh * s;
}

/* MSDraw's picture, kept by xConvertData and drawn by xDraw. */
static void drawer_keep(JNIEnv *env, jlong handle, jbyteArray clip) {
    Drawer *d = (Drawer *) (intptr_t) handle;
    int n = d->vw * d->vh * 3 / 2;
    if (!clip || (*env)->GetArrayLength(env, clip) < n) return;
    if (!d->yuv) d->yuv = malloc((size_t) n);
    (*env)->GetByteArrayRegion(env, clip, 0, n, (jbyte *) d->yuv);
}

JNIEXPORT jlong JNICALL Java_com_wh2007_media_stream_GLDraw_xCreate(JNIEnv *env, jobject o, jobject surface, jint a, jint b, jint c, jint d, jint mode) {
    return surface ? drawer_new(env, surface, a, b, c, d, mode) : 0;
}
JNIEXPORT jint JNICALL Java_com_wh2007_media_stream_GLDraw_xDraw(JNIEnv *env, jobject o, jlong h, jbyteArray buf) {
    Drawer *d = (Drawer *) (intptr_t) h; float r[4]; fit_rect(d, r);
    return drawer_draw(env, h, d->surface, buf, r);
}
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_GLDraw_xViewPort(JNIEnv *env, jobject o, jlong h, jint w, jint hh) {
    Drawer *d = (Drawer *) (intptr_t) h; d->cw = w; d->ch = hh;
}
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_GLDraw_xDestroy(JNIEnv *env, jobject o, jlong h) { drawer_free(env, h); }

JNIEXPORT jlong JNICALL Java_com_wh2007_media_stream_GLDrawScale_xCreate(JNIEnv *env, jobject o, jobject surface, jint a, jint b, jint c, jint d) {
    return surface ? drawer_new(env, surface, a, b, c, d, 2) : 0;
}
JNIEXPORT jint JNICALL Java_com_wh2007_media_stream_GLDrawScale_xDraw(JNIEnv *env, jobject o, jlong h, jint l, jint t, jint s, jbyteArray buf) {
    Drawer *d = (Drawer *) (intptr_t) h; float r[4]; scaled_rect(d, l / 100000.0f, t / 100000.0f, s, r);
    return drawer_draw(env, h, d->surface, buf, r);
}
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_GLDrawScale_xDestroy(JNIEnv *env, jobject o, jlong h) { drawer_free(env, h); }

JNIEXPORT jlong JNICALL Java_com_wh2007_media_stream_MSDraw_xCreate(JNIEnv *env, jobject o, jint vw, jint vh, jint cw, jint ch, jint fmt) {
    return drawer_new(env, NULL, vw, vh, cw, ch, 2);
}
JNIEXPORT jint JNICALL Java_com_wh2007_media_stream_MSDraw_xDraw(JNIEnv *env, jobject o, jlong h, jobject surface) {
    Drawer *d = (Drawer *) (intptr_t) h; float r[4]; fit_rect(d, r);
    return paint(env, surface, d->yuv, d->vw, d->vh, r);
}
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_MSDraw_xConvertData(JNIEnv *env, jobject o, jlong h, jbyteArray clip) { drawer_keep(env, h, clip); }
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_MSDraw_xDestroy(JNIEnv *env, jobject o, jlong h) { drawer_free(env, h); }

JNIEXPORT jlong JNICALL Java_com_wh2007_media_stream_MSDrawScale_xCreate(JNIEnv *env, jobject o, jint vw, jint vh, jint cw, jint ch) {
    return drawer_new(env, NULL, vw, vh, cw, ch, 2);
}
JNIEXPORT jint JNICALL Java_com_wh2007_media_stream_MSDrawScale_xDraw(JNIEnv *env, jobject o, jlong h, jobject surface, jint l, jint t, jint s) {
    Drawer *d = (Drawer *) (intptr_t) h; float r[4]; scaled_rect(d, l, t, s, r);
    return paint(env, surface, d->yuv, d->vw, d->vh, r);
}
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_MSDrawScale_xConvertData(JNIEnv *env, jobject o, jlong h, jbyteArray clip) { drawer_keep(env, h, clip); }
JNIEXPORT void JNICALL Java_com_wh2007_media_stream_MSDrawScale_xDestroy(JNIEnv *env, jobject o, jlong h) { drawer_free(env, h); }

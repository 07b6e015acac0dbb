/*
 * Stand-in for the app's native engine, libgeoidmanager (its renderer and core, not rebuilt here).
 * It implements only the natives that the Java code calls. It keeps every call that hands
 * something over, and each message that it hands out; it answers each question from what was put
 * in through Engine.Answer or SendMessageExtString (nothing put in: 0, "" or false); it hands out
 * the messages queued with Engine.Queue, packed as Main decodes them. Engine (stubs/java) lets a
 * test or a run play the engine through the natives at the end of this file.
 *
 * A call is kept, and an answer looked up, as "Class.Method" followed by each argument on a line
 * of its own: numbers in decimal, byte arrays as their length, then one char a byte.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jchar *c; jsize n; } Buf;
typedef struct { Buf key, value; } Answer;
typedef struct { jint type, id; Buf data; } Msg;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Buf *calls;      static jsize ncalls;
static Answer *answers; static jsize nanswers;
static Msg *queue;      static jsize nqueue, qhead;
static Buf current;     /* data of the message that GetNativeMsg handed out last */

static void add(Buf *b, const jchar *c, jsize n) {
    b->c = realloc(b->c, (b->n + n + 1) * sizeof(jchar));
    if (n > 0) memcpy(b->c + b->n, c, n * sizeof(jchar));
    b->n += n;
}

static void add_ascii(Buf *b, const char *s) {
    while (*s) { jchar ch = (unsigned char) *s++; add(b, &ch, 1); }
}

static void add_string(JNIEnv *env, Buf *b, jstring s) {
    if (s == NULL) return;
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    add(b, c, (*env)->GetStringLength(env, s));
    (*env)->ReleaseStringChars(env, s, c);
}

static Buf of_string(JNIEnv *env, jstring s) {
    Buf b = { NULL, 0 };
    add(&b, NULL, 0);
    add_string(env, &b, s);
    return b;
}

/* Builds "name\narg...": s jstring, i jint, j jlong, d double (and float), a jbyteArray then its
 * jint length, kept as its length and its bytes. */
static Buf vkey(JNIEnv *env, const char *name, const char *fmt, va_list ap) {
    Buf b = { NULL, 0 };
    char num[64];
    add_ascii(&b, name);
    for (; *fmt; fmt++) {
        add_ascii(&b, "\n");
        switch (*fmt) {
        case 's': add_string(env, &b, va_arg(ap, jstring)); break;
        case 'i': snprintf(num, sizeof num, "%d", (int) va_arg(ap, jint)); add_ascii(&b, num); break;
        case 'j': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); add_ascii(&b, num); break;
        case 'd': snprintf(num, sizeof num, "%.17g", va_arg(ap, double)); add_ascii(&b, num); break;
        case 'a': {
            jbyteArray data = va_arg(ap, jbyteArray);
            jint n = va_arg(ap, jint);
            jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
            snprintf(num, sizeof num, "%d\n", (int) n);
            add_ascii(&b, num);
            for (jint i = 0; i < n; i++) { jchar ch = (unsigned char) bytes[i]; add(&b, &ch, 1); }
            (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
            break;
        }
        }
    }
    return b;
}

static Buf key(JNIEnv *env, const char *name, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    Buf b = vkey(env, name, fmt, ap);
    va_end(ap);
    return b;
}

static void record(JNIEnv *env, const char *name, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    Buf b = vkey(env, name, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&lock);
    calls = realloc(calls, (ncalls + 1) * sizeof(Buf));
    calls[ncalls++] = b;
    pthread_mutex_unlock(&lock);
}

static int same(Buf a, Buf b) {
    return a.n == b.n && memcmp(a.c, b.c, a.n * sizeof(jchar)) == 0;
}

/* Puts value under key, in place of what was there; takes both. */
static void put(Buf key, Buf value) {
    pthread_mutex_lock(&lock);
    jsize i = 0;
    while (i < nanswers && !same(answers[i].key, key)) i++;
    if (i == nanswers) answers = realloc(answers, ++nanswers * sizeof(Answer));
    else { free(answers[i].key.c); free(answers[i].value.c); }
    answers[i].key = key;
    answers[i].value = value;
    pthread_mutex_unlock(&lock);
}

/* The answer put in for the call, as a new Java string ("" where none was). */
static jstring ask(JNIEnv *env, const char *name, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    Buf k = vkey(env, name, fmt, ap);
    va_end(ap);
    jstring res = NULL;
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < nanswers && res == NULL; i++)
        if (same(answers[i].key, k)) res = (*env)->NewString(env, answers[i].value.c, answers[i].value.n);
    pthread_mutex_unlock(&lock);
    free(k.c);
    return res != NULL ? res : (*env)->NewString(env, NULL, 0);
}

static jint number(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    jint n = atoi(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return n;
}

#define MAIN(ret, name) JNIEXPORT ret JNICALL Java_com_melratec_geoidmanager_Main_##name
#define VIEW(name) JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_GFXView_##name
#define RENDERER(name) JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_GFXViewRenderer_##name

/* Main: what the app hands over */
MAIN(void, InitializeNative)(JNIEnv *env, jclass c, jstring files, jstring ext, jstring sdcard, jstring apk,
        jint sdk, jstring os, jstring os1, jstring os3, jstring d0, jstring d1, jstring d2, jstring d3,
        jstring d4, jstring d5, jstring d6, jstring d7, jstring d8, jstring d9, jstring d10, jstring d11,
        jstring d12, jstring d13, jstring d14) {
    record(env, "Main.InitializeNative", "ssss" "i" "sss" "sssssssssssssss", files, ext, sdcard, apk, sdk, os, os1, os3,
           d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14);
}
MAIN(void, SetResolution)(JNIEnv *env, jobject o, jint w, jint h, jdouble wmm, jdouble hmm) {
    record(env, "Main.SetResolution", "iidd", w, h, wmm, hmm);
}
MAIN(void, SetNativeDataArray)(JNIEnv *env, jobject o, jstring code, jbyteArray data, jint n) {
    record(env, "Main.SetNativeDataArray", "sa", code, data, n);
}
MAIN(void, SetNativeDataString)(JNIEnv *env, jobject o, jstring code, jstring data) {
    record(env, "Main.SetNativeDataString", "ss", code, data);
}
MAIN(void, SetNativeDataString2)(JNIEnv *env, jobject o, jstring code, jstring data) {
    record(env, "Main.SetNativeDataString2", "ss", code, data);
}
MAIN(void, SetNativeDataString3)(JNIEnv *env, jobject o, jstring code, jstring data) {
    record(env, "Main.SetNativeDataString3", "ss", code, data);
}
MAIN(void, SetNativeDataStringExt)(JNIEnv *env, jobject o, jstring code, jstring data) {
    record(env, "Main.SetNativeDataStringExt", "ss", code, data);
}
MAIN(void, SetNativeDataStringMod)(JNIEnv *env, jobject o, jstring code, jstring data, jint code2) {
    record(env, "Main.SetNativeDataStringMod", "ssi", code, data, code2);
}
MAIN(void, SetNativeDataStringForH52)(JNIEnv *env, jobject o, jlong handle, jstring data) {
    record(env, "Main.SetNativeDataStringForH52", "js", handle, data);
}
MAIN(void, SetNativeDataErrorForH52)(JNIEnv *env, jobject o, jlong handle, jstring err) {
    record(env, "Main.SetNativeDataErrorForH52", "js", handle, err);
}
MAIN(void, SendMessageEx)(JNIEnv *env, jobject o, jstring msg) {
    record(env, "Main.SendMessageEx", "s", msg);
}
/* The engine keeps what it is sent under code and code2: GetNativeStorageListItemDataExt(code,
 * code2, 0) gives it back (Main.SetAttributeForFunction and GetAttributeFromFunction). */
MAIN(void, SendMessageExtString)(JNIEnv *env, jobject o, jint code, jint code2, jstring data) {
    record(env, "Main.SendMessageExtString", "iis", code, code2, data);
    put(key(env, "Main.GetNativeStorageListItemDataExt", "iii", code, code2, (jint) 0), of_string(env, data));
}
MAIN(void, SetNativeBatteryLevel)(JNIEnv *env, jobject o, jfloat level, jint mode) {
    record(env, "Main.SetNativeBatteryLevel", "di", (double) level, mode);
}
MAIN(void, OnCompleteProc)(JNIEnv *env, jobject o, jstring what, jstring data) {
    record(env, "Main.OnCompleteProc", "ss", what, data);
}
MAIN(void, FreeSurface)(JNIEnv *env, jclass c) {
    record(env, "Main.FreeSurface", "");
}
MAIN(jboolean, PassNativeKeyDown)(JNIEnv *env, jobject o, jint key) {
    record(env, "Main.PassNativeKeyDown", "i", key);
    return number(env, ask(env, "Main.PassNativeKeyDown", "i", key)) != 0;
}
MAIN(jboolean, NativeCanClose)(JNIEnv *env, jobject o) {
    record(env, "Main.NativeCanClose", "");
    return number(env, ask(env, "Main.NativeCanClose", "")) != 0;
}

/* Main: what the app asks for */
MAIN(jint, GetNativeStorageListItemsCount)(JNIEnv *env, jobject o, jint id) {
    return number(env, ask(env, "Main.GetNativeStorageListItemsCount", "i", id));
}
MAIN(jstring, GetNativeStorageListItemData)(JNIEnv *env, jobject o, jint id, jint idx) {
    return ask(env, "Main.GetNativeStorageListItemData", "ii", id, idx);
}
MAIN(jstring, GetNativeStorageListItemDataFast)(JNIEnv *env, jobject o, jint id) {
    return ask(env, "Main.GetNativeStorageListItemDataFast", "i", id);
}
MAIN(jint, GetNativeStorageListItemsCountExt)(JNIEnv *env, jobject o, jint id, jint id2) {
    return number(env, ask(env, "Main.GetNativeStorageListItemsCountExt", "ii", id, id2));
}
MAIN(jstring, GetNativeStorageListItemDataExt)(JNIEnv *env, jobject o, jint id, jint id2, jint idx) {
    return ask(env, "Main.GetNativeStorageListItemDataExt", "iii", id, id2, idx);
}
MAIN(jint, GetNativeActionArrayListItemsCount)(JNIEnv *env, jobject o, jint id, jint action) {
    return number(env, ask(env, "Main.GetNativeActionArrayListItemsCount", "ii", id, action));
}
MAIN(jstring, GetNativeActionArrayListItemsData)(JNIEnv *env, jobject o, jint id, jint action, jint idx) {
    return ask(env, "Main.GetNativeActionArrayListItemsData", "iii", id, action, idx);
}
MAIN(jstring, GetNativeStringParametersForH52)(JNIEnv *env, jobject o, jlong handle, jlong view) {
    return ask(env, "Main.GetNativeStringParametersForH52", "jj", handle, view);
}

/* Main: the message queue, type << 28 | id << 12 | data length */
MAIN(jlong, GetNativeMsg)(JNIEnv *env, jobject o) {
    jlong msg = 0;
    pthread_mutex_lock(&lock);
    if (qhead < nqueue) {
        Msg m = queue[qhead++];
        free(current.c);
        current = m.data;
        msg = ((jlong) m.type << 28) | ((jlong) (m.id & 0xffff) << 12) | (m.data.n & 0xfff);
    }
    pthread_mutex_unlock(&lock);
    if (msg != 0) record(env, "Main.GetNativeMsg", "j", msg);
    return msg;
}
MAIN(jstring, GetNativeDataString)(JNIEnv *env, jobject o, jlong msg) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewString(env, current.c, current.n);
    pthread_mutex_unlock(&lock);
    return s;
}

/* GFXView and its renderer */
VIEW(SurfaceTouchDown)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    record(env, "GFXView.SurfaceTouchDown", "dd", (double) x, (double) y);
}
VIEW(SurfaceTouchDown2)(JNIEnv *env, jclass c, jint n, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
    record(env, "GFXView.SurfaceTouchDown2", "idddd", n, (double) x1, (double) y1, (double) x2, (double) y2);
}
VIEW(SurfaceTouchDown3)(JNIEnv *env, jclass c, jint n, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
    record(env, "GFXView.SurfaceTouchDown3", "idddddd", n, (double) x1, (double) y1, (double) x2, (double) y2,
           (double) x3, (double) y3);
}
VIEW(SurfaceTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    record(env, "GFXView.SurfaceTouchMove", "dd", (double) x, (double) y);
}
VIEW(SurfaceTouchMove2)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
    record(env, "GFXView.SurfaceTouchMove2", "dddd", (double) x1, (double) y1, (double) x2, (double) y2);
}
VIEW(SurfaceTouchMove3)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
    record(env, "GFXView.SurfaceTouchMove3", "dddddd", (double) x1, (double) y1, (double) x2, (double) y2,
           (double) x3, (double) y3);
}
VIEW(SurfaceTouchUp)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    record(env, "GFXView.SurfaceTouchUp", "dd", (double) x, (double) y);
}
VIEW(SurfaceTouchUp2)(JNIEnv *env, jclass c, jint n, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
    record(env, "GFXView.SurfaceTouchUp2", "idddd", n, (double) x1, (double) y1, (double) x2, (double) y2);
}
VIEW(SurfaceTouchUp3)(JNIEnv *env, jclass c, jint n, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
    record(env, "GFXView.SurfaceTouchUp3", "idddddd", n, (double) x1, (double) y1, (double) x2, (double) y2,
           (double) x3, (double) y3);
}
VIEW(SurfacePause)(JNIEnv *env, jclass c) { record(env, "GFXView.SurfacePause", ""); }
VIEW(SurfaceResume)(JNIEnv *env, jclass c) { record(env, "GFXView.SurfaceResume", ""); }

RENDERER(InitSurface)(JNIEnv *env, jclass c, jstring path) { record(env, "GFXViewRenderer.InitSurface", "s", path); }
RENDERER(RenderSurface)(JNIEnv *env, jclass c) { record(env, "GFXViewRenderer.RenderSurface", ""); }
RENDERER(ResizeSurface)(JNIEnv *env, jclass c, jint w, jint h) { record(env, "GFXViewRenderer.ResizeSurface", "ii", w, h); }
RENDERER(SetResolution)(JNIEnv *env, jobject o, jint w, jint h, jdouble wmm, jdouble hmm) {
    record(env, "GFXViewRenderer.SetResolution", "iidd", w, h, wmm, hmm);
}

/* Downloader */
JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_Downloader_SetNativeDataArray(JNIEnv *env, jobject o,
        jstring id, jbyteArray data, jint n) {
    record(env, "Downloader.SetNativeDataArray", "sa", id, data, n);
}

/* Engine: the test's or run's side */
JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_Engine_Queue(JNIEnv *env, jclass c, jint type, jint id,
        jstring data) {
    Buf b = of_string(env, data);
    pthread_mutex_lock(&lock);
    queue = realloc(queue, (nqueue + 1) * sizeof(Msg));
    queue[nqueue++] = (Msg) { type, id, b };
    pthread_mutex_unlock(&lock);
}
JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_Engine_Answer(JNIEnv *env, jclass c, jstring call,
        jstring value) {
    put(of_string(env, call), of_string(env, value));
}
JNIEXPORT jobjectArray JNICALL Java_com_melratec_geoidmanager_Engine_Calls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jobjectArray res = (*env)->NewObjectArray(env, ncalls, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (jsize i = 0; i < ncalls; i++)
        (*env)->SetObjectArrayElement(env, res, i, (*env)->NewString(env, calls[i].c, calls[i].n));
    pthread_mutex_unlock(&lock);
    return res;
}
JNIEXPORT void JNICALL Java_com_melratec_geoidmanager_Engine_Reset(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < ncalls; i++) free(calls[i].c);
    for (jsize i = 0; i < nanswers; i++) { free(answers[i].key.c); free(answers[i].value.c); }
    for (jsize i = qhead; i < nqueue; i++) free(queue[i].data.c);
    ncalls = nanswers = nqueue = qhead = 0;
    pthread_mutex_unlock(&lock);
}

/* A plain stand-in for the native stream core behind UrlTest, written from UrlTest's calls.
 * It opens local files only (a path, "file:/x" or "file:///x"); each pass reads the next
 * 4096 bytes of every open stream. UrlTest holds its own lock around every call here. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <limits.h>
#include <stdint.h>
#include <sys/stat.h>

#define CHUNK 4096

typedef struct Stream {
    FILE *f;              /* NULL once the whole file has been read */
    long long rate;       /* bytes read so far */
    int duration;         /* seconds, 0 where the type carries none */
    struct Stream *next;
} Stream;

static Stream *streams;   /* the open streams that the passes walk */
static int active;        /* set by a start, cleared by a stop; passes read while it is set */
static jfieldID ctx_id;

static Stream *get_ctx(JNIEnv *env, jobject thiz) {
    if (!ctx_id) ctx_id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
    return ctx_id ? (Stream *)(intptr_t)(*env)->GetLongField(env, thiz, ctx_id) : NULL;
}

static void set_ctx(JNIEnv *env, jobject thiz, Stream *s) {
    (*env)->SetLongField(env, thiz, ctx_id, (jlong)(intptr_t)s);
}

/* "file:///x" and "file://host/x" -> "/x", "file:/x" -> "/x", anything else as is. */
static const char *local_path(const char *url) {
    if (strncmp(url, "file://", 7) == 0) {
        const char *p = strchr(url + 7, '/');
        return p ? p : "";
    }
    return strncmp(url, "file:", 5) == 0 ? url + 5 : url;
}

/* Sum of the playlist's "#EXTINF:<seconds>," values, rounded to whole seconds (half up). */
static int m3u8_duration(FILE *f) {
    char line[CHUNK];
    long long ms = 0;
    int at_start = 1;
    while (fgets(line, sizeof line, f)) {
        if (at_start && strncmp(line, "#EXTINF:", 8) == 0) {
            const char *p = line + 8;
            long long whole = 0, frac = 0, scale = 1000;
            while (*p >= '0' && *p <= '9') whole = whole * 10 + (*p++ - '0');
            if (*p == '.')
                for (p++; *p >= '0' && *p <= '9'; p++)
                    if (scale > 1) { scale /= 10; frac += (*p - '0') * scale; }
            ms += whole * 1000 + frac;
        }
        at_start = strchr(line, '\n') != NULL;
    }
    rewind(f);
    ms = (ms + 500) / 1000;
    return ms > INT_MAX ? INT_MAX : (int)ms;
}

JNIEXPORT void JNICALL Java_com_cyviria_ppcore_UrlTest_nativeInit(JNIEnv *env, jclass cls) {
    ctx_id = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
}

JNIEXPORT jboolean JNICALL Java_com_cyviria_ppcore_UrlTest_nativeSetup(JNIEnv *env, jobject thiz, jint type, jstring url) {
    struct stat st;
    const char *u;
    FILE *f = NULL;
    Stream *s;

    if (get_ctx(env, thiz) || (*env)->ExceptionCheck(env)) return JNI_FALSE; /* already set up */
    if ((type != 5 && type != 8 && type != 9 && type != 10) || url == NULL) return JNI_FALSE;
    if (!(u = (*env)->GetStringUTFChars(env, url, NULL))) return JNI_FALSE;
    if (stat(local_path(u), &st) == 0 && S_ISREG(st.st_mode)) f = fopen(local_path(u), "rb");
    (*env)->ReleaseStringUTFChars(env, url, u);
    if (!f) return JNI_FALSE;
    if (!(s = calloc(1, sizeof *s))) { fclose(f); return JNI_FALSE; }
    s->f = f;
    if (type == 8) s->duration = m3u8_duration(f);
    s->next = streams;
    streams = s;
    set_ctx(env, thiz, s);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_cyviria_ppcore_UrlTest_nativeGetDuration(JNIEnv *env, jobject thiz) {
    Stream *s = get_ctx(env, thiz);
    return s ? s->duration : 0;
}

JNIEXPORT jint JNICALL Java_com_cyviria_ppcore_UrlTest_nativeGetRate(JNIEnv *env, jobject thiz) {
    Stream *s = get_ctx(env, thiz);
    return s ? (jint)(s->rate > INT_MAX ? INT_MAX : s->rate) : 0;
}

JNIEXPORT void JNICALL Java_com_cyviria_ppcore_UrlTest_nativeRelease(JNIEnv *env, jobject thiz) {
    Stream *s = get_ctx(env, thiz), **pp;
    if (!s) return;                      /* released before, or never set up */
    for (pp = &streams; *pp; pp = &(*pp)->next)
        if (*pp == s) { *pp = s->next; break; }
    if (s->f) fclose(s->f);
    free(s);
    set_ctx(env, thiz, NULL);
}

JNIEXPORT void JNICALL Java_com_cyviria_ppcore_UrlTest_nativeStartThread(JNIEnv *env, jclass cls) {
    __atomic_store_n(&active, 1, __ATOMIC_SEQ_CST);
}

JNIEXPORT void JNICALL Java_com_cyviria_ppcore_UrlTest_nativeStopThread(JNIEnv *env, jclass cls) {
    __atomic_store_n(&active, 0, __ATOMIC_SEQ_CST); /* open streams stay, unread, until a start */
}

JNIEXPORT void JNICALL Java_com_cyviria_ppcore_UrlTest_nativeOneClick(JNIEnv *env, jclass cls) {
    char buf[CHUNK];
    Stream *s;
    if (!__atomic_load_n(&active, __ATOMIC_SEQ_CST)) return;
    for (s = streams; s; s = s->next) {
        size_t n;
        if (!s->f) continue;
        n = fread(buf, 1, sizeof buf, s->f);
        s->rate += n;
        if (n < sizeof buf) { fclose(s->f); s->f = NULL; }   /* end of file (or a read error) */
    }
}

/*
 * Stand-in for the virtual-media engine library VMAPI_DLL (outside code, not part of the product).
 *
 * Built as libVMAPI_DLL.so, it is loaded by the unchanged com.valtarex.vm.jni.RPVMNativeLibrary
 * (System.loadLibrary("VMAPI_DLL")) and implements the natives that RPVMNativeLibrary declares
 * (the X509CertificateJNI natives are in x509.c). It stands for the appliance's virtual drives
 * and for the transfer engine, all in memory:
 *  - a session: LoginConnect accepts the user and password given to the stand-in through the
 *    system properties vmapi.user / vmapi.password (or the environment variables VMAPI_USER /
 *    VMAPI_PASSWORD) and refuses others with the login codes VMMenuHandler.checkLoginMessage
 *    knows (1 unknown user, 2 empty or wrong password, 3 random-number login without numbers);
 *  - the appliance's drives: one CD/DVD and one removable drive (style 0), or none until
 *    SetVirtualDeviceCounts asks for them (style 2, RDOC);
 *  - local drives: image files added by path (.iso = CD image, .img = floppy or removable image
 *    by size), mapped read-only or read-write and unmapped; while mapped, a transfer thread reads
 *    the image (and writes the blocks back on a read-write mapping) for the read/write figures;
 *  - Create Image: a FAT16 image file written from a folder, with its percentage;
 *  - server-side images: an uploaded image list with the store's space, upload and delete;
 *  - messages for GetMessage: 200 session status, 250 percentage, 400 drive list, 700 server
 *    images.
 * Every request is also printed as one "VMAPI: ..." line on standard output.
 */
#include "vmapi.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define API_SUCCESS (-1000)
#define API_NOT_IMPLEMENTED (-1002)
#define API_ERROR (-1003)
#define API_NOT_VALID (-1004)
#define API_INVALID_INPUT (-1005)
#define API_IMAGEBUSY (-1007)

#define MAX_REMOTE 8
#define MAX_LOCAL 64
#define MAX_SERVER 32
#define STORE_SPACE (64 * 1024 * 1024)
#define FLOPPY_MAX 2949120L

typedef struct {
    int type;           /* 1 removable, 2 CD, 4 floppy */
    int status;         /* 0 idle, 1 attached */
    int local;          /* local drive id or -1 */
    int readOnly;
    long long readBytes, writeBytes, cursor;
    time_t mapTime;
    int lastError;
} remote_t;

typedef struct {
    int used;
    int id;
    char path[4096];
    int type;           /* 5 CD image, 6 floppy image, 7 removable image */
    int blockSize;
    long long size;
    int writable;
    int readOnly;
    int mappedTo;
    int mark;
    int markUpload;
    int lastError;
} local_t;

typedef struct {
    int index;
    int type;           /* 0 CD, 1 floppy */
    int format;         /* 0 raw, 1 iso */
    int size;
    int flags;
    char name[256];
} server_t;

typedef struct {
    int code;
    int status;
    int lastAction, sstatus, percent, uploading, index;
} msg_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;

static int connected = 0;
static int vmStyle = 0;
static remote_t remotes[MAX_REMOTE];
static int nRemote = 0;
static local_t locals[MAX_LOCAL];
static int nextLocalId = 1;
static int lastRemoteAction = 0, lastLocalAction = 0;

static server_t servers[MAX_SERVER];
static int nServer = 0;
static int nextServerIndex = 1;
static msg_t curServerMsg;

#define QLEN 512
static msg_t queue[QLEN];
static int qHead = 0, qCount = 0;
static long long consumed = 0, posted = 0;

static int imagePercent = 0;
static volatile int imageCancel = 0;
static int imageRunning = 0;

static volatile int uploadCancel = 0;
static int uploadRunning = 0;

static int transferStarted = 0;

static void logline(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
#include <stdarg.h>
static void logline(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    fputs("VMAPI: ", stdout);
    vfprintf(stdout, fmt, ap);
    fputc('\n', stdout);
    fflush(stdout);
    va_end(ap);
}

/* ---- JNI helpers ---- */

static void call_setter(JNIEnv *env, jobject obj, const char *setter, const char *sig, jvalue v)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, setter, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethodA(env, obj, m, &v);
    (*env)->DeleteLocalRef(env, c);
}

void vm_set_int(JNIEnv *env, jobject obj, const char *setter, int value)
{
    jvalue v;
    v.i = value;
    call_setter(env, obj, setter, "(I)V", v);
}

void vm_set_long(JNIEnv *env, jobject obj, const char *setter, jlong value)
{
    jvalue v;
    v.j = value;
    call_setter(env, obj, setter, "(J)V", v);
}

void vm_set_bool(JNIEnv *env, jobject obj, const char *setter, int value)
{
    jvalue v;
    v.z = value ? JNI_TRUE : JNI_FALSE;
    call_setter(env, obj, setter, "(Z)V", v);
}

void vm_set_string(JNIEnv *env, jobject obj, const char *setter, const char *value)
{
    jvalue v;
    v.l = (*env)->NewStringUTF(env, value ? value : "");
    call_setter(env, obj, setter, "(Ljava/lang/String;)V", v);
    (*env)->DeleteLocalRef(env, v.l);
}

static int get_int(JNIEnv *env, jobject obj, const char *getter)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, getter, "()I");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->CallIntMethod(env, obj, m);
}

static int get_bool(JNIEnv *env, jobject obj, const char *getter)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, getter, "()Z");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->CallBooleanMethod(env, obj, m);
}

/* copies a Java string, "" for null */
void jstr(JNIEnv *env, jstring s, char *buf, size_t len)
{
    buf[0] = 0;
    if (s == NULL)
        return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* System.getProperty(name), falling back to getenv(envName) */
static void config_value(JNIEnv *env, const char *name, const char *envName, char *buf, size_t len)
{
    buf[0] = 0;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key);
    if (val != NULL) {
        jstr(env, val, buf, len);
    } else if (getenv(envName) != NULL) {
        snprintf(buf, len, "%s", getenv(envName));
    }
}

/* ---- messages ---- */

/* caller holds mu; 250 and 400 are not queued twice while one is pending */
static void post_locked(msg_t m)
{
    if (m.code == 250 || m.code == 400) {
        for (int i = 0; i < qCount; i++)
            if (queue[(qHead + i) % QLEN].code == m.code)
                return;
    }
    if (qCount == QLEN)
        return;
    queue[(qHead + qCount) % QLEN] = m;
    qCount++;
    posted++;
    pthread_cond_broadcast(&cv);
}

static void post_code(int code)
{
    post_locked((msg_t){ .code = code });
}

static void post_status(int status)
{
    post_locked((msg_t){ .code = 200, .status = status });
}

static void post_server(int lastAction, int sstatus, int percent, int uploading)
{
    post_locked((msg_t){ .code = 700, .lastAction = lastAction, .sstatus = sstatus, .percent = percent, .uploading = uploading });
}

/* ---- drives ---- */

static local_t *find_local(int id)
{
    for (int i = 0; i < MAX_LOCAL; i++)
        if (locals[i].used && locals[i].id == id)
            return &locals[i];
    return NULL;
}

static local_t *find_local_path(const char *path)
{
    for (int i = 0; i < MAX_LOCAL; i++)
        if (locals[i].used && strcmp(locals[i].path, path) == 0)
            return &locals[i];
    return NULL;
}

static int ends_with(const char *s, const char *suffix)
{
    size_t a = strlen(s), b = strlen(suffix);
    return a >= b && strcasecmp(s + a - b, suffix) == 0;
}

/* caller holds mu; the drive already added for the path, else a new one (type from the extension,
 * size from the file) that posts 400; NULL when the path is no image file */
static local_t *add_local(const char *path)
{
    struct stat st;
    local_t *l = find_local_path(path);
    if (l != NULL)
        return l;
    if (path[0] == 0 || stat(path, &st) != 0 || !S_ISREG(st.st_mode) || st.st_size == 0)
        return NULL;
    int type;
    if (ends_with(path, ".iso"))
        type = 5;
    else if (ends_with(path, ".img"))
        type = st.st_size <= FLOPPY_MAX ? 6 : 7;
    else
        return NULL;
    if (access(path, R_OK) != 0)
        return NULL;
    for (int i = 0; i < MAX_LOCAL; i++) {
        if (!locals[i].used) {
            l = &locals[i];
            memset(l, 0, sizeof *l);
            l->used = 1;
            l->id = nextLocalId++;
            snprintf(l->path, sizeof l->path, "%s", path);
            l->type = type;
            l->blockSize = type == 5 ? 2048 : 512;
            l->size = st.st_size;
            l->writable = type != 5 && access(path, W_OK) == 0;
            l->readOnly = !l->writable;
            l->mappedTo = -1;
            lastLocalAction = 4;
            logline("local drive %d added: %s type %d size %lld", l->id, path, type, l->size);
            post_code(400);
            return l;
        }
    }
    return NULL;
}

static void set_remotes(int cds, int floppies, int removables)
{
    nRemote = 0;
    for (int i = 0; i < cds && nRemote < MAX_REMOTE; i++)
        remotes[nRemote++] = (remote_t){ .type = 2, .local = -1 };
    for (int i = 0; i < floppies && nRemote < MAX_REMOTE; i++)
        remotes[nRemote++] = (remote_t){ .type = 4, .local = -1 };
    for (int i = 0; i < removables && nRemote < MAX_REMOTE; i++)
        remotes[nRemote++] = (remote_t){ .type = 1, .local = -1 };
}

static int type_fits(int remoteType, int localType)
{
    if (remoteType == 2)
        return localType == 2 || localType == 5;
    return localType == 1 || localType == 4 || localType == 6 || localType == 7;
}

static void unmap_locked(int r)
{
    local_t *l = find_local(remotes[r].local);
    if (l != NULL)
        l->mappedTo = -1;
    logline("unmap remote %d (local %d)", r, remotes[r].local);
    remotes[r].status = 0;
    remotes[r].local = -1;
    remotes[r].readBytes = remotes[r].writeBytes = remotes[r].cursor = 0;
    remotes[r].mapTime = 0;
}

static int map_locked(int r, int localId, int readOnly)
{
    if (!connected)
        return API_ERROR;
    local_t *l = find_local(localId);
    if (r < 0 || r >= nRemote || l == NULL)
        return API_INVALID_INPUT;
    if (remotes[r].status != 0) {
        remotes[r].lastError = 5;
        return API_ERROR;
    }
    if (!type_fits(remotes[r].type, l->type))
        return API_INVALID_INPUT;
    if (l->mappedTo != -1)
        return API_IMAGEBUSY;
    if (!readOnly && !l->writable)
        return 901;
    remotes[r].status = 1;
    remotes[r].local = l->id;
    remotes[r].readOnly = readOnly;
    remotes[r].readBytes = remotes[r].writeBytes = remotes[r].cursor = 0;
    remotes[r].mapTime = time(NULL);
    remotes[r].lastError = 0;
    l->mappedTo = r;
    l->readOnly = readOnly;
    lastRemoteAction = 1;
    logline("map remote %d type %d <- local %d %s %s", r, remotes[r].type, l->id, l->path, readOnly ? "read-only" : "read-write");
    post_code(400);
    return API_SUCCESS;
}

/* the appliance's host reading the mapped media (and writing it back when read-write) */
static void *transfer_thread(void *arg)
{
    (void)arg;
    static char buf[256 * 1024];
    int ticks = 0, changed = 0, finished = 0;
    for (;;) {
        usleep(100 * 1000);
        pthread_mutex_lock(&mu);
        for (int r = 0; r < nRemote; r++) {
            local_t *l = find_local(remotes[r].local);
            if (remotes[r].status != 1 || l == NULL || remotes[r].cursor >= l->size)
                continue;
            int fd = open(l->path, remotes[r].readOnly ? O_RDONLY : O_RDWR);
            if (fd < 0) {
                l->lastError = 3;
                continue;
            }
            ssize_t n = pread(fd, buf, sizeof buf, remotes[r].cursor);
            if (n > 0) {
                remotes[r].readBytes += n;
                if (!remotes[r].readOnly && pwrite(fd, buf, n, remotes[r].cursor) == n)
                    remotes[r].writeBytes += n;
                remotes[r].cursor += n;
                changed = 1;
                finished |= remotes[r].cursor >= l->size;
            } else {
                remotes[r].cursor = l->size;
            }
            close(fd);
        }
        /* the figures are reported once a second, and when a medium has been read through */
        if (changed && (finished || ++ticks >= 10)) {
            lastRemoteAction = 1;
            post_code(400);
            ticks = changed = finished = 0;
        }
        pthread_mutex_unlock(&mu);
    }
    return NULL;
}

/* ---- session ---- */

JNIEXPORT jstring JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetVirtualMediaVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "VMAPI stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetMessage(JNIEnv *env, jobject self, jobject st)
{
    msg_t m;
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_nsec += 200 * 1000 * 1000;
    if (ts.tv_nsec >= 1000000000) {
        ts.tv_sec++;
        ts.tv_nsec -= 1000000000;
    }
    pthread_mutex_lock(&mu);
    while (qCount == 0) {
        if (pthread_cond_timedwait(&cv, &mu, &ts) != 0)
            break;
    }
    if (qCount == 0) {
        pthread_mutex_unlock(&mu);
        return 0;
    }
    m = queue[qHead];
    qHead = (qHead + 1) % QLEN;
    qCount--;
    consumed++;
    if (m.code == 700)
        curServerMsg = m;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
    if (m.code == 200 && st != NULL) {
        vm_set_int(env, st, "setStatus", m.status);
        vm_set_int(env, st, "setEncrypted", 0);
    }
    return m.code;
}

static int do_login(JNIEnv *env, jobject connInfo, int status)
{
    pthread_mutex_lock(&mu);
    if (status == 0) {
        connected = 1;
        vmStyle = connInfo != NULL ? get_int(env, connInfo, "getVmStyle") : 0;
        if (vmStyle == 2)
            set_remotes(0, 0, 0);
        else
            set_remotes(1, 0, 1);
        lastRemoteAction = 4;
        logline("login accepted, style %d, %d remote drives", vmStyle, nRemote);
        post_status(0);
        post_code(400);
        if (!transferStarted) {
            pthread_t t;
            transferStarted = 1;
            pthread_create(&t, NULL, transfer_thread, NULL);
            pthread_detach(t);
        }
        pthread_mutex_unlock(&mu);
        return API_SUCCESS;
    }
    logline("login refused, status %d", status);
    post_status(status);
    /* the login call returns once the client has read the refusal */
    long long target = posted;
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_sec += 3;
    while (consumed < target) {
        if (pthread_cond_timedwait(&cv, &mu, &ts) != 0)
            break;
    }
    pthread_mutex_unlock(&mu);
    usleep(300 * 1000);
    return API_ERROR;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_LoginConnect(JNIEnv *env, jobject self, jobject connInfo,
        jstring host, jstring user, jstring password)
{
    char u[256], p[256], wantU[256], wantP[256], h[256];
    jstr(env, host, h, sizeof h);
    jstr(env, user, u, sizeof u);
    jstr(env, password, p, sizeof p);
    pthread_mutex_lock(&mu);
    int running = connected;
    pthread_mutex_unlock(&mu);
    if (running)
        return API_NOT_VALID;
    logline("login request host %s user %s", h, u);
    if (connInfo != NULL && get_int(env, connInfo, "getCredentialType") == 2) {
        int c = get_int(env, connInfo, "getRandomClientNumber");
        int a = get_int(env, connInfo, "getRandomApplianceNumber");
        return do_login(env, connInfo, (c != 0 && a != 0) ? 0 : 3);
    }
    config_value(env, "vmapi.user", "VMAPI_USER", wantU, sizeof wantU);
    config_value(env, "vmapi.password", "VMAPI_PASSWORD", wantP, sizeof wantP);
    if (u[0] == 0 || wantU[0] == 0 || strcmp(u, wantU) != 0)
        return do_login(env, connInfo, 1);
    if (p[0] == 0 || strcmp(p, wantP) != 0)
        return do_login(env, connInfo, 2);
    return do_login(env, connInfo, 0);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_CertificateConnect(JNIEnv *env, jobject self, jobject connInfo,
        jstring host, jobject ip1, jobject ip2, jobject ip3, jstring certPrivate, jstring certKey, jstring certMA)
{
    char priv[64], key[64];
    jstr(env, certPrivate, priv, sizeof priv);
    jstr(env, certKey, key, sizeof key);
    pthread_mutex_lock(&mu);
    int running = connected;
    pthread_mutex_unlock(&mu);
    if (running)
        return API_NOT_VALID;
    logline("certificate login request");
    return do_login(env, connInfo, (priv[0] != 0 && key[0] != 0) ? 0 : 23);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestConnectCancel(JNIEnv *env, jobject self)
{
    logline("connect cancel");
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestReconnectCancel(JNIEnv *env, jobject self)
{
    logline("reconnect cancel");
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_Disconnect(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    if (!connected) {
        pthread_mutex_unlock(&mu);
        return API_NOT_VALID;
    }
    for (int r = 0; r < nRemote; r++)
        if (remotes[r].status == 1)
            unmap_locked(r);
    nRemote = 0;
    connected = 0;
    logline("disconnect");
    pthread_mutex_unlock(&mu);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetSessionStatus(JNIEnv *env, jobject self, jobject st)
{
    pthread_mutex_lock(&mu);
    int c = connected;
    pthread_mutex_unlock(&mu);
    vm_set_int(env, st, "setStatus", c ? 0 : 999);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetConnectionStatus(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    int c = connected;
    pthread_mutex_unlock(&mu);
    return c ? -2002 : -2000;
}

/* the stand-in link is clear text: no appliance certificate to show */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetCertificateInfo(JNIEnv *env, jobject self, jobject info)
{
    return API_ERROR;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SetCertificateResponse(JNIEnv *env, jobject self, jint r)
{
    logline("certificate response %d", r);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SetPlainConnectionResponse(JNIEnv *env, jobject self, jint r)
{
    logline("plain connection response %d", r);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SendPreemptRequest(JNIEnv *env, jobject self)
{
    logline("preempt request");
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SendPreemptResponse(JNIEnv *env, jobject self, jint r)
{
    logline("preempt response %d", r);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_AutomountResults(JNIEnv *env, jobject self, jint r)
{
    logline("automount result %d", r);
    return API_SUCCESS;
}

/* ---- drive lists ---- */

static void fill_local(JNIEnv *env, jobject o, local_t *l)
{
    vm_set_int(env, o, "setDriveID", l->id);
    vm_set_int(env, o, "setLocalDriveType", l->type);
    vm_set_int(env, o, "setLastError", l->lastError);
    vm_set_string(env, o, "setPath", l->path);
    vm_set_bool(env, o, "setWritable", l->writable);
    vm_set_bool(env, o, "setReadOnly", l->readOnly);
    vm_set_bool(env, o, "setHasMedia", 1);
    vm_set_bool(env, o, "setPhysicalDrive", 0);
    vm_set_bool(env, o, "setMounted", l->mappedTo != -1);
    vm_set_int(env, o, "setMappedTo", l->mappedTo);
    vm_set_int(env, o, "setBlockSize", l->blockSize);
    vm_set_int(env, o, "setNumberOfBlocks", (int)((l->size + l->blockSize - 1) / l->blockSize));
    vm_set_bool(env, o, "setMarkForMapping", l->mark);
    vm_set_bool(env, o, "setMarkForUpload", l->markUpload);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetDriveList(JNIEnv *env, jobject self, jobject list)
{
    int nLocal = 0;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < MAX_LOCAL; i++)
        nLocal += locals[i].used;
    int nr = nRemote, lra = lastRemoteAction, lla = lastLocalAction;
    pthread_mutex_unlock(&mu);
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID m = (*env)->GetMethodID(env, c, "allocateDrives", "(II)V");
    (*env)->CallVoidMethod(env, list, m, nr, nLocal);
    vm_set_int(env, list, "setLastRemoteAction", lra);
    vm_set_int(env, list, "setLastLocalAction", lla);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetRemoteDriveAt(JNIEnv *env, jobject self, jobject o, jint i)
{
    pthread_mutex_lock(&mu);
    if (i < 0 || i >= nRemote) {
        pthread_mutex_unlock(&mu);
        return API_ERROR;
    }
    remote_t r = remotes[i];
    pthread_mutex_unlock(&mu);
    vm_set_int(env, o, "setDriveID", i);
    vm_set_int(env, o, "setRemoteDriveType", r.type);
    vm_set_int(env, o, "setStatus", r.status);
    vm_set_int(env, o, "setLocalDriveId", r.local);
    vm_set_int(env, o, "setLastError", r.lastError);
    vm_set_long(env, o, "setReadBytes", r.readBytes);
    vm_set_long(env, o, "setWriteBytes", r.writeBytes);
    if (r.status == 1)
        vm_set_int(env, o, "setBeginMapTime", (int)(time(NULL) - r.mapTime));
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetLocalDriveAt(JNIEnv *env, jobject self, jobject o, jint i)
{
    local_t l;
    int n = 0, found = 0;
    pthread_mutex_lock(&mu);
    for (int k = 0; k < MAX_LOCAL; k++) {
        if (locals[k].used && n++ == i) {
            l = locals[k];
            found = 1;
            break;
        }
    }
    pthread_mutex_unlock(&mu);
    if (!found)
        return API_ERROR;
    fill_local(env, o, &l);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestRemoteDriveList(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    post_code(400);
    pthread_mutex_unlock(&mu);
    return API_SUCCESS;
}

/* the local drives are scanned in the background; the list follows half a second later */
static void *local_scan_thread(void *arg)
{
    (void)arg;
    usleep(500 * 1000);
    pthread_mutex_lock(&mu);
    lastLocalAction = 7;
    post_code(400);
    pthread_mutex_unlock(&mu);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestLocalDriveList(JNIEnv *env, jobject self)
{
    pthread_t t;
    pthread_create(&t, NULL, local_scan_thread, NULL);
    pthread_detach(t);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestLocalDriveRefresh(JNIEnv *env, jobject self, jint id, jboolean force)
{
    pthread_mutex_lock(&mu);
    int ok = find_local(id) != NULL;
    pthread_mutex_unlock(&mu);
    return ok ? API_SUCCESS : API_INVALID_INPUT;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestUsbReset(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    if (!connected) {
        pthread_mutex_unlock(&mu);
        return API_ERROR;
    }
    /* the host re-enumerates the virtual drives and reads their media again */
    for (int r = 0; r < nRemote; r++)
        remotes[r].cursor = 0;
    logline("usb reset");
    post_code(400);
    pthread_mutex_unlock(&mu);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_CreateLocalDrive(JNIEnv *env, jobject self, jstring path)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    pthread_mutex_lock(&mu);
    local_t *l = add_local(p);
    int id = l != NULL ? l->id : -1;
    pthread_mutex_unlock(&mu);
    return id;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_FindLocalDrive(JNIEnv *env, jobject self, jstring path)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    pthread_mutex_lock(&mu);
    local_t *l = find_local_path(p);
    int id = l != NULL ? l->id : -1;
    pthread_mutex_unlock(&mu);
    return id;
}

/* registers the path as a local drive if it is not one yet */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetLocalDriveObject(JNIEnv *env, jobject self, jstring path, jobject o)
{
    char p[4096];
    local_t l;
    jstr(env, path, p, sizeof p);
    pthread_mutex_lock(&mu);
    local_t *lp = add_local(p);
    if (lp != NULL)
        l = *lp;
    pthread_mutex_unlock(&mu);
    if (lp == NULL) {
        vm_set_string(env, o, "setPath", p);
        vm_set_int(env, o, "setLastError", 903);
        return API_ERROR;
    }
    fill_local(env, o, &l);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RemoveLocalDriveImage(JNIEnv *env, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    local_t *l = find_local(id);
    int rc = API_INVALID_INPUT;
    if (l != NULL && l->mappedTo != -1) {
        rc = API_IMAGEBUSY;
    } else if (l != NULL) {
        logline("local drive %d removed: %s", id, l->path);
        l->used = 0;
        lastLocalAction = 5;
        post_code(400);
        rc = API_SUCCESS;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_MapLocalDrive(JNIEnv *env, jobject self, jint r, jint localId, jboolean ro)
{
    pthread_mutex_lock(&mu);
    int rc = map_locked(r, localId, ro);
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_MapLocalDriveObject(JNIEnv *env, jobject self, jint r, jobject o)
{
    int id = get_int(env, o, "getDriveID");
    int ro = get_bool(env, o, "isReadOnly");
    pthread_mutex_lock(&mu);
    int rc = map_locked(r, id, ro);
    pthread_mutex_unlock(&mu);
    return rc;
}

/* maps the local drive marked for mapping onto remote drive r */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_MapDrive(JNIEnv *env, jobject self, jint r)
{
    int rc = API_INVALID_INPUT;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < MAX_LOCAL; i++) {
        if (locals[i].used && locals[i].mark && locals[i].mappedTo == -1) {
            rc = map_locked(r, locals[i].id, locals[i].readOnly);
            break;
        }
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_MapSelectedLocalDrives(JNIEnv *env, jobject self)
{
    int rc = API_SUCCESS;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < MAX_LOCAL; i++) {
        if (!locals[i].used || !locals[i].mark || locals[i].mappedTo != -1)
            continue;
        for (int r = 0; r < nRemote; r++) {
            if (remotes[r].status == 0 && type_fits(remotes[r].type, locals[i].type)) {
                if (map_locked(r, locals[i].id, locals[i].readOnly) != API_SUCCESS)
                    rc = API_ERROR;
                break;
            }
        }
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_UnmapDrive(JNIEnv *env, jobject self, jint r)
{
    pthread_mutex_lock(&mu);
    if (r < 0 || r >= nRemote || remotes[r].status != 1) {
        pthread_mutex_unlock(&mu);
        return API_NOT_VALID;
    }
    unmap_locked(r);
    lastRemoteAction = 2;
    post_code(400);
    pthread_mutex_unlock(&mu);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SetVirtualDeviceCounts(JNIEnv *env, jobject self, jint cds, jint floppies, jint removables)
{
    pthread_mutex_lock(&mu);
    if (!connected) {
        pthread_mutex_unlock(&mu);
        return API_ERROR;
    }
    if (cds < 0 || floppies < 0 || removables < 0 || cds + floppies + removables > MAX_REMOTE) {
        pthread_mutex_unlock(&mu);
        return API_INVALID_INPUT;
    }
    for (int r = 0; r < nRemote; r++)
        if (remotes[r].status == 1)
            unmap_locked(r);
    set_remotes(cds, floppies, removables);
    lastRemoteAction = 6;
    logline("virtual devices: %d cd, %d floppy, %d removable", cds, floppies, removables);
    post_code(400);
    pthread_mutex_unlock(&mu);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SetLocalDriveForMapping(JNIEnv *env, jobject self, jint id, jint mark)
{
    pthread_mutex_lock(&mu);
    local_t *l = find_local(id);
    if (l != NULL)
        l->mark = mark != 0;
    pthread_mutex_unlock(&mu);
    return l != NULL ? API_SUCCESS : API_INVALID_INPUT;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_SetLocalDriveReadOnly(JNIEnv *env, jobject self, jint id, jint ro)
{
    pthread_mutex_lock(&mu);
    local_t *l = find_local(id);
    int rc = API_INVALID_INPUT;
    if (l != NULL && !ro && !l->writable) {
        rc = 901;
    } else if (l != NULL) {
        l->readOnly = ro != 0;
        rc = API_SUCCESS;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ---- Create Image: a FAT16 image of a folder ---- */

typedef struct {
    char path[4096];
    int isDir;
    long long size;
    unsigned char name[11];
    int parent;
    int nChildren;
    uint32_t cluster, clusters;
} node_t;

static node_t *nodes;
static int nNodes, capNodes;
static int scanError;

static void make83(int parent, const char *fname, unsigned char out[11])
{
    char base[9] = "", ext[4] = "";
    const char *dot = strrchr(fname, '.');
    int bl = 0, el = 0;
    for (const char *c = fname; *c && (dot == NULL || dot == fname || c < dot) && bl < 8; c++) {
        if (*c == '.' || *c == ' ')
            continue;
        char u = (char)((*c >= 'a' && *c <= 'z') ? *c - 32 : *c);
        base[bl++] = strchr("\"*+,/:;<=>?[\\]|", u) != NULL || (unsigned char)u > 126 ? '_' : u;
    }
    if (dot != NULL && dot != fname) {
        for (const char *c = dot + 1; *c && el < 3; c++) {
            char u = (char)((*c >= 'a' && *c <= 'z') ? *c - 32 : *c);
            ext[el++] = strchr("\"*+,/:;<=>?[\\]|. ", u) != NULL || (unsigned char)u > 126 ? '_' : u;
        }
    }
    if (bl == 0)
        base[bl++] = '_';
    for (int n = 0; n < 100000; n++) {
        char b[9];
        if (n == 0) {
            snprintf(b, sizeof b, "%.*s", bl, base);
        } else {
            char suf[8];
            int sl = snprintf(suf, sizeof suf, "~%d", n);
            snprintf(b, sizeof b, "%.*s%s", bl < 8 - sl ? bl : 8 - sl, base, suf);
        }
        memset(out, ' ', 11);
        memcpy(out, b, strlen(b));
        memcpy(out + 8, ext, el);
        int clash = 0;
        for (int i = 0; i < nNodes && !clash; i++)
            clash = nodes[i].parent == parent && memcmp(nodes[i].name, out, 11) == 0;
        if (!clash)
            return;
    }
}

static int add_node(const char *path, int isDir, long long size, int parent, const char *fname)
{
    if (nNodes == capNodes) {
        capNodes = capNodes ? capNodes * 2 : 64;
        nodes = realloc(nodes, capNodes * sizeof *nodes);
    }
    node_t *n = &nodes[nNodes];
    memset(n, 0, sizeof *n);
    snprintf(n->path, sizeof n->path, "%s", path);
    n->isDir = isDir;
    n->size = size;
    n->parent = parent;
    if (parent >= 0) {
        make83(parent, fname, n->name);
        nodes[parent].nChildren++;
    }
    return nNodes++;
}

static void scan(int idx)
{
    char path[4096];
    snprintf(path, sizeof path, "%.4000s", nodes[idx].path);
    DIR *d = opendir(path);
    if (d == NULL) {
        scanError = errno == EACCES ? -14 : -13;
        return;
    }
    struct dirent *e;
    while (scanError == 0 && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
            continue;
        char child[4096 + 512];
        struct stat st;
        snprintf(child, sizeof child, "%s/%s", path, e->d_name);
        if (lstat(child, &st) != 0) {
            scanError = -13;
            break;
        }
        if (S_ISLNK(st.st_mode)) {
            scanError = -18;
            break;
        }
        if (S_ISDIR(st.st_mode)) {
            int c = add_node(child, 1, 0, idx, e->d_name);
            scan(c);
        } else if (S_ISREG(st.st_mode)) {
            if (access(child, R_OK) != 0) {
                scanError = -14;
                break;
            }
            add_node(child, 0, st.st_size, idx, e->d_name);
        }
    }
    closedir(d);
}

static void put16(unsigned char *p, unsigned v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }
static void put32(unsigned char *p, uint32_t v) { put16(p, v & 0xffff); put16(p + 2, v >> 16); }

static void dirent_fill(unsigned char *e, const unsigned char *name, int isDir, uint32_t cluster, uint32_t size)
{
    memset(e, 0, 32);
    memcpy(e, name, 11);
    e[11] = isDir ? 0x10 : 0x20;
    put16(e + 14, 0);
    put16(e + 16, (2026 - 1980) << 9 | 1 << 5 | 1);
    put16(e + 24, (2026 - 1980) << 9 | 1 << 5 | 1);
    put16(e + 26, cluster);
    put32(e + 28, size);
}

static void set_percent(int p)
{
    pthread_mutex_lock(&mu);
    if (p != imagePercent) {
        imagePercent = p;
        post_code(250);
    }
    pthread_mutex_unlock(&mu);
}

static int write_image(const char *dest, int exact)
{
    unsigned long long total = 0;
    if (nodes[0].nChildren == 0)
        return -10;
    if (nodes[0].nChildren > 512)
        return -16;
    for (int i = 0; i < nNodes; i++)
        total += nodes[i].size;
    if (total >= 4ULL * 1024 * 1024 * 1024)
        return -20;

    uint32_t spc = 1, needed = 0, nclusters = 0;
    for (;;) {
        uint32_t cs = 512 * spc;
        needed = 0;
        for (int i = 1; i < nNodes; i++) {
            uint64_t bytes = nodes[i].isDir ? (uint64_t)(nodes[i].nChildren + 2) * 32 : (uint64_t)nodes[i].size;
            nodes[i].clusters = (uint32_t)((bytes + cs - 1) / cs);
            needed += nodes[i].clusters;
        }
        nclusters = exact ? needed : needed + needed / 10 + 16;
        if (nclusters < 4200)
            nclusters = 4200;
        if (nclusters <= 65524 || spc == 64)
            break;
        spc *= 2;
    }
    if (nclusters > 65524)
        return -20;
    uint32_t fatSectors = ((nclusters + 2) * 2 + 511) / 512;
    uint32_t rootStart = 1 + 2 * fatSectors;
    uint32_t dataStart = rootStart + 32;
    uint64_t totalSectors = dataStart + (uint64_t)nclusters * spc;
    uint64_t imageSize = totalSectors * 512;

    char dir[8192];
    snprintf(dir, sizeof dir, "%s", dest);
    char *slash = strrchr(dir, '/');
    if (slash != NULL)
        *slash = 0;
    struct statvfs vfs;
    if (statvfs(slash != NULL && dir[0] ? dir : ".", &vfs) == 0 && (uint64_t)vfs.f_bavail * vfs.f_frsize < imageSize)
        return -2;

    int fd = open(dest, O_WRONLY | O_CREAT | O_EXCL, 0644);
    if (fd < 0)
        return errno == EEXIST ? -6 : errno == EACCES ? -8 : -7;
    if (ftruncate(fd, (off_t)imageSize) != 0) {
        close(fd);
        unlink(dest);
        return -2;
    }

    /* clusters are handed out in order, each file or folder in one run */
    uint32_t next = 2;
    for (int i = 1; i < nNodes; i++) {
        nodes[i].cluster = nodes[i].clusters ? next : 0;
        next += nodes[i].clusters;
    }

    unsigned char boot[512];
    memset(boot, 0, sizeof boot);
    boot[0] = 0xEB; boot[1] = 0x3C; boot[2] = 0x90;
    memcpy(boot + 3, "VMSTANDI", 8);
    put16(boot + 11, 512);
    boot[13] = (unsigned char)spc;
    put16(boot + 14, 1);
    boot[16] = 2;
    put16(boot + 17, 512);
    put16(boot + 19, totalSectors < 65536 ? (unsigned)totalSectors : 0);
    boot[21] = 0xF8;
    put16(boot + 22, fatSectors);
    put16(boot + 24, 32);
    put16(boot + 26, 64);
    put32(boot + 32, totalSectors < 65536 ? 0 : (uint32_t)totalSectors);
    boot[36] = 0x80;
    boot[38] = 0x29;
    put32(boot + 39, (uint32_t)time(NULL));
    memcpy(boot + 43, "NO NAME    ", 11);
    memcpy(boot + 54, "FAT16   ", 8);
    boot[510] = 0x55; boot[511] = 0xAA;
    int ok = pwrite(fd, boot, 512, 0) == 512;

    size_t fatBytes = (size_t)fatSectors * 512;
    unsigned char *fat = calloc(1, fatBytes);
    put16(fat, 0xFFF8);
    put16(fat + 2, 0xFFFF);
    for (int i = 1; i < nNodes; i++) {
        for (uint32_t c = 0; c < nodes[i].clusters; c++) {
            uint32_t cl = nodes[i].cluster + c;
            put16(fat + cl * 2, c + 1 == nodes[i].clusters ? 0xFFFF : cl + 1);
        }
    }
    ok = ok && pwrite(fd, fat, fatBytes, 512) == (ssize_t)fatBytes;
    ok = ok && pwrite(fd, fat, fatBytes, 512 + (off_t)fatBytes) == (ssize_t)fatBytes;
    free(fat);

    /* directories */
    uint32_t cs = 512 * spc;
    for (int d = 0; d < nNodes && ok; d++) {
        if (!nodes[d].isDir)
            continue;
        size_t len = d == 0 ? 512 * 32 : (size_t)nodes[d].clusters * cs;
        unsigned char *buf = calloc(1, len);
        int k = 0;
        if (d != 0) {
            unsigned char dot[11], dotdot[11];
            memset(dot, ' ', 11); dot[0] = '.';
            memset(dotdot, ' ', 11); dotdot[0] = '.'; dotdot[1] = '.';
            dirent_fill(buf, dot, 1, nodes[d].cluster, 0);
            dirent_fill(buf + 32, dotdot, 1, nodes[d].parent == 0 ? 0 : nodes[nodes[d].parent].cluster, 0);
            k = 2;
        }
        for (int i = 1; i < nNodes; i++) {
            if (nodes[i].parent != d)
                continue;
            dirent_fill(buf + 32 * k++, nodes[i].name, nodes[i].isDir, nodes[i].cluster, nodes[i].isDir ? 0 : (uint32_t)nodes[i].size);
        }
        off_t at = d == 0 ? (off_t)rootStart * 512 : ((off_t)dataStart + (off_t)(nodes[d].cluster - 2) * spc) * 512;
        ok = pwrite(fd, buf, len, at) == (ssize_t)len;
        free(buf);
    }

    /* file data */
    static char chunk[64 * 1024];
    unsigned long long done = 0;
    int rc = 0;
    for (int i = 1; i < nNodes && ok && rc == 0; i++) {
        if (nodes[i].isDir || nodes[i].size == 0)
            continue;
        int in = open(nodes[i].path, O_RDONLY);
        if (in < 0) {
            rc = -13;
            break;
        }
        off_t at = ((off_t)dataStart + (off_t)(nodes[i].cluster - 2) * spc) * 512;
        ssize_t n;
        while ((n = read(in, chunk, sizeof chunk)) > 0) {
            if (imageCancel) {
                rc = -19;
                break;
            }
            if (pwrite(fd, chunk, n, at) != n) {
                ok = 0;
                break;
            }
            at += n;
            done += n;
            set_percent((int)(done * 99 / total));
        }
        if (n < 0)
            rc = -13;
        close(in);
    }
    if (close(fd) != 0)
        ok = 0;
    if (rc == 0 && !ok)
        rc = -4;
    if (rc != 0)
        unlink(dest);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_CreateImage(JNIEnv *env, jobject self, jstring source,
        jstring deviceDir, jstring infoFile, jboolean isDisk, jboolean isExactSize)
{
    char src[4096], dir[4096], name[1024], dest[8192];
    struct stat st;
    jstr(env, source, src, sizeof src);
    jstr(env, deviceDir, dir, sizeof dir);
    jstr(env, infoFile, name, sizeof name);
    pthread_mutex_lock(&mu);
    if (imageRunning) {
        pthread_mutex_unlock(&mu);
        return -5;
    }
    imageRunning = 1;
    imageCancel = 0;
    imagePercent = 0;
    pthread_mutex_unlock(&mu);

    size_t dl = strlen(dir);
    while (dl > 1 && dir[dl - 1] == '/' && dir[dl - 2] == '/')
        dir[--dl] = 0;
    snprintf(dest, sizeof dest, "%s%s%s.img", dir, (dl > 0 && dir[dl - 1] == '/') ? "" : "/", name);
    logline("create image %s from %s", dest, src);

    int rc;
    if (src[0] == 0)
        rc = -10;
    else if (name[0] == 0 || strchr(name, '/') != NULL)
        rc = -12;
    else if (isDisk || stat(src, &st) != 0 || !S_ISDIR(st.st_mode))
        rc = -11;
    else if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))
        rc = -7;
    else if (access(dir, W_OK) != 0)
        rc = -8;
    else {
        nNodes = 0;
        scanError = 0;
        add_node(src, 1, 0, -1, "");
        scan(0);
        rc = scanError != 0 ? scanError : write_image(dest, isExactSize);
    }
    if (rc == 0)
        set_percent(100);
    pthread_mutex_lock(&mu);
    imageRunning = 0;
    pthread_mutex_unlock(&mu);
    logline("create image result %d", rc);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_CreateImageCancel(JNIEnv *env, jobject self)
{
    imageCancel = 1;
    logline("create image cancel");
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_CreateImageGetPercentage(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    int p = imagePercent;
    pthread_mutex_unlock(&mu);
    return p;
}

/* ---- server-side images ---- */

static int store_used(void)
{
    int used = 0;
    for (int i = 0; i < nServer; i++)
        used += servers[i].size;
    return used;
}

typedef struct {
    char path[4096];
    char name[256];
    long long size;
    int type;
    int localId;
} upload_t;

static void *upload_thread(void *arg)
{
    upload_t *u = arg;
    static char buf[64 * 1024];
    int fd = open(u->path, O_RDONLY);
    long long done = 0;
    int last = -1, failed = fd < 0;
    ssize_t n = 0;
    while (!failed && !uploadCancel && (n = read(fd, buf, sizeof buf)) > 0) {
        done += n;
        int p = (int)(done * 100 / u->size);
        if (p >= 100)
            p = 99;
        pthread_mutex_lock(&mu);
        if (p != last)
            post_server(5, 0, p, 1);
        pthread_mutex_unlock(&mu);
        last = p;
        usleep(20 * 1000);
    }
    if (fd >= 0)
        close(fd);
    pthread_mutex_lock(&mu);
    local_t *l = find_local(u->localId);
    if (l != NULL)
        l->markUpload = 0;
    if (n < 0 || failed) {
        logline("upload of %s failed", u->name);
        post_server(4, 1, 0, 0);
    } else if (!uploadCancel && nServer < MAX_SERVER) {
        server_t *s = &servers[nServer++];
        memset(s, 0, sizeof *s);
        s->index = nextServerIndex++;
        s->type = u->type == 5 ? 0 : 1;
        s->format = u->type == 5 ? 1 : 0;
        s->size = (int)u->size;
        s->flags = 0x400 | (u->type == 5 ? 0 : 0x1);
        snprintf(s->name, sizeof s->name, "%s", u->name);
        logline("upload of %s done: server image %d, %d bytes", s->name, s->index, s->size);
        post_server(5, 0, 100, 0);
    }
    uploadRunning = 0;
    pthread_mutex_unlock(&mu);
    free(u);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_UploadServerImage(JNIEnv *env, jobject self, jint localId, jstring dest)
{
    char name[256];
    jstr(env, dest, name, sizeof name);
    pthread_mutex_lock(&mu);
    local_t *l = find_local(localId);
    int rc = API_SUCCESS;
    if (!connected || uploadRunning)
        rc = 1;
    else if (l == NULL)
        rc = 2;
    else if (name[0] == 0 || l->size > STORE_SPACE - store_used())
        rc = 3;
    else {
        for (int i = 0; i < nServer; i++)
            if (strcmp(servers[i].name, name) == 0)
                rc = 5;
    }
    if (rc == API_SUCCESS) {
        upload_t *u = calloc(1, sizeof *u);
        snprintf(u->path, sizeof u->path, "%s", l->path);
        snprintf(u->name, sizeof u->name, "%s", name);
        u->size = l->size;
        u->type = l->type;
        u->localId = l->id;
        l->markUpload = 1;
        uploadRunning = 1;
        uploadCancel = 0;
        logline("upload %s as %s", l->path, name);
        pthread_t t;
        pthread_create(&t, NULL, upload_thread, u);
        pthread_detach(t);
    } else {
        logline("upload as %s refused: %d", name, rc);
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_UploadServerImageCancel(JNIEnv *env, jobject self)
{
    uploadCancel = 1;
    logline("upload cancel");
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestServerImageList(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    int rc = connected ? API_SUCCESS : API_ERROR;
    if (connected)
        post_server(3, 0, 0, uploadRunning);
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestServerImageSpace(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    int rc = connected ? API_SUCCESS : API_ERROR;
    if (connected)
        post_server(1, 0, 0, uploadRunning);
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_RequestServerImageDelete(JNIEnv *env, jobject self, jint index)
{
    int rc = API_INVALID_INPUT;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < nServer; i++) {
        if (servers[i].index == index) {
            logline("server image %d deleted: %s", index, servers[i].name);
            memmove(&servers[i], &servers[i + 1], (nServer - i - 1) * sizeof servers[0]);
            nServer--;
            post_server(3, 0, 0, uploadRunning);
            rc = API_SUCCESS;
            break;
        }
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetServerImageList(JNIEnv *env, jobject self, jobject list)
{
    pthread_mutex_lock(&mu);
    msg_t m = curServerMsg;
    int n = nServer, used = store_used();
    pthread_mutex_unlock(&mu);
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID alloc = (*env)->GetMethodID(env, c, "allocate", "(I)V");
    (*env)->CallVoidMethod(env, list, alloc, n);
    vm_set_int(env, list, "setStatus", m.sstatus);
    vm_set_int(env, list, "setLastAction", m.lastAction);
    vm_set_int(env, list, "setIndex", m.index);
    vm_set_bool(env, list, "setUploading", m.uploading);
    vm_set_int(env, list, "setUploadPercent", m.percent);
    vm_set_int(env, list, "setStoreId", 0);
    vm_set_string(env, list, "setStoreName", "stand-in store");
    vm_set_int(env, list, "setStoreSpace", STORE_SPACE);
    vm_set_int(env, list, "setFreeSpace", STORE_SPACE - used);
    return API_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_jni_RPVMNativeLibrary_GetServerImageAt(JNIEnv *env, jobject self, jobject o, jint i)
{
    pthread_mutex_lock(&mu);
    if (i < 0 || i >= nServer) {
        pthread_mutex_unlock(&mu);
        return API_ERROR;
    }
    server_t s = servers[i];
    pthread_mutex_unlock(&mu);
    vm_set_int(env, o, "setIndex", s.index);
    vm_set_int(env, o, "setVDisk", 0);
    vm_set_int(env, o, "setType", s.type);
    vm_set_int(env, o, "setFormat", s.format);
    vm_set_int(env, o, "setSize", s.size);
    vm_set_int(env, o, "setFlags", s.flags);
    vm_set_int(env, o, "setStore", 0);
    vm_set_string(env, o, "setName", s.name);
    return API_SUCCESS;
}

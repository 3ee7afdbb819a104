/*
 * Stand-in for the certificate routines of the virtual-media engine library VMAPI_DLL (outside
 * code, not part of the product): the natives of com.valtarex.app.security.X509CertificateJNI.
 *  - ValidateX509Certificate keeps the last certificate of the chain it is given and returns 0
 *    when that certificate is in the user's certificate store file (PEM), else an
 *    OpenSSL-style verify code with its text (10 expired, 18 self signed, 20 no local issuer);
 *  - ExtractX509Certificate fills an X509CertObj from that certificate (a small DER reader:
 *    version, serial, algorithm, issuer, validity, subject, key, signature, SHA-1 and MD5
 *    fingerprints from the JVM's MessageDigest; the hash is the first four bytes of the SHA-1
 *    fingerprint);
 *  - SaveX509Certificate appends a certificate to the store file as PEM;
 *  - ExportX509Certificate writes the last certificate to a file as PEM.
 */
#include "vmapi.h"

#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t xmu = PTHREAD_MUTEX_INITIALIZER;
static unsigned char *lastCert;
static int lastLen;

/* ---- digests ---- */

/* MessageDigest.getInstance(alg).digest(der) of the JVM that loaded the library (SHA-1 and MD5 are
 * in every Java platform) */
static void digest(JNIEnv *env, const char *alg, const unsigned char *der, int len, unsigned char *out, int outLen)
{
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID gi = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID dg = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jstring name = (*env)->NewStringUTF(env, alg);
    jobject inst = (*env)->CallStaticObjectMethod(env, md, gi, name);
    jbyteArray in = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, in, 0, len, (const jbyte *)der);
    jbyteArray res = (jbyteArray)(*env)->CallObjectMethod(env, inst, dg, in);
    (*env)->GetByteArrayRegion(env, res, 0, outLen, (jbyte *)out);
    (*env)->DeleteLocalRef(env, res);
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, inst);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, md);
}

static void hex(const unsigned char *p, int n, const char *sep, char *out, size_t outLen)
{
    size_t o = 0;
    out[0] = 0;
    for (int i = 0; i < n && o + 4 < outLen; i++)
        o += snprintf(out + o, outLen - o, "%s%02X", i && sep ? sep : "", p[i]);
}

/* ---- base64 / PEM ---- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void write_pem(FILE *f, const unsigned char *der, int len)
{
    fputs("-----BEGIN CERTIFICATE-----\n", f);
    int col = 0;
    for (int i = 0; i < len; i += 3) {
        uint32_t v = (uint32_t)der[i] << 16 | (i + 1 < len ? (uint32_t)der[i + 1] << 8 : 0) | (i + 2 < len ? der[i + 2] : 0);
        char q[4] = { B64[v >> 18 & 63], B64[v >> 12 & 63], i + 1 < len ? B64[v >> 6 & 63] : '=', i + 2 < len ? B64[v & 63] : '=' };
        fwrite(q, 1, 4, f);
        if ((col += 4) == 64) {
            fputc('\n', f);
            col = 0;
        }
    }
    if (col)
        fputc('\n', f);
    fputs("-----END CERTIFICATE-----\n", f);
}

/* 1 when the PEM file holds this certificate */
static int pem_file_has(const char *path, const unsigned char *der, int len)
{
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    char line[256];
    unsigned char *buf = malloc(len + 4096);
    int in = 0, n = 0, found = 0;
    uint32_t acc = 0;
    int bitsHeld = 0;
    while (!found && fgets(line, sizeof line, f)) {
        if (strncmp(line, "-----BEGIN", 10) == 0) {
            in = 1; n = 0; acc = 0; bitsHeld = 0;
            continue;
        }
        if (strncmp(line, "-----END", 8) == 0) {
            found = in && n == len && memcmp(buf, der, len) == 0;
            in = 0;
            continue;
        }
        for (char *c = line; in && *c; c++) {
            const char *p = strchr(B64, *c);
            if (p == NULL)
                continue;
            acc = acc << 6 | (uint32_t)(p - B64);
            bitsHeld += 6;
            if (bitsHeld >= 8) {
                bitsHeld -= 8;
                if (n < len + 4096)
                    buf[n++] = (unsigned char)(acc >> bitsHeld);
            }
        }
    }
    fclose(f);
    free(buf);
    return found;
}

/* ---- DER ---- */

typedef struct {
    const unsigned char *p;  /* start of the element (tag) */
    const unsigned char *v;  /* value */
    int tag, len, total;
} der_t;

static int der_read(const unsigned char *p, const unsigned char *end, der_t *e)
{
    if (end - p < 2)
        return 0;
    e->p = p;
    e->tag = p[0];
    int l = p[1], h = 2;
    if (l & 0x80) {
        int nb = l & 0x7f;
        if (nb < 1 || nb > 3 || end - p < 2 + nb)
            return 0;
        l = 0;
        for (int i = 0; i < nb; i++)
            l = l << 8 | p[2 + i];
        h += nb;
    }
    if (l > end - p - h)
        return 0;
    e->v = p + h;
    e->len = l;
    e->total = h + l;
    return 1;
}

static void oid_text(const unsigned char *v, int len, char *out, size_t outLen)
{
    static const struct { const char *der; const char *name; } names[] = {
        { "\x55\x04\x03", "CN" }, { "\x55\x04\x06", "C" }, { "\x55\x04\x07", "L" }, { "\x55\x04\x08", "ST" },
        { "\x55\x04\x0A", "O" }, { "\x55\x04\x0B", "OU" }, { "\x2A\x86\x48\x86\xF7\x0D\x01\x09\x01", "emailAddress" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x01", "rsaEncryption" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x04", "md5WithRSAEncryption" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x05", "sha1WithRSAEncryption" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x0B", "sha256WithRSAEncryption" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x0C", "sha384WithRSAEncryption" },
        { "\x2A\x86\x48\x86\xF7\x0D\x01\x01\x0D", "sha512WithRSAEncryption" },
        { "\x2A\x86\x48\xCE\x3D\x02\x01", "id-ecPublicKey" },
        { "\x2A\x86\x48\xCE\x3D\x04\x03\x02", "ecdsa-with-SHA256" },
        { "\x2A\x86\x48\xCE\x3D\x04\x03\x03", "ecdsa-with-SHA384" },
    };
    for (size_t i = 0; i < sizeof names / sizeof names[0]; i++) {
        if ((int)strlen(names[i].der) == len && memcmp(names[i].der, v, len) == 0) {
            snprintf(out, outLen, "%s", names[i].name);
            return;
        }
    }
    size_t o = 0;
    unsigned long val = 0;
    out[0] = 0;
    for (int i = 0; i < len && o + 24 < outLen; i++) {
        val = val << 7 | (v[i] & 0x7f);
        if (v[i] & 0x80)
            continue;
        if (o == 0)
            o += snprintf(out, outLen, "%lu.%lu", val < 80 ? val / 40 : 2, val < 80 ? val % 40 : val - 80);
        else
            o += snprintf(out + o, outLen - o, ".%lu", val);
        val = 0;
    }
}

/* Name as "CN=x, O=y" */
static void name_text(der_t name, char *out, size_t outLen)
{
    const unsigned char *p = name.v, *end = name.v + name.len;
    der_t set, seq, oid, val;
    size_t o = 0;
    out[0] = 0;
    while (p < end && der_read(p, end, &set)) {
        const unsigned char *q = set.v, *qend = set.v + set.len;
        while (q < qend && der_read(q, qend, &seq)) {
            if (der_read(seq.v, seq.v + seq.len, &oid) && der_read(oid.p + oid.total, seq.v + seq.len, &val)) {
                char key[64];
                oid_text(oid.v, oid.len, key, sizeof key);
                o += snprintf(out + o, o < outLen ? outLen - o : 0, "%s%s=%.*s", o ? ", " : "", key, val.len, val.v);
            }
            q += seq.total;
        }
        p += set.total;
    }
}

static time_t der_time(der_t t, char *text, size_t textLen)
{
    struct tm tm;
    memset(&tm, 0, sizeof tm);
    const unsigned char *s = t.v;
    int year, i = 0;
    if (t.tag == 0x17 && t.len >= 12) {
        year = (s[0] - '0') * 10 + (s[1] - '0');
        year += year < 50 ? 2000 : 1900;
        i = 2;
    } else if (t.len >= 14) {
        year = (s[0] - '0') * 1000 + (s[1] - '0') * 100 + (s[2] - '0') * 10 + (s[3] - '0');
        i = 4;
    } else {
        snprintf(text, textLen, "%.*s", t.len, t.v);
        return 0;
    }
#define TWO(k) ((s[i + (k)] - '0') * 10 + (s[i + (k) + 1] - '0'))
    tm.tm_year = year - 1900;
    tm.tm_mon = TWO(0) - 1;
    tm.tm_mday = TWO(2);
    tm.tm_hour = TWO(4);
    tm.tm_min = TWO(6);
    tm.tm_sec = TWO(8);
    snprintf(text, textLen, "%04d-%02d-%02d %02d:%02d:%02d GMT", year, TWO(0), TWO(2), TWO(4), TWO(6), TWO(8));
#undef TWO
    return timegm(&tm);
}

typedef struct {
    int version;
    der_t serial, sigAlg, issuer, notBefore, notAfter, subject, keyAlg, key, signature;
} cert_t;

static int parse_cert(const unsigned char *der, int len, cert_t *c)
{
    der_t cert, tbs, e, alg, sig;
    memset(c, 0, sizeof *c);
    if (!der_read(der, der + len, &cert) || !der_read(cert.v, cert.v + cert.len, &tbs))
        return 0;
    const unsigned char *p = tbs.v, *end = tbs.v + tbs.len;
    if (!der_read(p, end, &e))
        return 0;
    if (e.tag == 0xA0) {
        der_t v;
        if (der_read(e.v, e.v + e.len, &v) && v.len == 1)
            c->version = v.v[0];
        p += e.total;
        if (!der_read(p, end, &e))
            return 0;
    }
    c->serial = e; p += e.total;
    if (!der_read(p, end, &e)) return 0;
    c->sigAlg = e; p += e.total;
    if (!der_read(p, end, &e)) return 0;
    c->issuer = e; p += e.total;
    if (!der_read(p, end, &e)) return 0;
    if (!der_read(e.v, e.v + e.len, &c->notBefore) || !der_read(c->notBefore.p + c->notBefore.total, e.v + e.len, &c->notAfter))
        return 0;
    p += e.total;
    if (!der_read(p, end, &e)) return 0;
    c->subject = e; p += e.total;
    if (!der_read(p, end, &e)) return 0;
    if (der_read(e.v, e.v + e.len, &alg)) {
        der_read(alg.v, alg.v + alg.len, &c->keyAlg);
        der_read(alg.p + alg.total, e.v + e.len, &c->key);
    }
    const unsigned char *after = tbs.p + tbs.total, *cend = cert.v + cert.len;
    if (der_read(after, cend, &alg) && der_read(alg.p + alg.total, cend, &sig))
        c->signature = sig;
    return 1;
}

static void set_error_text(JNIEnv *env, jcharArray err, const char *text)
{
    if (err == NULL)
        return;
    int n = (*env)->GetArrayLength(env, err);
    for (int i = 0; i < n && i <= (int)strlen(text); i++) {
        jchar ch = (jchar)(unsigned char)text[i];
        (*env)->SetCharArrayRegion(env, err, i, 1, &ch);
    }
}

JNIEXPORT jint JNICALL Java_com_valtarex_app_security_X509CertificateJNI_ValidateX509Certificate(JNIEnv *env, jobject self,
        jbyteArray certs, jint total, jintArray sizes, jstring storePath, jcharArray err)
{
    int n = sizes != NULL ? (*env)->GetArrayLength(env, sizes) : 0;
    jint *sz = n ? (*env)->GetIntArrayElements(env, sizes, NULL) : NULL;
    int off = 0, lastOff = 0, len = total;
    for (int i = 0; i < n && sz[i] > 0 && off + sz[i] <= total; i++) {
        lastOff = off;
        len = sz[i];
        off += sz[i];
    }
    if (sz)
        (*env)->ReleaseIntArrayElements(env, sizes, sz, JNI_ABORT);
    if (certs == NULL || len <= 0) {
        set_error_text(env, err, "no certificate");
        return 1;
    }
    unsigned char *der = malloc(len);
    (*env)->GetByteArrayRegion(env, certs, lastOff, len, (jbyte *)der);
    pthread_mutex_lock(&xmu);
    free(lastCert);
    lastCert = der;
    lastLen = len;
    pthread_mutex_unlock(&xmu);

    char path[4096];
    jstr(env, storePath, path, sizeof path);
    cert_t c;
    char text[64];
    if (!parse_cert(der, len, &c)) {
        set_error_text(env, err, "unable to decode certificate");
        return 4;
    }
    if (path[0] && pem_file_has(path, der, len)) {
        set_error_text(env, err, "ok");
        return 0;
    }
    if (der_time(c.notAfter, text, sizeof text) < time(NULL)) {
        set_error_text(env, err, "certificate has expired");
        return 10;
    }
    if (c.issuer.len == c.subject.len && memcmp(c.issuer.v, c.subject.v, c.issuer.len) == 0) {
        set_error_text(env, err, "self signed certificate");
        return 18;
    }
    set_error_text(env, err, "unable to get local issuer certificate");
    return 20;
}

JNIEXPORT jint JNICALL Java_com_valtarex_app_security_X509CertificateJNI_SaveX509Certificate(JNIEnv *env, jobject self,
        jbyteArray ber, jint len, jstring file)
{
    if (ber == NULL || file == NULL || len <= 0)
        return 1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = path[0] ? fopen(path, "a") : NULL;
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (f == NULL)
        return 1;
    unsigned char *der = malloc(len);
    (*env)->GetByteArrayRegion(env, ber, 0, len, (jbyte *)der);
    write_pem(f, der, len);
    free(der);
    return fclose(f) == 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_valtarex_app_security_X509CertificateJNI_ExportX509Certificate(JNIEnv *env, jobject self, jstring file)
{
    if (file == NULL)
        return 1;
    pthread_mutex_lock(&xmu);
    int rc = 1;
    if (lastCert != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, file, NULL);
        FILE *f = fopen(path, "w");
        (*env)->ReleaseStringUTFChars(env, file, path);
        if (f != NULL) {
            write_pem(f, lastCert, lastLen);
            rc = fclose(f) == 0 ? 0 : 1;
        }
    }
    pthread_mutex_unlock(&xmu);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valtarex_app_security_X509CertificateJNI_ExtractX509Certificate(JNIEnv *env, jobject self, jobject obj)
{
    unsigned char *der;
    int len;
    pthread_mutex_lock(&xmu);
    len = lastLen;
    der = lastCert != NULL ? malloc(len) : NULL;
    if (der != NULL)
        memcpy(der, lastCert, len);
    pthread_mutex_unlock(&xmu);
    cert_t c;
    if (der == NULL || !parse_cert(der, len, &c)) {
        free(der);
        return -1003;
    }
    char buf[8192], a[64], b[64];
    unsigned char d[20];

    snprintf(buf, sizeof buf, "V%d", c.version + 1);
    vm_set_string(env, obj, "setCertVersion", buf);
    hex(c.serial.v, c.serial.len, NULL, buf, sizeof buf);
    vm_set_string(env, obj, "setCertSerNo", buf);
    der_t oid;
    buf[0] = 0;
    if (der_read(c.sigAlg.v, c.sigAlg.v + c.sigAlg.len, &oid))
        oid_text(oid.v, oid.len, buf, sizeof buf);
    vm_set_string(env, obj, "setCertSigAlg", buf);
    name_text(c.issuer, buf, sizeof buf);
    vm_set_string(env, obj, "setCertIssuer", buf);
    der_time(c.notBefore, a, sizeof a);
    der_time(c.notAfter, b, sizeof b);
    snprintf(buf, sizeof buf, "%s - %s", a, b);
    vm_set_string(env, obj, "setCertValidity", buf);
    name_text(c.subject, buf, sizeof buf);
    vm_set_string(env, obj, "setCertSubject", buf);
    buf[0] = 0;
    if (c.keyAlg.len)
        oid_text(c.keyAlg.v, c.keyAlg.len, a, sizeof a);
    else
        a[0] = 0;
    size_t o = snprintf(buf, sizeof buf, "%s ", a);
    hex(c.key.v, c.key.len, " ", buf + o, sizeof buf - o);
    vm_set_string(env, obj, "setCertPublicKey", buf);
    hex(c.signature.v, c.signature.len, " ", buf, sizeof buf);
    vm_set_string(env, obj, "setCertSignature", buf);
    digest(env, "SHA-1", der, len, d, 20);
    hex(d, 20, ":", buf, sizeof buf);
    vm_set_string(env, obj, "setCertSHAFingerPrint", buf);
    vm_set_int(env, obj, "setHash", (int)((uint32_t)d[0] << 24 | d[1] << 16 | d[2] << 8 | d[3]));
    digest(env, "MD5", der, len, d, 16);
    hex(d, 16, ":", buf, sizeof buf);
    vm_set_string(env, obj, "setCertMD5FingerPrint", buf);
    vm_set_int(env, obj, "setErrorCode", 0);
    free(der);
    return -1000;
}

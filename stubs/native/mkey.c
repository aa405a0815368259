/*
 * Stand-in for the app's native library "mkey" (System.loadLibrary("mkey") in core/OtpLib), which is not in
 * the tree. It computes the one-time password from getOtp's arguments: HMAC-SHA1 keyed with the token's
 * secret over the token's serial number and the 30-second step of the given time (both as 8-byte big-endian
 * numbers), then the dynamic truncation of RFC 4226, six decimal digits.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <stdlib.h>

#define STEP 30

typedef struct {
    uint32_t h[5];
    uint64_t len;
    uint8_t buf[64];
    size_t used;
} sha1_ctx;

static uint32_t rol(uint32_t v, int n) { return (v << n) | (v >> (32 - n)); }

static void sha1_block(sha1_ctx *c, const uint8_t *p) {
    uint32_t w[80], a, b, d, e, f, k, t, cc;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 80; i++)
        w[i] = rol(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4];
    for (i = 0; i < 80; i++) {
        if (i < 20) { f = (b & cc) | (~b & d); k = 0x5A827999; }
        else if (i < 40) { f = b ^ cc ^ d; k = 0x6ED9EBA1; }
        else if (i < 60) { f = (b & cc) | (b & d) | (cc & d); k = 0x8F1BBCDC; }
        else { f = b ^ cc ^ d; k = 0xCA62C1D6; }
        t = rol(a, 5) + f + e + k + w[i];
        e = d; d = cc; cc = rol(b, 30); b = a; a = t;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e;
}

static void sha1_init(sha1_ctx *c) {
    c->h[0] = 0x67452301; c->h[1] = 0xEFCDAB89; c->h[2] = 0x98BADCFE; c->h[3] = 0x10325476; c->h[4] = 0xC3D2E1F0;
    c->len = 0; c->used = 0;
}

static void sha1_update(sha1_ctx *c, const uint8_t *p, size_t n) {
    c->len += n;
    while (n--) {
        c->buf[c->used++] = *p++;
        if (c->used == 64) { sha1_block(c, c->buf); c->used = 0; }
    }
}

static void sha1_final(sha1_ctx *c, uint8_t out[20]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    int i;
    sha1_update(c, &pad, 1);
    while (c->used != 56) sha1_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha1_update(c, lenb, 8);
    for (i = 0; i < 20; i++) out[i] = (uint8_t)(c->h[i / 4] >> (24 - 8 * (i % 4)));
}

static void hmac_sha1(const uint8_t *key, size_t klen, const uint8_t *msg, size_t mlen, uint8_t out[20]) {
    uint8_t k[64], ipad[64], opad[64], inner[20];
    sha1_ctx c;
    int i;
    memset(k, 0, sizeof k);
    if (klen > 64) { sha1_init(&c); sha1_update(&c, key, klen); sha1_final(&c, k); }
    else if (klen > 0) memcpy(k, key, klen);
    for (i = 0; i < 64; i++) { ipad[i] = k[i] ^ 0x36; opad[i] = k[i] ^ 0x5c; }
    sha1_init(&c); sha1_update(&c, ipad, 64); sha1_update(&c, msg, mlen); sha1_final(&c, inner);
    sha1_init(&c); sha1_update(&c, opad, 64); sha1_update(&c, inner, 20); sha1_final(&c, out);
}

JNIEXPORT jint JNICALL Java_com_netease_mkey_core_OtpLib_getOtp(JNIEnv *env, jclass cls, jlong time, jlong ndr, jbyteArray key) {
    uint8_t msg[16], mac[20];
    uint64_t step = (uint64_t)time / STEP;
    jsize klen = key == NULL ? 0 : (*env)->GetArrayLength(env, key);
    jbyte *k = key == NULL ? NULL : (*env)->GetByteArrayElements(env, key, NULL);
    int i, off;
    uint32_t bin;
    for (i = 0; i < 8; i++) {
        msg[i] = (uint8_t)((uint64_t)ndr >> (56 - 8 * i));
        msg[8 + i] = (uint8_t)(step >> (56 - 8 * i));
    }
    hmac_sha1((const uint8_t *)k, (size_t)klen, msg, sizeof msg, mac);
    if (k != NULL) (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    off = mac[19] & 0x0f;
    bin = (uint32_t)(mac[off] & 0x7f) << 24 | (uint32_t)mac[off + 1] << 16 | (uint32_t)mac[off + 2] << 8 | mac[off + 3];
    return (jint)(bin % 1000000);
}

/* Stand-in for libdalreRen, the FSU protocol library behind com.dalreren.sdk.jni.DalreRenJni: the
 * natives the app's path reaches (version, connect, getFsuStatus, fsuReport, networkTransfer), and
 * two settings calls of the SDK (pppInfo, cardUser).
 * connect fills the FsuBasicInfo from its inputs (the linked device's MAC, the system code, the
 * nonce and the time); the status read asks the device over the SDK's own framed link. Return
 * codes: 1 done, -1 bad input, -2 no answer from the device. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define DONE 1
#define BAD_INPUT -1
#define NO_ANSWER -2

static jobject call(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    return (*env)->CallObjectMethod(env, o, m);
}

static jbyteArray array(JNIEnv *env, const jbyte *b, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, b);
    return a;
}

/* Copies exactly n bytes of a Java byte[] getter's result; 0 when it is null or of another length. */
static int bytes(JNIEnv *env, jobject o, const char *getter, jbyte *out, int n) {
    jbyteArray a = (jbyteArray) call(env, o, getter, "()[B");
    if (a == NULL || (*env)->GetArrayLength(env, a) != n) return 0;
    (*env)->GetByteArrayRegion(env, a, 0, n, out);
    return 1;
}

static void set(JNIEnv *env, jobject o, const char *setter, const jbyte *b, int n) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), setter, "([B)V");
    (*env)->CallVoidMethod(env, o, m, array(env, b, n));
}

JNIEXPORT jstring JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_version(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_connect(JNIEnv *env, jobject self,
        jobject control, jobject basic) {
    jclass c = (*env)->GetObjectClass(env, control);
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, c,
            (*env)->GetStaticMethodID(env, c, "getmMac", "()Ljava/lang/String;"));
    unsigned char mac[6];
    jbyte sys[4], rand[10], time[6], key[16], info[20];
    if (s == NULL) return BAD_INPUT;
    const char *text = (*env)->GetStringUTFChars(env, s, NULL);
    int n = sscanf(text, "%2hhx:%2hhx:%2hhx:%2hhx:%2hhx:%2hhx", &mac[0], &mac[1], &mac[2], &mac[3], &mac[4], &mac[5]);
    (*env)->ReleaseStringUTFChars(env, s, text);
    if (n != 6 || !bytes(env, basic, "getSysCode", sys, 4) || !bytes(env, basic, "getRand", rand, 10)
            || !bytes(env, basic, "getFsuTime", time, 6)) return BAD_INPUT;

    /* The device id is the MAC's last four octets; the session key mixes code, nonce, time and MAC. */
    set(env, basic, "setDeviceId", (jbyte *) mac + 2, 4);
    for (int i = 0; i < 16; i++) key[i] = sys[i % 4] ^ rand[i % 10] ^ time[i % 6] ^ mac[i % 6] ^ (jbyte) (i * 0x1D);
    set(env, basic, "setTrancKey", key, 16);
    /* 6 MAC bytes, 8 main version, 2 minor version, 4 hardware: the layout setVersionFromBytes reads. */
    memcpy(info, mac, 6);
    memcpy(info + 6, "V1.0    01HW1 ", 14);
    set(env, basic, "setVersionFromBytes", info, 20);
    return DONE;
}

JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_getFsuStatus(JNIEnv *env, jobject self,
        jobject control, jobject basic, jobject report) {
    jbyte frame[20] = {0x10}, ack[20];
    if (!bytes(env, basic, "getDeviceId", frame + 1, 4)) return BAD_INPUT;
    memset(ack, 0xAA, sizeof ack);
    jmethodID send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, control), "send", "([B[BI)[B");
    jbyteArray reply = (jbyteArray) (*env)->CallObjectMethod(env, control, send, array(env, frame, 20), array(env, ack, 20), 1000);
    if (reply == NULL || (*env)->GetArrayLength(env, reply) < 14) return NO_ANSWER;
    jbyte status[14];
    (*env)->GetByteArrayRegion(env, reply, 0, 14, status);
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, report), "getReport", "([B)V");
    (*env)->CallVoidMethod(env, report, get, array(env, status, 14));
    return DONE;
}

/* An unsolicited 20-byte frame: a marker, then the 13-byte report layout FsuReportInfo.addReport reads. */
JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_fsuReport(JNIEnv *env, jobject self,
        jobject control, jobject basic, jbyteArray data, jint len, jobject report) {
    jbyte body[13];
    if (data == NULL || len != 20 || (*env)->GetArrayLength(env, data) < 20) return BAD_INPUT;
    (*env)->GetByteArrayRegion(env, data, 1, 13, body);
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, report), "addReport", "([B)V");
    (*env)->CallVoidMethod(env, report, add, array(env, body, 13));
    return DONE;
}

/* Mode 0 takes an NB-IoT payload received from the device, carried as it came; sending (mode 1)
 * is not reached by the app. */
JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_networkTransfer(JNIEnv *env, jobject self,
        jobject control, jint mode, jobject basic, jobject transfer) {
    jbyteArray data = (jbyteArray) call(env, transfer, "getData", "()[B");
    jint len = (*env)->CallIntMethod(env, transfer,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, transfer), "getLen", "()I"));
    if (mode != 0 || data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return BAD_INPUT;
    return DONE;
}

/* The PPP link state, read as up and running. */
JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_pppInfo(JNIEnv *env, jobject self,
        jobject control, jobject basic, jobject ppp) {
    jmethodID status = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ppp), "setStatus", "(I)V");
    (*env)->CallVoidMethod(env, ppp, status, 5);
    return DONE;
}

/* Mode 1 writes a card user, which the device accepts; reading users (mode 0) is not simulated. */
JNIEXPORT jint JNICALL Java_com_dalreren_sdk_jni_DalreRenJni_cardUser(JNIEnv *env, jobject self,
        jobject control, jint mode, jobject basic, jobject user) {
    return mode == 1 && user != NULL ? DONE : BAD_INPUT;
}

/*
 * Stand-in for libsadp, the box's native SADP library, and for the PC's SADP tool that talks to
 * it (the natives of sadptool.SadpTool). It keeps the SADP state in memory and calls the app's
 * JNISadpPwdCallBack and JNISadpNetCallBack as the SADP tool activates the box or changes its
 * network. No network traffic: the tool's calls reach this state directly.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FIELD_LEN 64
#define PWD_BUF_LEN 32
#define NET_BUF_LEN 16

static int running = 0;
static int port = 8000;
static int active = 0;
static char appPwd[FIELD_LEN];
static int netType = 0;
static char ip[FIELD_LEN];
static char mask[FIELD_LEN];
static char gate[FIELD_LEN];
static int devType = 0;
static int language = 0;
static char devModel[FIELD_LEN];
static char devSerial[FIELD_LEN];
static char softVer[FIELD_LEN];
static jobject pwdCallBack = NULL;
static jobject netCallBack = NULL;

static void copyString(JNIEnv *env, jstring value, char *dest) {
    memset(dest, 0, FIELD_LEN);
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    strncpy(dest, chars, FIELD_LEN - 1);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void copyField(JNIEnv *env, jobject obj, jclass cls, const char *name, char *dest) {
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    copyString(env, (jstring) (*env)->GetObjectField(env, obj, id), dest);
}

/* A zero-padded fixed buffer, as the library hands its data to Java. */
static jbyteArray paddedBuffer(JNIEnv *env, jstring value, int len) {
    char buf[FIELD_LEN];
    copyString(env, value, buf);
    jbyteArray array = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, array, 0, len, (jbyte *) buf);
    return array;
}

JNIEXPORT void JNICALL Java_com_hikvision_sadp_Util_stopSadp(JNIEnv *env, jclass cls) {
    running = 0;
}

/* 1 once the library's worker has failed, which SadpService's watchdog restarts; this stand-in's
 * worker has no socket and never fails. */
JNIEXPORT jint JNICALL Java_com_hikvision_sadp_Util_isRun(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_hikvision_sadp_Util_setPort(JNIEnv *env, jclass cls, jint value) {
    port = value;
}

JNIEXPORT void JNICALL Java_com_hikvision_sadp_Util_setActive(JNIEnv *env, jclass cls, jint value) {
    active = value;
}

JNIEXPORT jint JNICALL Java_com_hikvision_sadp_Util_startSadpInit(JNIEnv *env, jclass cls,
        jobject init, jobject callBack1, jobject callBack2) {
    if (init == NULL) {
        return -1;
    }
    jclass initClass = (*env)->GetObjectClass(env, init);
    devType = (*env)->GetIntField(env, init, (*env)->GetFieldID(env, initClass, "devType", "I"));
    language = (*env)->GetIntField(env, init, (*env)->GetFieldID(env, initClass, "language", "I"));
    copyField(env, init, initClass, "devModel", devModel);
    copyField(env, init, initClass, "devSerial", devSerial);
    copyField(env, init, initClass, "softVer", softVer);
    if (pwdCallBack != NULL) {
        (*env)->DeleteGlobalRef(env, pwdCallBack);
    }
    if (netCallBack != NULL) {
        (*env)->DeleteGlobalRef(env, netCallBack);
    }
    pwdCallBack = callBack1 == NULL ? NULL : (*env)->NewGlobalRef(env, callBack1);
    netCallBack = callBack2 == NULL ? NULL : (*env)->NewGlobalRef(env, callBack2);
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hikvision_sadp_Util_setAppPwd(JNIEnv *env, jclass cls, jstring pwd) {
    copyString(env, pwd, appPwd);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hikvision_sadp_Util_setAppNet(JNIEnv *env, jclass cls, jint type,
        jstring ipValue, jstring maskValue, jstring gateValue) {
    netType = type;
    copyString(env, ipValue, ip);
    copyString(env, maskValue, mask);
    copyString(env, gateValue, gate);
    return 0;
}

/* The SADP tool: what it lists for the box, or null while SADP is stopped. */
JNIEXPORT jstring JNICALL Java_sadptool_SadpTool_search(JNIEnv *env, jclass cls) {
    if (!running) {
        return NULL;
    }
    char line[512];
    snprintf(line, sizeof(line),
            "model=%s, serial=%s, version=%s, dhcp=%d, ip=%s, mask=%s, gateway=%s, port=%d, activated=%d",
            devModel, devSerial, softVer, netType, ip, mask, gate, port, active);
    return (*env)->NewStringUTF(env, line);
}

/* The SADP tool activates the box: 0, or -1 while stopped or already active. */
JNIEXPORT jint JNICALL Java_sadptool_SadpTool_activate(JNIEnv *env, jclass cls, jstring password) {
    if (!running || active || pwdCallBack == NULL) {
        return -1;
    }
    active = 1;
    jbyteArray buffer = paddedBuffer(env, password, PWD_BUF_LEN);
    jclass callBackClass = (*env)->GetObjectClass(env, pwdCallBack);
    jmethodID method = (*env)->GetMethodID(env, callBackClass, "fSadpPwdDataCallBack", "([B)V");
    (*env)->CallVoidMethod(env, pwdCallBack, method, buffer);
    return 0;
}

/* The SADP tool changes the box's network: 0, or -1 unless the password is the app's. */
JNIEXPORT jint JNICALL Java_sadptool_SadpTool_modifyNet(JNIEnv *env, jclass cls, jstring password,
        jint dhcp, jstring ipValue, jstring maskValue, jstring gateValue, jint portValue) {
    char given[FIELD_LEN];
    copyString(env, password, given);
    if (appPwd[0] == 0 || strcmp(given, appPwd) != 0 || netCallBack == NULL) {
        return -1;
    }
    jclass callBackClass = (*env)->GetObjectClass(env, netCallBack);
    jmethodID method = (*env)->GetMethodID(env, callBackClass, "fSadpNetDataCallBack", "(I[B[B[BI)V");
    (*env)->CallVoidMethod(env, netCallBack, method, dhcp, paddedBuffer(env, ipValue, NET_BUF_LEN),
            paddedBuffer(env, maskValue, NET_BUF_LEN), paddedBuffer(env, gateValue, NET_BUF_LEN),
            portValue);
    return 0;
}

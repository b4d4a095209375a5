/*
 * Stand-in for the maker's native library LinkCore (libLinkCore.so), which can't be had; it is
 * no link core, only enough of one to let com.galrevan.linkcore.LinkCore and LinkManager run.
 * Every message is its length as 4 bytes big-endian, then JSON text.
 * - keeps the state and data callbacks that LinkManager registers;
 * - JNI_LinkCore_CreatePhoneaoaConnection starts a thread that reads frames through the
 *   registered receive callback: businessId 101 goes to processStateConnectRequest, 102 to
 *   processStateConnected, 103 to processStateDisconnect, each with the JSON bytes; when the
 *   transport ends it reports processStateDisconnect for each connection announced (102) and not
 *   yet gone (103), then once with no connection id;
 * - JNI_LinkCore_TransportControlData sends the whole byte array as one frame;
 * - JNI_LinkCore_HandleCreateProxyReq sends a businessId 11 frame naming the service, its port,
 *   socket type and destination devices.
 * Between LifecycleStop and the next LifecycleStart it reports nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FRAME (16 * 1024 * 1024)
#define MAX_CONNECTIONS 64

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t sendLock = PTHREAD_MUTEX_INITIALIZER;
static jobject connected, disconnected, connectRequest, recvData, sendData;
static volatile int running;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

static void keep(JNIEnv *env, jobject *slot, jobject obj) {
    pthread_mutex_lock(&lock);
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_unlock(&lock);
}

static jobject take(JNIEnv *env, jobject *slot) {
    pthread_mutex_lock(&lock);
    jobject obj = *slot ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&lock);
    return obj;
}

static void sendFrame(JNIEnv *env, const jbyte *data, jsize len) {
    jobject send = take(env, &sendData);
    if (!send) return;
    jbyte head[4] = {(jbyte) (len >> 24), (jbyte) (len >> 16), (jbyte) (len >> 8), (jbyte) len};
    jbyteArray frame = (*env)->NewByteArray(env, len + 4);
    (*env)->SetByteArrayRegion(env, frame, 0, 4, head);
    (*env)->SetByteArrayRegion(env, frame, 4, len, data);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, send), "SendData", "(I[BI)I");
    pthread_mutex_lock(&sendLock);
    (*env)->CallIntMethod(env, send, m, 0, frame, len + 4);
    pthread_mutex_unlock(&sendLock);
    (*env)->DeleteLocalRef(env, frame);
    (*env)->DeleteLocalRef(env, send);
}

static void report(JNIEnv *env, jobject *slot, const char *method, const char *json, jsize len) {
    jobject callback = running ? take(env, slot) : NULL;
    if (!callback) return;
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) json);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), method, "([BI)V");
    (*env)->CallVoidMethod(env, callback, m, bytes, 0);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, callback);
}

/* Reads len bytes through RecvData; 0 when all came, -1 when the transport ended. */
static int readFully(JNIEnv *env, jobject recv, jmethodID m, char *out, int len) {
    int got = 0;
    while (got < len) {
        jbyteArray buf = (*env)->NewByteArray(env, len - got);
        jint n = (*env)->CallIntMethod(env, recv, m, 0, buf, len - got);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            n = -1;
        }
        if (n > 0) {
            if (n > len - got) n = len - got;
            (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) out + got);
            got += n;
        }
        (*env)->DeleteLocalRef(env, buf);
        if (n <= 0) return -1;
    }
    return 0;
}

/* The number under a quoted key, such as "\"businessId\""; -1 when the key is absent. */
static long long field(const char *json, const char *key) {
    const char *p = strstr(json, key);
    if (!p) return -1;
    p += strlen(key);
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n' || *p == ':') p++;
    return strtoll(p, NULL, 10);
}

static void *readLoop(void *arg) {
    jobject recv = arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recv), "RecvData", "(I[BI)I");
    unsigned char head[4];
    long long open[MAX_CONNECTIONS];
    int opened = 0;
    while (readFully(env, recv, m, (char *) head, 4) == 0) {
        unsigned int len = (unsigned int) head[0] << 24 | head[1] << 16 | head[2] << 8 | head[3];
        if (len > MAX_FRAME) break;
        char *json = malloc(len + 1);
        if (readFully(env, recv, m, json, (int) len) != 0) {
            free(json);
            break;
        }
        json[len] = 0;
        long long id = field(json, "\"connectionId\"");
        int known = 0;
        while (known < opened && open[known] != id) known++;
        switch (field(json, "\"businessId\"")) {
            case 101: report(env, &connectRequest, "processStateConnectRequest", json, len); break;
            case 102:
                if (id > 0 && known == opened && opened < MAX_CONNECTIONS) open[opened++] = id;
                report(env, &connected, "processStateConnected", json, len);
                break;
            case 103:
                if (known < opened) open[known] = open[--opened];
                report(env, &disconnected, "processStateDisconnect", json, len);
                break;
        }
        free(json);
    }
    char gone[64];
    while (opened > 0) {
        int n = snprintf(gone, sizeof gone, "{\"businessId\":103,\"connectionId\":%lld}", open[--opened]);
        report(env, &disconnected, "processStateDisconnect", gone, n);
    }
    const char *end = "{\"businessId\":103}";
    report(env, &disconnected, "processStateDisconnect", end, strlen(end));
    (*env)->DeleteGlobalRef(env, recv);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1CreatePhoneaoaConnection(JNIEnv *env, jobject self) {
    jobject recv = take(env, &recvData);
    if (!recv) return -1;
    pthread_t thread;
    if (pthread_create(&thread, NULL, readLoop, (*env)->NewGlobalRef(env, recv)) != 0) return -1;
    pthread_detach(thread);
    (*env)->DeleteLocalRef(env, recv);
    return 0;
}

JNIEXPORT void JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1TransportControlData(JNIEnv *env, jobject self,
        jint channel, jbyteArray command, jint len) {
    jsize size = (*env)->GetArrayLength(env, command);
    jbyte *data = (*env)->GetByteArrayElements(env, command, NULL);
    sendFrame(env, data, size);
    (*env)->ReleaseByteArrayElements(env, command, data, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1LifecycleStart(JNIEnv *env, jobject self,
        jstring wifiName, jint vendorId, jint productId, jint protocol, jstring userId, jstring deviceId) {
    running = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1LifecycleStop(JNIEnv *env, jobject self) {
    running = 0;
}

JNIEXPORT void JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1RegisterProcessStateCallback(JNIEnv *env, jobject self,
        jobject onConnected, jobject onDisconnect, jobject onConnectRequest) {
    keep(env, &connected, onConnected);
    keep(env, &disconnected, onDisconnect);
    keep(env, &connectRequest, onConnectRequest);
}

JNIEXPORT void JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1RegisterAoaDataCallback(JNIEnv *env, jobject self,
        jobject recv, jobject send) {
    keep(env, &recvData, recv);
    keep(env, &sendData, send);
}

/* Arguments in the order LinkManager.registerProxy passes them. */
JNIEXPORT void JNICALL Java_com_galrevan_linkcore_LinkCore_JNI_1LinkCore_1HandleCreateProxyReq(JNIEnv *env, jobject self,
        jstring serviceName, jint port, jint proxyType, jint socketType, jintArray destinationDevices, jint requester) {
    const char *name = serviceName ? (*env)->GetStringUTFChars(env, serviceName, NULL) : "";
    jsize count = destinationDevices ? (*env)->GetArrayLength(env, destinationDevices) : 0;
    jint *devices = count ? (*env)->GetIntArrayElements(env, destinationDevices, NULL) : NULL;
    size_t cap = strlen(name) + 12 * (size_t) count + 128;
    char *json = malloc(cap);
    int n = snprintf(json, cap, "{\"businessId\":11,\"serviceName\":\"%s\",\"port\":%d,\"socketType\":%d,\"destinationDevices\":[",
            name, port, socketType);
    for (jsize i = 0; i < count; i++) {
        n += snprintf(json + n, cap - n, "%s%d", i ? "," : "", devices[i]);
    }
    n += snprintf(json + n, cap - n, "]}");
    sendFrame(env, (const jbyte *) json, n);
    free(json);
    if (devices) (*env)->ReleaseIntArrayElements(env, destinationDevices, devices, JNI_ABORT);
    if (serviceName) (*env)->ReleaseStringUTFChars(env, serviceName, name);
}

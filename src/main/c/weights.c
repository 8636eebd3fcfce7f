/*
 * Native weights behind DataManager.getA/getB/getC, read by AppUtils.computeWinScore:
 * square weight 1, win weight 10, diamond weight 5.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_syranor_nhanhnhuchop_data_DataManager_getA(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syranor_nhanhnhuchop_data_DataManager_getB(JNIEnv *env, jobject self) {
    return 10;
}

JNIEXPORT jint JNICALL Java_com_syranor_nhanhnhuchop_data_DataManager_getC(JNIEnv *env, jobject self) {
    return 5;
}

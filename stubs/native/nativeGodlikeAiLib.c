/*
 * Stand-in for the face engine's native library "nativeGodlikeAiLib" (System.loadLibrary in
 * com.netease.aoe.AoeSuite), which is not in the tree. The face engine is a device here: it loads no
 * model, and for each frame it is given it reports a face found (status 0, score 1); a call without
 * frame data reports no face (status 2). Only the methods the face verification calls are here.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_netease_aoe_AIFaceSuite_Init(JNIEnv *env, jobject self, jobject assets) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_netease_aoe_AIFaceSuite_SetDeviceLevel(JNIEnv *env, jobject self, jint level) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_netease_aoe_AIFaceSuite_Release(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_com_netease_aoe_AIFaceSuite_setFaceParamsV1(JNIEnv *env, jobject self, jfloatArray params) {
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_netease_aoe_AIFaceSuite_DetectFaceStatus(JNIEnv *env, jobject self,
        jlong texture, jbyteArray buf, jint width, jint height, jint orientation, jboolean flipY,
        jfloatArray faceRect, jboolean needSum, jboolean front) {
    jclass type = (*env)->FindClass(env, "com/netease/aoe/FaceStatus");
    if (type == NULL) {
        return NULL;
    }
    jobject status = (*env)->AllocObject(env, type);
    jboolean found = buf != NULL && (*env)->GetArrayLength(env, buf) > 0;
    (*env)->SetIntField(env, status, (*env)->GetFieldID(env, type, "current_face_status", "I"), found ? 0 : 2);
    (*env)->SetFloatField(env, status, (*env)->GetFieldID(env, type, "face_score", "F"), found ? 1.0f : 0.0f);
    return status;
}

/*
 * Stand-in for the virtual-media engine library VMAPI_DLL (outside code): shared helpers of the
 * JNI stand-in. See vmapi.c.
 */
#ifndef VMAPI_H
#define VMAPI_H

#include <jni.h>

void vm_set_int(JNIEnv *env, jobject obj, const char *setter, int value);
void vm_set_long(JNIEnv *env, jobject obj, const char *setter, jlong value);
void vm_set_bool(JNIEnv *env, jobject obj, const char *setter, int value);
void vm_set_string(JNIEnv *env, jobject obj, const char *setter, const char *value);
void jstr(JNIEnv *env, jstring s, char *buf, size_t len);

#endif

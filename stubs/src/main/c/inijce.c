/*
 * Stand-in for the absent native library libinijce (NativeBlockCipher, the NSEED ciphers): it hands
 * the SEED work back to the Java SEED of the Lordara provider through JNI. "SEED" is ECB without
 * padding, ECB and CBC pad as PKCS#5, the stream modes OFB/OFBISO/CFB do not pad.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NATIVE(f) Java_com_lordara_provider_crypto_cipher_jni_NativeBlockCipher_##f

JNIEXPORT void JNICALL NATIVE(cipherInit)(JNIEnv *e, jclass c)
{
}

JNIEXPORT jbyteArray JNICALL NATIVE(dofinal)(JNIEnv *e, jobject o, jint mode, jstring cipher, jbyteArray key, jbyteArray iv, jbyteArray in)
{
	char name[64];
	const char *s = (*e)->GetStringUTFChars(e, cipher, NULL);
	snprintf(name, sizeof name, "%s%s", s, !strcmp(s, "SEED") ? "/ECB/NoPadding"
		: strstr(s, "ECB") || strstr(s, "CBC") ? "/PKCS5Padding" : "/NoPadding");
	(*e)->ReleaseStringUTFChars(e, cipher, s);
	jclass cc = (*e)->FindClass(e, "javax/crypto/Cipher");
	jobject c = (*e)->CallStaticObjectMethod(e, cc, (*e)->GetStaticMethodID(e, cc, "getInstance",
		"(Ljava/lang/String;Ljava/lang/String;)Ljavax/crypto/Cipher;"), (*e)->NewStringUTF(e, name), (*e)->NewStringUTF(e, "Lordara"));
	if ((*e)->ExceptionCheck(e)) return NULL;
	jclass kc = (*e)->FindClass(e, "javax/crypto/spec/SecretKeySpec");
	jobject k = (*e)->NewObject(e, kc, (*e)->GetMethodID(e, kc, "<init>", "([BLjava/lang/String;)V"), key, (*e)->NewStringUTF(e, "SEED"));
	jobject p = NULL;
	if (!strstr(name, "ECB")) {
		jclass pc = (*e)->FindClass(e, "javax/crypto/spec/IvParameterSpec");
		p = (*e)->NewObject(e, pc, (*e)->GetMethodID(e, pc, "<init>", "([B)V"), iv);
	}
	(*e)->CallVoidMethod(e, c, (*e)->GetMethodID(e, cc, "init", "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"),
		mode == 1 ? 1 : 2, k, p);
	if ((*e)->ExceptionCheck(e)) return NULL;
	return (*e)->CallObjectMethod(e, c, (*e)->GetMethodID(e, cc, "doFinal", "([B)[B"), in);
}

JNIEXPORT jint JNICALL NATIVE(dofinalBuffer)(JNIEnv *e, jobject o, jint mode, jstring cipher, jbyteArray key, jbyteArray iv, jbyteArray in, jbyteArray out, jint off)
{
	jbyteArray r = NATIVE(dofinal)(e, o, mode, cipher, key, iv, in);
	if (r == NULL) return 0;
	jint n = (*e)->GetArrayLength(e, r);
	jbyte *b = (*e)->GetByteArrayElements(e, r, NULL);
	(*e)->SetByteArrayRegion(e, out, off, n, b);
	(*e)->ReleaseByteArrayElements(e, r, b, JNI_ABORT);
	return n;
}

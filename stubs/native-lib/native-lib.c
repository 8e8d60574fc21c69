/* Stand-in for the app's native library "native-lib" on the host JVM: the device build's library
 * is not in the sources. Like the code's other placeholders (YOUR_..._KEY), it returns a
 * placeholder key for EncryptionManager.key(); it decodes nothing. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_valrimex_app_keystore_EncryptionManager_key(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "YOUR_ENCRYPTION_KEY");
}

/*
 * Stand-in for the game's native library libgame.so (the game engine's C++ side): the native
 * methods of com.quadelor.QuadeLor, com.quadelor.MediaPlayerActivity and
 * org.cocos2dx.plugin.UltraHandWrapper. QuadeLor.nativeInit does what the game's native side does
 * first (loads the user plugin through PluginWrapper and gives it its developer info); the other
 * methods print what they receive. Everything is printed with android.util.Log.i("libgame", text).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* 渠道, 与 manifest 的 TDGA_CHANNEL_ID 相同 */
#define CHANNEL "google"
#define USER_PLUGIN "org.cocos2dx.plugin.UserUltraHand"

/* android.util.Log.i("libgame", text) */
static void print(JNIEnv *env, const char *fmt, ...)
{
	char buf[4096];
	va_list ap;
	jclass log;
	jmethodID i;
	jstring tag, text;

	va_start(ap, fmt);
	vsnprintf(buf, sizeof(buf), fmt, ap);
	va_end(ap);

	log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	tag = (*env)->NewStringUTF(env, "libgame");
	text = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Java 异常: 打印并清除, 返回 1 */
static int failed(JNIEnv *env, const char *what)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	print(env, "%s: Java exception", what);
	return 1;
}

/* jstring -> C 字符串, null 印成 "null" */
static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_quadelor_QuadeLor_nativeInit(JNIEnv *env, jclass clazz)
{
	jclass wrapper, table, user;
	jmethodID initPlugin, init, put, config;
	jobject plugin, devInfo;

	/* 按类名加载用户插件 */
	wrapper = (*env)->FindClass(env, "org/cocos2dx/plugin/PluginWrapper");
	if (failed(env, "nativeInit: PluginWrapper"))
		return;
	initPlugin = (*env)->GetStaticMethodID(env, wrapper, "initPlugin", "(Ljava/lang/String;)Ljava/lang/Object;");
	if (failed(env, "nativeInit: PluginWrapper.initPlugin"))
		return;
	plugin = (*env)->CallStaticObjectMethod(env, wrapper, initPlugin, (*env)->NewStringUTF(env, USER_PLUGIN));
	if (failed(env, "nativeInit: PluginWrapper.initPlugin") || plugin == NULL) {
		print(env, "nativeInit: loading %s failed", USER_PLUGIN);
		return;
	}

	/* 开发者信息: DISPLAY_NAME = 渠道 */
	table = (*env)->FindClass(env, "java/util/Hashtable");
	init = (*env)->GetMethodID(env, table, "<init>", "()V");
	put = (*env)->GetMethodID(env, table, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	devInfo = (*env)->NewObject(env, table, init);
	(*env)->CallObjectMethod(env, devInfo, put, (*env)->NewStringUTF(env, "DISPLAY_NAME"),
			(*env)->NewStringUTF(env, CHANNEL));

	user = (*env)->FindClass(env, "org/cocos2dx/plugin/InterfaceUser");
	if (failed(env, "nativeInit: InterfaceUser"))
		return;
	config = (*env)->GetMethodID(env, user, "configDeveloperInfo", "(Ljava/util/Hashtable;)V");
	if (failed(env, "nativeInit: InterfaceUser.configDeveloperInfo"))
		return;
	(*env)->CallVoidMethod(env, plugin, config, devInfo);
	if (failed(env, "nativeInit: configDeveloperInfo"))
		return;

	print(env, "nativeInit: loaded %s, DISPLAY_NAME=%s", USER_PLUGIN, CHANNEL);
}

JNIEXPORT void JNICALL Java_com_quadelor_MediaPlayerActivity_nativeInit(JNIEnv *env, jclass clazz)
{
	print(env, "MediaPlayerActivity.nativeInit: movie over, back to the game");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_UltraHandWrapper_eventTracking(JNIEnv *env, jclass clazz,
		jstring eventToken)
{
	const char *t = chars(env, eventToken);

	print(env, "eventTracking eventToken=%s", t);
	release(env, eventToken, t);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_UltraHandWrapper_revenueTracking(JNIEnv *env, jclass clazz,
		jstring eventToken, jstring productId, jstring price)
{
	const char *t = chars(env, eventToken);
	const char *p = chars(env, productId);
	const char *m = chars(env, price);

	print(env, "revenueTracking eventToken=%s productId=%s price=%s", t, p, m);
	release(env, eventToken, t);
	release(env, productId, p);
	release(env, price, m);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_UltraHandWrapper_verifyPayResult(JNIEnv *env, jclass clazz,
		jstring sign, jstring cpOrder, jstring playerName, jstring orderId, jstring cpUid,
		jstring itemKey, jstring money, jint cpPlayerId, jint cpZoneid)
{
	const char *s = chars(env, sign);
	const char *co = chars(env, cpOrder);
	const char *pn = chars(env, playerName);
	const char *o = chars(env, orderId);
	const char *u = chars(env, cpUid);
	const char *k = chars(env, itemKey);
	const char *m = chars(env, money);

	print(env, "verifyPayResult sign=%s cpOrder=%s playerName=%s orderId=%s cpUid=%s itemKey=%s money=%s"
			" cpPlayerId=%d cpZoneid=%d", s, co, pn, o, u, k, m, (int) cpPlayerId, (int) cpZoneid);
	release(env, sign, s);
	release(env, cpOrder, co);
	release(env, playerName, pn);
	release(env, orderId, o);
	release(env, cpUid, u);
	release(env, itemKey, k);
	release(env, money, m);
}

/*
 * Native data calls of AcvBase. Each sends an HTTP GET to http://<server>/... through
 * java.net.URL and reads the body back through the activity's is2byte or inputStream2String.
 * Any failure (bad address, refused, HTTP error, bad JSON) returns null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Clears a pending exception; returns 1 if there was one. */
static int failed(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

/* "http://" + server + "/" + path parts, each given as a Java string or NULL to skip. */
static jstring make_url(JNIEnv *env, jstring server, jstring first, jstring second)
{
	jstring parts[3] = { server, first, second };
	const char *chars[3] = { NULL, NULL, NULL };
	size_t len = 16;
	for (int i = 0; i < 3; i++) {
		if (parts[i] != NULL) {
			chars[i] = (*env)->GetStringUTFChars(env, parts[i], NULL);
			len += strlen(chars[i]) + 1;
		}
	}
	char *buf = malloc(len);
	strcpy(buf, "http://");
	for (int i = 0; i < 3; i++) {
		if (chars[i] != NULL) {
			if (i > 0) {
				strcat(buf, "/");
			}
			strcat(buf, chars[i]);
			(*env)->ReleaseStringUTFChars(env, parts[i], chars[i]);
		}
	}
	jstring url = (*env)->NewStringUTF(env, buf);
	free(buf);
	return url;
}

/* new URL(url).openStream(), or NULL on any failure. */
static jobject open_stream(JNIEnv *env, jstring url)
{
	jclass cls = (*env)->FindClass(env, "java/net/URL");
	jobject u = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), url);
	if (failed(env)) {
		return NULL;
	}
	jobject is = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, cls, "openStream", "()Ljava/io/InputStream;"));
	return failed(env) ? NULL : is;
}

/* The body at url, read by the activity's method name (signature sig, taking an InputStream). */
static jobject read_body(JNIEnv *env, jobject ctx, jstring url, const char *name, const char *sig)
{
	jobject is = open_stream(env, url);
	if (is == NULL) {
		return NULL;
	}
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), name, sig);
	jobject body = (*env)->CallObjectMethod(env, ctx, m, is);
	return failed(env) ? NULL : body;
}

/* The body at url parsed as a JSON array, the text read by ctx.inputStream2String. */
static jobject get_json_array(JNIEnv *env, jobject ctx, jstring url)
{
	jobject text = read_body(env, ctx, url, "inputStream2String", "(Ljava/io/InputStream;)Ljava/lang/String;");
	if (text == NULL) {
		return NULL;
	}
	jclass cls = (*env)->FindClass(env, "org/json/JSONArray");
	jobject array = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), text);
	return failed(env) ? NULL : array;
}

static jobject new_list(JNIEnv *env, jmethodID *add)
{
	jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
	*add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jstring encode(JNIEnv *env, jstring value)
{
	jclass cls = (*env)->FindClass(env, "java/net/URLEncoder");
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "encode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, cls, m, value, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray JNICALL Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_mIConnect(
	JNIEnv *env, jobject thiz, jobject ctx, jstring host, jstring url_path, jstring extr_path)
{
	if (host == NULL || url_path == NULL) {
		return NULL;
	}
	return read_body(env, ctx, make_url(env, host, extr_path, url_path), "is2byte", "(Ljava/io/InputStream;)[B");
}

JNIEXPORT jbyteArray JNICALL Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_mTConnect(
	JNIEnv *env, jobject thiz, jobject ctx, jstring host, jstring url_path, jstring extr_path)
{
	return Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_mIConnect(env, thiz, ctx, host, url_path, extr_path);
}

JNIEXPORT jobject JNICALL Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_getAllPages(
	JNIEnv *env, jobject thiz, jobject ctx, jstring server, jstring category, jstring tag, jstring page)
{
	if (server == NULL || category == NULL || tag == NULL || page == NULL) {
		return NULL;
	}
	jstring values[3] = { encode(env, category), encode(env, tag), encode(env, page) };
	if (failed(env)) {
		return NULL;
	}
	const char *chars[3];
	size_t len = 64;
	for (int i = 0; i < 3; i++) {
		chars[i] = (*env)->GetStringUTFChars(env, values[i], NULL);
		len += strlen(chars[i]);
	}
	char *buf = malloc(len);
	snprintf(buf, len, "pages?category=%s&tag=%s&page=%s", chars[0], chars[1], chars[2]);
	for (int i = 0; i < 3; i++) {
		(*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
	}
	jstring path = (*env)->NewStringUTF(env, buf);
	free(buf);

	jobject array = get_json_array(env, ctx, make_url(env, server, path, NULL));
	if (array == NULL) {
		return NULL;
	}
	jclass cls = (*env)->GetObjectClass(env, array);
	jint n = (*env)->CallIntMethod(env, array, (*env)->GetMethodID(env, cls, "length", "()I"));
	jmethodID get = (*env)->GetMethodID(env, cls, "getString", "(I)Ljava/lang/String;");
	jmethodID add;
	jobject list = new_list(env, &add);
	for (jint i = 0; i < n; i++) {
		jobject name = (*env)->CallObjectMethod(env, array, get, i);
		if (failed(env)) {
			return NULL;
		}
		(*env)->CallBooleanMethod(env, list, add, name);
		(*env)->DeleteLocalRef(env, name);
	}
	return list;
}

/* The apps at http://<server>/<path>: a JSON array of {"name","package","icon"} as AppUnits. */
static jobject get_apps(JNIEnv *env, jobject ctx, jstring server, const char *path)
{
	if (server == NULL) {
		return NULL;
	}
	jobject array = get_json_array(env, ctx, make_url(env, server, (*env)->NewStringUTF(env, path), NULL));
	if (array == NULL) {
		return NULL;
	}
	jclass cls = (*env)->GetObjectClass(env, array);
	jint n = (*env)->CallIntMethod(env, array, (*env)->GetMethodID(env, cls, "length", "()I"));
	jmethodID getObject = (*env)->GetMethodID(env, cls, "getJSONObject", "(I)Lorg/json/JSONObject;");
	jclass objCls = (*env)->FindClass(env, "org/json/JSONObject");
	jmethodID getString = (*env)->GetMethodID(env, objCls, "getString", "(Ljava/lang/String;)Ljava/lang/String;");
	jclass appCls = (*env)->FindClass(env, "com/hd/factory/cool/car/wallpapers/AppUnit");
	jmethodID init = (*env)->GetMethodID(env, appCls, "<init>", "()V");
	const char *keys[3] = { "name", "package", "icon" };
	const char *fields[3] = { "appName", "appPKGName", "appIconURL" };
	jmethodID add;
	jobject list = new_list(env, &add);
	for (jint i = 0; i < n; i++) {
		jobject obj = (*env)->CallObjectMethod(env, array, getObject, i);
		if (failed(env)) {
			return NULL;
		}
		jobject app = (*env)->NewObject(env, appCls, init);
		for (int k = 0; k < 3; k++) {
			jstring key = (*env)->NewStringUTF(env, keys[k]);
			jobject value = (*env)->CallObjectMethod(env, obj, getString, key);
			if (failed(env)) {
				return NULL;
			}
			(*env)->SetObjectField(env, app, (*env)->GetFieldID(env, appCls, fields[k], "Ljava/lang/String;"), value);
			(*env)->DeleteLocalRef(env, key);
			(*env)->DeleteLocalRef(env, value);
		}
		(*env)->CallBooleanMethod(env, list, add, app);
		(*env)->DeleteLocalRef(env, app);
		(*env)->DeleteLocalRef(env, obj);
	}
	return list;
}

JNIEXPORT jobject JNICALL Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_getAllPublicApps(
	JNIEnv *env, jobject thiz, jobject ctx, jstring server)
{
	return get_apps(env, ctx, server, "publicapps");
}

JNIEXPORT jobject JNICALL Java_com_hd_factory_cool_car_wallpapers_acv_AcvBase_getAllApps(
	JNIEnv *env, jobject thiz, jobject ctx, jstring server)
{
	return get_apps(env, ctx, server, "apps");
}

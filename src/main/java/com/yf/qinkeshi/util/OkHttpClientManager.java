/*
 * Wraps one shared OkHttpClient for form POSTs, plain GETs and multipart file uploads. Static
 * helpers create the singleton on first use and pass work to private instance methods. Synchronous
 * calls return the body as byte[] or String. The asynchronous post passes the raw body, or Gson's
 * parse of it into the ResultCallback's type argument, to onResponse or onError. Uploads report
 * success, failure and progress through UploadFileCallBack. Every asynchronous result is posted to
 * the main thread through _handler.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.yf.qinkeshi.common.ObjPools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpClientManager {

	/**
	 * Content type of the file parts in uploads.
	 */
	private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
	/**
	 * volatile lets the double-checked lock in getHttpInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static OkHttpClientManager _httpClientManager = null;
	private OkHttpClient _okHttpClient = null;
	private Handler _handler = null;
	private Gson _gson = null;
	private Context _context;

	public static class Param {
		public Param() {
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

		String key;
		String value;
	}

	/**
	 * Connect, read and write timeouts are 10 s each; the handler is bound to the main looper, so
	 * callbacks run on the UI thread.
	 */
	private OkHttpClientManager(Context context) {
		_context = context;
		_okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
		_handler = new Handler(Looper.getMainLooper());
		_gson = ObjPools.getGson();
	}

	/**
	 * Only the context from the first call is kept; later context arguments are ignored.
	 */
	public static OkHttpClientManager getHttpInstance(Context context) {
		if (_httpClientManager == null) {
			synchronized (OkHttpClientManager.class) {
				if (_httpClientManager == null) {
					_httpClientManager = new OkHttpClientManager(context);
				}
			}
		}
		return _httpClientManager;
	}

	public static void postAsyn(Context context, String url, final ResultCallback callback, Param... params) {
		getHttpInstance(context).postAsynServer(url, callback, params);
	}

	public static <T> T postSync(Context context, String url, Class<T> type, Param... params) throws IOException {
		return getHttpInstance(context).postSyncServer(url, type, params);
	}

	/**
	 * timeOut is in seconds and replaces only the read timeout; connect and write stay 10 s.
	 */
	public static <T> T postSync(Context context, String url, Class<T> type, long timeOut, Param... params)
			throws IOException {
		return getHttpInstance(context).postSyncServer(url, type, timeOut, params);
	}

	public static String getSync(Context context, String url) throws IOException {
		return getHttpInstance(context).getSyncServer(url);
	}

	private void postAsynServer(String url, final ResultCallback callback, Param... params) {
		Request request = buildPostRequest(url, params);
		deliveryResult(callback, request);
	}

	private <T> T postSyncServer(String url, Class<T> type, Param... params) throws IOException {
		Request request = buildPostRequest(url, params);
		Call call = _okHttpClient.newCall(request);
		Response response = call.execute();
		if (response.isSuccessful()) {
		}
		// Only byte[] and String are supported; any other type returns null.
		if (type == byte[].class) {
			return (T) response.body().bytes();
		} else if (type == String.class) {
			return (T) response.body().string();
		}
		return null;
	}

	private <T> T postSyncServer(String url, Class<T> type, long timeOut, Param... params) throws IOException {
		Request request = buildPostRequest(url, params);
		// newBuilder shares the connection pool and dispatcher of _okHttpClient while changing the
		// timeouts for this call.
		OkHttpClient okHttpClient = _okHttpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(timeOut, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
		Call call = okHttpClient.newCall(request);
		Response response = call.execute();
		// A non-2xx response closes its body and returns null.
		if (!response.isSuccessful()) {
			response.body().close();
			return null;
		}
		if (type == byte[].class) {
			return (T) response.body().bytes();
		} else if (type == String.class) {
			return (T) response.body().string();
		}
		return null;
	}

	/**
	 * mType is read from the subclass's generic superclass. The callback must be created as a
	 * subclass with a concrete type argument, such as new ResultCallback<String>() {...}; a raw
	 * subclass throws Missing type parameter.
	 */
	public abstract static class ResultCallback<T> {
		Type mType;

		public ResultCallback() {
			mType = getSuperclassTypeParameter(getClass());
		}

		static Type getSuperclassTypeParameter(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();
			if (superclass instanceof Class) {
				throw new RuntimeException("Missing type parameter.");
			}
			ParameterizedType parameterized = (ParameterizedType) superclass;
			// canonicalize gives a Type Gson can parse into, including generic forms such as
			// List<Foo>.
			return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * Files become streamed parts named after the file, with progress reporting; other values are
	 * sent as their toString. A null value throws inside the try and is reported through onFailed.
	 */
	public void upLoadFile(String requestUrl, HashMap<String, Object> map, final UploadFileCallBack callBack) {
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			for (String key : map.keySet()) {
				Object object = map.get(key);
				if (object instanceof File) {
					File file = (File) object;
					builder.addFormDataPart(key, file.getName(), createProgressRequestBody(MEDIA_OBJECT_STREAM, file,
							callBack));
				} else {
					builder.addFormDataPart(key, object.toString());
				}
			}
			MultipartBody requestBody = builder.build();
			Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
			// The write timeout is raised to 50 s for this upload only.
			OkHttpClient okHttpClient = _okHttpClient.newBuilder().writeTimeout(50, TimeUnit.SECONDS).build();
			Call call = okHttpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					failedCallBack(_handler, callBack);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						successCallBack(_handler, response.body().string(), callBack);
					} else {
						response.body().close();
						failedCallBack(_handler, callBack);
					}
				}
			});
		} catch (Exception e) {
			failedCallBack(_handler, callBack);
		}
	}

	public RequestBody createProgressRequestBody(final MediaType contentType, final File file,
			final UploadFileCallBack callBack) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					source = Okio.source(file);
					Buffer buf = new Buffer();
					// Progress gets the total length and bytes sent so far after each read of up
					// to 2048 bytes. For example, a 5000-byte file typically reports 2048, 4096,
					// then 5000.
					long remaining = contentLength();
					long current = 0;
					for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
						sink.write(buf, readCount);
						current += readCount;
						// Posts one main-thread Runnable per chunk.
						progressCallBack(_handler, remaining, current, callBack);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure is rethrown as IOException, so OkHttp fails the call and
					// onFailure reports it.
					throw new IOException(e);
				} finally {
					if (source != null) {
						source.close();
					}
				}
			}
		};
	}

	/**
	 * Returns the body text; string() also closes the body.
	 */
	private String getSyncServer(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		Response execute = _okHttpClient.newCall(request).execute();
		return execute.body().string();
	}

	private Request buildPostRequest(String url, Param[] params) {
		// A null varargs array is treated as no parameters and sends an empty form.
		if (params == null) {
			params = new Param[0];
		}
		FormBody.Builder builder = new FormBody.Builder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		RequestBody requestBody = builder.build();
		return new Request.Builder().url(url).post(requestBody).build();
	}

	/**
	 * Network, read and parse errors go to onError.
	 */
	private void deliveryResult(final ResultCallback callback, Request request) {
		_okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailedStringCallback(call.request(), e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String string = response.body().string();
					// A String callback gets the raw body; any other type argument is parsed by
					// Gson.
					if (callback.mType == String.class) {
						sendSuccessResultCallback(string, callback);
					} else {
						Object object = _gson.fromJson(string, callback.mType);
						sendSuccessResultCallback(object, callback);
					}
				} catch (final IOException e) {
					sendFailedStringCallback(response.request(), e, callback);
				} catch (JsonParseException e) {
					sendFailedStringCallback(response.request(), e, callback);
				}

			}
		});
	}

	/**
	 * With a null callback the error is dropped.
	 */
	private void sendFailedStringCallback(final Request request, final Exception e, final ResultCallback callback) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(request, e);
				}
			}
		});
	}

	/**
	 * With a null callback the result is dropped.
	 */
	private void sendSuccessResultCallback(final Object object, final ResultCallback callback) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResponse(object);
				}
			}
		});
	}

	private void failedCallBack(Handler handler, final UploadFileCallBack uploadFileCallBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uploadFileCallBack.onFailed();
			}
		});
	}

	private void successCallBack(Handler handler, final String result, final UploadFileCallBack uploadFileCallBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uploadFileCallBack.onSuccess(result);
			}
		});
	}

	/**
	 * Called once per written chunk, so the main thread receives one onProgress per read.
	 */
	private void progressCallBack(Handler handler, final long totalSize, final long length, final UploadFileCallBack uploadFileCallBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				uploadFileCallBack.onProgress(totalSize, length);
			}
		});
	}

	public interface UploadFileCallBack {
		void onSuccess(String result);

		void onFailed();

		void onProgress(long totalSize, long currentLength);
	}
}

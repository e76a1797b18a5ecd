package com.torletro.you.friends;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One call of the module's web API, built by SocialApi: the category and method name the server
 * knows it by, its parameters and the type of its answer. start() sends it on its
 * executor through its FriendsClient; the answer is parsed on that thread and handed to the result
 * callback on the main thread, a failure to the error callback. cancel() drops the answer.
 *
 * An answer of type String is handed on as the body. Other types are read from JSON: with the
 * model parser by field name (Gson), else through the type's static fromJson(JSONObject) when it
 * has one. expectList() reads a JSON array (the body itself, or the first array in the body's
 * object) and hands on a List of the type.
 */
public class ApiRequest<T> {
    private static final String TAG = "ApiRequest";
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Receives the parsed answer: T, or List&lt;T&gt; for a list request. */
    public interface ResultCallback<R> {
        void onComplete(R result);
    }

    /** Receives the reason a call failed (HTTP status or message). */
    public interface ErrorCallback {
        void onError(String message);
    }

    private final String category;
    private final String method;
    private final List<RequestParam> params;
    private final Class<T> resultClass;
    private FriendsClient client;
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    private boolean listResult;
    private boolean modelParser;
    private ResultCallback resultCallback;
    private ErrorCallback errorCallback;
    private volatile boolean cancelled;

    private ApiRequest(String category, String method, List<RequestParam> params, Class<T> resultClass) {
        this.category = category;
        this.method = method;
        this.params = params != null ? params : new ArrayList<RequestParam>();
        this.resultClass = resultClass;
    }

    public String getMethod() {
        return method;
    }

    /** Sends the request on its executor. */
    public void start() {
        cancelled = false;
        final FriendsClient requestClient = client != null ? client : new FriendsClient();
        requestClient.track(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<String, String> answer = requestClient.sendRequest(category, method, params);
                    if (!"200".equals(answer.first)) {
                        deliverError("HTTP " + answer.first + (answer.second != null ? ": " + answer.second : ""));
                        return;
                    }
                    deliverResult(parse(answer.second));
                } catch (Exception e) {
                    Log.w(TAG, category + "." + method + " failed", e);
                    deliverError(e.toString());
                } finally {
                    requestClient.untrack(ApiRequest.this);
                }
            }
        });
    }

    /** The callbacks are not called for an answer that arrives after this. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void deliverResult(final Object result) {
        if (cancelled || resultCallback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (!cancelled) {
                    resultCallback.onComplete(result);
                }
            }
        });
    }

    private void deliverError(final String message) {
        if (cancelled || errorCallback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    errorCallback.onError(message);
                }
            }
        });
    }

    /** Reads the body into T, or into a List of T for a list request. */
    Object parse(String body) throws JSONException {
        if (resultClass == String.class && !listResult) {
            return body;
        }
        if (body == null || body.trim().isEmpty()) {
            return listResult ? new ArrayList<T>() : null;
        }
        Object json = new org.json.JSONTokener(body).nextValue();
        if (listResult) {
            JSONArray array = json instanceof JSONArray ? (JSONArray) json : findArray((JSONObject) json);
            List<T> list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseItem(array.get(i)));
                }
            }
            return list;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            return array.length() > 0 ? parseItem(array.get(0)) : null;
        }
        return parseItem(json);
    }

    private static JSONArray findArray(JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            Object value = object.opt(keys.next());
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private T parseItem(Object item) {
        if (resultClass == String.class) {
            return (T) String.valueOf(item);
        }
        if (!modelParser && item instanceof JSONObject) {
            try {
                Method fromJson = resultClass.getMethod("fromJson", JSONObject.class);
                return (T) fromJson.invoke(null, item);
            } catch (NoSuchMethodException e) {
                // no own reader: read by field name
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return GSON.fromJson(item.toString(), resultClass);
    }

    /** Builds a request; only category, method, parameters and answer type are required. */
    public static class RequestBuilder<T> {
        private final ApiRequest<T> request;

        public RequestBuilder(String category, String method, List<RequestParam> params, Class<T> resultClass) {
            request = new ApiRequest<>(category, method, params, resultClass);
        }

        public RequestBuilder<T> setClient(FriendsClient client) {
            request.client = client;
            return this;
        }

        public RequestBuilder<T> setExecutor(Executor executor) {
            if (executor != null) {
                request.executor = executor;
            }
            return this;
        }

        /** The answer is a list of T. */
        public RequestBuilder<T> expectList() {
            request.listResult = true;
            return this;
        }

        /** T is read by field name. */
        public RequestBuilder<T> useModelParser() {
            request.modelParser = true;
            return this;
        }

        public RequestBuilder<T> setResultCallback(ResultCallback<?> callback) {
            request.resultCallback = callback;
            return this;
        }

        public RequestBuilder<T> setErrorCallback(ErrorCallback callback) {
            request.errorCallback = callback;
            return this;
        }

        public ApiRequest<T> build() {
            return request;
        }
    }
}

// Stand-in for xUtils3's HTTP manager: get/post over HttpURLConnection on a background thread, every callback
// on the main thread; the result type comes from the callback's type argument and its @HttpResponse parser.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils3, which gives back a Callback.Cancelable, so no request can
     * be cancelled here and onCancelled is never called.
     */
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        request("GET", params, callback);
    }

    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        request("POST", params, callback);
    }

    private <T> void request(final String method, final RequestParams params, final Callback.CommonCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                Throwable error = null;
                try {
                    result = parse(callback, send(method, params));
                } catch (Throwable e) {
                    result = null;
                    error = e;
                }
                final Object value = result;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure, false);
                        } else {
                            try {
                                callback.onSuccess((T) value);
                            } catch (Throwable e) {
                                callback.onError(e, true);
                            }
                        }
                        callback.onFinished();
                    }
                });
            }
        });
    }

    private static String send(String method, RequestParams params) throws IOException {
        boolean multipart = false;
        StringBuilder form = new StringBuilder();
        for (RequestParams.Param p : params.getParams()) {
            if (p.isFile()) {
                multipart = true;
            } else {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.value), "UTF-8"));
            }
        }
        String url = params.getUri();
        if ("GET".equals(method) && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (multipart) {
                writeMultipart(out, boundary, params);
            } else {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.close();
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        conn.disconnect();
        // A status of 400 or more fails as a plain IOException carrying the body, unlike xUtils3,
        // which reports an HttpException with the code.
        if (code >= 400) {
            throw new IOException("HTTP " + code + ": " + body);
        }
        return body;
    }

    private static void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
        for (RequestParams.Param p : params.getParams()) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
            byte[] data;
            if (p.isFile()) {
                InputStream in = p.value instanceof File ? new FileInputStream((File) p.value) : (InputStream) p.value;
                data = readAll(in);
                String fileName = p.fileName != null ? p.fileName
                        : p.value instanceof File ? ((File) p.value).getName() : p.name;
                head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ")
                        .append(p.contentType != null ? p.contentType : "application/octet-stream");
            } else {
                data = String.valueOf(p.value).getBytes(StandardCharsets.UTF_8);
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    /** Builds the callback's result type: the body itself for String, else through the type's @HttpResponse parser. */
    private static Object parse(Callback.CommonCallback<?> callback, String body) throws Throwable {
        Type type = resultType(callback.getClass());
        Class<?> cls = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        // Only String, Object or a type with an @HttpResponse parser can be a result in this stub,
        // while xUtils3 also has built-in loaders for types such as JSONObject, byte[] and File.
        if (cls == String.class || cls == Object.class) {
            return body;
        }
        HttpResponse response = cls.getAnnotation(HttpResponse.class);
        if (response == null) {
            throw new IllegalStateException("no @HttpResponse parser on " + cls.getName());
        }
        return response.parser().newInstance().parse(type, cls, body);
    }

    private static Type resultType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == Callback.CommonCallback.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }
}

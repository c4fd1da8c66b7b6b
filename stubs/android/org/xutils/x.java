// Stand-in for xUtils3's org.xutils.x: x.http().post (a POST on a background thread, callbacks on
// the main looper) and x.view().inject (@ContentView and @ViewInject).
package org.xutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class HttpManager {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Posts the params' body to its URI. On the main looper exactly one of onSuccess, onError
         * (a failed connection or a status outside 2xx, isOnCallback false; an exception thrown by
         * onSuccess, isOnCallback true) or onCancelled is called, then onFinished.
         */
        public Callback.Cancelable post(final RequestParams params, final Callback.CommonCallback<String> callback) {
            final Request request = new Request();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    Throwable error = null;
                    try {
                        result = send(params);
                    } catch (IOException e) {
                        error = e;
                    }
                    final String text = result;
                    final Throwable ex = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.cancelled) {
                                callback.onCancelled(new Callback.CancelledException("cancelled"));
                            } else if (ex != null) {
                                callback.onError(ex, false);
                            } else {
                                try {
                                    callback.onSuccess(text);
                                } catch (Throwable e) {
                                    callback.onError(e, true);
                                }
                            }
                            callback.onFinished();
                        }
                    });
                }
            }).start();
            return request;
        }

        private static String send(RequestParams params) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        params.isAsJsonContent() ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBodyContent().getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) {
                    // xUtils3 reports a bad status as an org.xutils.ex.HttpException carrying the
                    // code; this stub gives a plain IOException.
                    throw new IOException("HTTP " + code + " for " + params.getUri());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        }
    }

    private static class Request implements Callback.Cancelable {
        volatile boolean cancelled;

        @Override
        public void cancel() {
            // Only sets a flag that is read when results are delivered, so the POST still runs to
            // its end; xUtils3's cancel stops the running task.
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static class ViewInjector {
        /**
         * Sets the layout named by the class's @ContentView, then fills each field marked
         * @ViewInject with the view of that id.
         */
        public void inject(Activity activity) {
            // Binds no @Event methods, which xUtils3's inject also wires up.
            ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
            }
            // Only fields declared on the activity's own class are filled; xUtils3 also injects
            // fields of its superclasses.
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(activity, activity.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}

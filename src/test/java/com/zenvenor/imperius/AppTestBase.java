package com.zenvenor.imperius;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvenor.imperius.bean.AppUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import yprs.YprsServer;

/** Runs the app under Robolectric against the stub server (stubs/server) on the port server_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static YprsServer server;
    /** server_url, where the app sends its requests. */
    protected static String url;

    @Before
    public void resetServer() {
        if (server == null) {
            url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
            startServer();
        } else {
            server.reset();
        }
    }

    /** Starts the stub server on server_url's port (again, after a test stopped it). */
    protected static void startServer() {
        server = YprsServer.start(Uri.parse(url).getPort());
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (answers arrive from a background thread). */
    protected static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next toast and gives its text. */
    protected static String waitForToast() {
        final int shown = ShadowToast.shownToastCount();
        waitUntil(new Condition() {
            public boolean holds() {
                return ShadowToast.shownToastCount() > shown;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T open(Class<T> c, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), c);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent());
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Posts a JSON body to the stub server, as the app does, and gives the answer. */
    protected static String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/yprs/rest/" + path + ".shtml").openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity's fragment of this class, also one inside another fragment. */
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        shadowOf(Looper.getMainLooper()).idle();
        T found = find(a.getSupportFragmentManager(), c);
        if (found == null) {
            throw new AssertionError(c.getSimpleName() + " not shown");
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            T found = c.isInstance(f) ? c.cast(f) : f == null ? null : find(f.getChildFragmentManager(), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a finger over the view through these heights, and lifts it at the end if release. */
    protected static void drag(View v, boolean release, int... ys) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        if (release) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 10, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        }
    }

    /** A field of the object (private ones too), such as a screen's page counter. */
    protected static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Loads more with the server down: once the failure arrives, the screen's next load asks for the same page again. */
    protected static void loadMoreFails(final Object screen, Runnable loadMore) {
        final Object page = field(screen, "page");
        server.stop();
        try {
            loadMore.run();
            assertNotEquals(page, field(screen, "page"));
            waitUntil(() -> field(screen, "page").equals(page));
        } finally {
            startServer();
        }
    }

    /** Runs inFlight while requests reach a server that answers none, then drops them all and runs failed, as they fail. */
    protected static void failLater(Runnable inFlight, Runnable failed) {
        server.stop();
        try {
            try (java.net.ServerSocket silent = new java.net.ServerSocket(Uri.parse(url).getPort(), 50,
                    java.net.InetAddress.getByName("127.0.0.1"))) {
                inFlight.run();
            }
            failed.run();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            startServer();
        }
    }

    /** Logs the seed user in and stores it as LoginActivity does (every seed password is 123456). */
    protected static void loginAs(String phone) {
        ResultBean r = new ResultBean().praseJSONObject(post("register/login2", "{\"phone\":\"" + phone + "\",\"password\":\"123456\"}"));
        AppUserBean bean = new Gson().fromJson(r.getData(), AppUserBean.class);
        try {
            SqlUtil.db.dropTable(com.zenvenor.imperius.bean.AppUser.class);
            SqlUtil.db.save(bean.getAppUser());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

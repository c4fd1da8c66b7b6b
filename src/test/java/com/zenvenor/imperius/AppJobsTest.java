/*
 * Drives whole screens under Robolectric against the test server, with each test logged in first.
 * The update tests fake the installed version in the package manager, let the app ask the server,
 * then run UpdateService by hand and wait for the install intent. Others tap through Setting, the
 * Mine tab, MyCodeActivity, the scan flow, feedback, About and the web and video viewers, checking
 * toasts, started intents, popups and files. The inherited helpers (open, click, type, text,
 * started, waitUntil, waitForToast) do the tapping and the waiting for asynchronous answers.
 */
package com.zenvenor.imperius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.zenvenor.imperius.acitivty.AboutUsActivity;
import com.zenvenor.imperius.acitivty.AddExpressActivity;
import com.zenvenor.imperius.acitivty.DeliveryActivity;
import com.zenvenor.imperius.acitivty.FeadbackActivity;
import com.zenvenor.imperius.acitivty.MainActivity;
import com.zenvenor.imperius.acitivty.MyCodeActivity;
import com.zenvenor.imperius.acitivty.PlayVideoActivity;
import com.zenvenor.imperius.acitivty.SettingActivity;
import com.zenvenor.imperius.acitivty.UserInfoActivity;
import com.zenvenor.imperius.acitivty.WebviewActivity;
import com.zenvenor.imperius.bean.VerisonBean;
import com.zenvenor.imperius.update.UpdateService;
import com.zenvenor.imperius.utils.Constants;
import com.zenvenor.imperius.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** Update, cache, referral code, scan, feedback and about, the web and video viewers. */
public class AppJobsTest extends AppTestBase {
    /**
     * Action of the intent Android uses to request runtime permissions; the scan test expects
     * every intent started before the camera is granted to carry it.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Path under Util.getSdPath() where the update is expected to be saved; manualUpdateCheck also
     * writes a file here beforehand.
     */
    private static final String APK = "/apk/1_imperius-1.1.5.apk";
    /**
     * Set before each test so the tests can read Robolectric state kept on the application, such
     * as started activities, popups and permissions.
     */
    private Application app;

    /**
     * Runs before every test, so each one starts logged in as the same user.
     */
    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        loginAs("13800000002");
    }

    /** On start an older app shows the update panel with the notes; update downloads the APK and offers it. */
    @Test
    public void updatePromptOnStartDownloadsTheApk() {
        // An installed version older than the server's 1.1.5 is what makes the update panel
        // appear.
        installedVersion("1.1.4");
        final MainActivity main = open(MainActivity.class);
        // The panel appears only after the server answers, so this polls instead of checking at
        // once.
        waitUntil(new Condition() {
            public boolean holds() {
                return main.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE;
            }
        });
        ListView notes = (ListView) main.findViewById(R.id.listview_updateContent);
        // The notes list is built from the server's update text: three entries, in order.
        assertEquals(3, notes.getAdapter().getCount());
        assertEquals("1. 新增忘记密码", notes.getAdapter().getItem(0));

        click(main, R.id.btn_update);
        // Tapping update hides the panel and starts UpdateService with the version parcelled under
        // "verisonBean".
        assertEquals(View.GONE, main.findViewById(R.id.layout_update).getVisibility());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        VerisonBean bean = service.getParcelableExtra("verisonBean");
        assertEquals("1.1.5", bean.getVersion());

        // Robolectric records a started service without running it, so the recorded intent is used
        // to create the service and deliver onStartCommand (flags 0, startId 1).
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        final File apk = new File(Util.getSdPath() + APK);
        // The download finishes asynchronously, and the install intent is started through the
        // application, so the wait looks at the application's started activities.
        waitUntil(new Condition() {
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the saved file through a file: URI of its absolute path.
        assertEquals("file:" + apk.getAbsolutePath(), install.getData().toString());
        assertTrue(apk.length() > 0);
    }

    /** Setting shows the version; the manual check prompts only when the server's differs, and installs a downloaded APK. */
    @Test
    public void manualUpdateCheck() throws Exception {
        // The installed version equals the server's here, so the check must leave the panel
        // hidden.
        SettingActivity same = open(SettingActivity.class);
        assertEquals("1.1.5", text(same, R.id.version_name));
        click(same, R.id.update);
        // With no update nothing on screen changes, so the wait is for the stored server answer.
        waitForVersion(same);
        assertEquals(View.GONE, same.findViewById(R.id.layout_update).getVisibility());

        installedVersion("1.1.4");
        File apk = new File(Util.getSdPath() + APK);
        // A 10-byte file already at the APK path makes update install it directly; the last
        // assertion shows no download service was started.
        write(apk, 10);
        SettingActivity older = open(SettingActivity.class);
        click(older, R.id.update);
        waitForVersion(older);
        assertEquals(View.VISIBLE, older.findViewById(R.id.layout_update).getVisibility());
        click(older, R.id.btn_update);
        Intent install = started(older);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:" + apk.getAbsolutePath(), install.getData().toString());
        assertNull(shadowOf(older).getNextStartedService());
    }

    /** The pictures the app loads stay under BASE_PATH; Setting shows their size and clearing deletes them. */
    @Test
    public void clearCache() {
        // Clearing first leaves the cache holding only the pictures this test loads.
        click(open(SettingActivity.class), R.id.clear);
        File cache = new File(Constants.BASE_PATH);
        open(UserInfoActivity.class);
        // UserInfoActivity loads pictures; this waits until the cache directory has at least one
        // entry.
        waitUntil(() -> cache.list() != null && cache.list().length > 0);
        SettingActivity setting = open(SettingActivity.class);
        assertNotEquals("0B", text(setting, R.id.catch_size));
        click(setting, R.id.clear);
        // Clearing removes the directory itself, and the size label falls back to "0B".
        assertFalse(cache.exists());
        assertEquals("0B", text(setting, R.id.catch_size));
    }

    /** Mine's referral-code row opens the share popup; share offers my recode through a chooser. */
    @Test
    public void shareMyCode() {
        MainActivity main = open(MainActivity.class);
        // rb_5 switches to the Mine tab; idling the main looper lets the tab's views appear before
        // my_code_layout is tapped.
        click(main, R.id.rb_5);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.my_code_layout);
        // The popup is found through the application's record of the latest popup shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("100002", ((TextView) popup.getContentView().findViewById(R.id.share_content)).getText().toString());

        // Clicked on the popup's own content view; SharePopupWindow starts a chooser around
        // ACTION_SEND and then dismisses itself.
        popup.getContentView().findViewById(R.id.share_btn).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("100002", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(popup.isShowing());
    }

    /** MyCodeActivity shows my referral code; tapping it opens the share popup. */
    @Test
    public void myCode() {
        MyCodeActivity my = open(MyCodeActivity.class);
        assertEquals("我的推荐码", text(my, R.id.title));
        assertEquals("100002", text(my, R.id.code));
        click(my, R.id.code);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** Scan asks for storage, then the camera, then opens the scanner, whose result fills the number. */
    @Test
    public void scanFillsExpressNumber() {
        DeliveryActivity delivery = open(DeliveryActivity.class);
        ShadowActivity shadow = shadowOf(delivery);
        click(delivery, R.id.scan);
        // The first tap only asks for storage permission, so no scanner opens yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(delivery, R.id.scan);
        // With storage granted, the second tap asks for the camera instead.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Drains every intent started so far; each must be a permission request, proving the
        // scanner has not been opened.
        for (Intent asked; (asked = started(delivery)) != null; ) {
            assertEquals(ASK, asked.getAction());
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("SF0001", scan(delivery));

        // Both permissions are granted by now, so AddExpressActivity goes straight to the scanner.
        AddExpressActivity add = open(AddExpressActivity.class);
        assertEquals("SF0001", scan(add));
    }

    /** Feedback needs text, then posts it, toasts the answer and closes; About shows the app name and version. */
    @Test
    public void feedbackAndAbout() {
        FeadbackActivity feedback = open(FeadbackActivity.class);
        click(feedback, R.id.save);
        // Empty text is refused locally, so the toast is already there without waiting.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.content, "发货太慢");
        click(feedback, R.id.save);
        // The submission goes to the server, so this waits for the answering toast before the
        // screen closes.
        assertEquals("提交成功", waitForToast());
        assertTrue(feedback.isFinishing());

        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.name));
        assertEquals("版本 1.1.5", text(about, R.id.version_name));
    }

    /** WebviewActivity loads the extra url; PlayVideoActivity plays the extra url; back closes it. */
    @Test
    public void webAndVideoViewers() {
        // url is the test server's base address; the page is passed to the screen in the "url"
        // extra.
        String page = url + "/files/about.html";
        WebviewActivity web = open(WebviewActivity.class, new Intent().putExtra("url", page));
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        String video = url + "/files/intro.mp4";
        PlayVideoActivity play = open(PlayVideoActivity.class, new Intent().putExtra("url", video));
        ShadowVideoView view = shadowOf((VideoView) play.findViewById(R.id.video_view));
        assertEquals(video, view.getVideoURIString());
        // START shows start() was called on the VideoView after the URI was set.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        click(play, R.id.video_back);
        assertTrue(play.isFinishing());
    }

    private void installedVersion(String name) {
        // Rewrites versionName in Robolectric's package manager, so the app reads it as its
        // installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    /** The check shows nothing when there is no update, so this waits for the answer the screen keeps. */
    private static void waitForVersion(final SettingActivity setting) throws Exception {
        // Reflection reads the private "verisonBean" field, which SettingActivity fills once the
        // server answers.
        final Field field = SettingActivity.class.getDeclaredField("verisonBean");
        field.setAccessible(true);
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    return field.get(setting) != null;
                } catch (IllegalAccessException e) {
                    // holds() cannot throw checked exceptions, so the access failure is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Taps scan, types the code into the scanner and returns its result to the screen; gives the number field. */
    private String scan(Activity screen) {
        click(screen, R.id.scan);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The scanner must be opened for a result with request code 100.
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(100, request.requestCode);
        CaptureActivity capture = open(CaptureActivity.class, request.intent);
        // The scanner's root layout holds an EditText at index 0 and a confirming view at index 1;
        // typing there and clicking sets its result.
        ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("SF0001");
        layout.getChildAt(1).performClick();
        // The scanner's result code and intent are fed back into the screen's onActivityResult,
        // which fills courier_num.
        shadowOf(screen).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return text(screen, R.id.courier_num);
    }

    private static void write(File file, int size) throws IOException {
        // Parent directories are created first, since the SD path may not contain them yet; the
        // file holds size zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }
}

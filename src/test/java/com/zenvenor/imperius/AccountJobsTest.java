package com.zenvenor.imperius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenvenor.imperius.acitivty.ChangeTeamActivity;
import com.zenvenor.imperius.acitivty.ForgetPasswordActivity;
import com.zenvenor.imperius.acitivty.LoginActivity;
import com.zenvenor.imperius.acitivty.MainActivity;
import com.zenvenor.imperius.acitivty.ModifyGroupNameActivity;
import com.zenvenor.imperius.acitivty.ModifyNickNameActivity;
import com.zenvenor.imperius.acitivty.ModifyPhoneStep2Activity;
import com.zenvenor.imperius.acitivty.PermissionsActivity;
import com.zenvenor.imperius.acitivty.RegisterActivity;
import com.zenvenor.imperius.acitivty.SettingActivity;
import com.zenvenor.imperius.acitivty.UserInfoActivity;
import com.zenvenor.imperius.acitivty.WelcomeActivity;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.AppUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Validator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountJobsTest extends AppTestBase {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** The user the server holds for these credentials, or null when it refuses them. */
    private static AppUser serverUser(String phone, String password) {
        ResultBean r = new ResultBean().praseJSONObject(post("register/login2",
                "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}"));
        return r.getRet() == 1 ? new Gson().fromJson(r.getData(), AppUserBean.class).getAppUser() : null;
    }

    /** Types the phone, taps get_code, waits for the app to hear back and gives the code the server issued of that type. */
    private static String getCode(final Activity a, final String phone, final int type) {
        type(a, R.id.phone, phone);
        click(a, R.id.get_code);
        waitUntil(() -> !a.findViewById(R.id.get_code).isEnabled());
        return server.lastCode(phone, type);
    }

    /** Fills the fields (id, text, ...), taps the button and waits for the toast. */
    private static String submit(Activity a, int button, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            type(a, (Integer) fields[i], (String) fields[i + 1]);
        }
        click(a, button);
        return waitForToast();
    }

    /** The toast a tap on the button shows at once (validation). */
    private static String toastOf(Activity a, int button) {
        int shown = ShadowToast.shownToastCount();
        click(a, button);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button, then fills the fields one by one (id, text, toast, ...), checking the toast after each. */
    private static void checkToasts(Activity a, int button, String first, Object... steps) {
        assertEquals(first, toastOf(a, button));
        for (int i = 0; i < steps.length; i += 3) {
            type(a, (Integer) steps[i], (String) steps[i + 1]);
            assertEquals(steps[i + 2], toastOf(a, button));
        }
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** With the permissions granted, the splash routes to login without a stored user, else home. */
    @Test
    public void startRoutesToLoginOrHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WelcomeActivity welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertEquals(LoginActivity.class.getName(), className(started(welcome)));
        assertTrue(welcome.isFinishing());

        loginAs("13800000002");
        welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertEquals(MainActivity.class.getName(), className(started(welcome)));

        // paused and resumed on the way, the splash still opens the next screen once
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6600));
        assertEquals(MainActivity.class.getName(), className(started(c.get())));
        assertNull(started(c.get()));
    }

    /** Missing permissions open PermissionsActivity, which asks for them and finishes when answered. */
    @Test
    public void startAsksForMissingPermissions() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        Intent asked = started(welcome);
        assertEquals(PermissionsActivity.class.getName(), className(asked));

        PermissionsActivity permissions = open(PermissionsActivity.class, asked);
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        permissions.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
    }

    /** Logging in starts MainActivity and stores the user. */
    @Test
    public void loginStoresUserAndOpensHome() {
        LoginActivity login = open(LoginActivity.class);
        assertEquals("登录成功", submit(login, R.id.login, R.id.phone, "13800000002", R.id.password, "123456"));
        assertEquals(MainActivity.class.getName(), className(started(login)));
        assertEquals(2, SqlUtil.getUser().getId());
        assertEquals("张伟", SqlUtil.getUser().getNick());
    }

    /** Registering with an SMS code and a user's referral code makes an account under that user. */
    @Test
    public void registerMakesAccountThatCanLogIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.register);
        RegisterActivity register = open(RegisterActivity.class, started(login));
        String code = getCode(register, "13900000003", 1);
        assertFalse(register.findViewById(R.id.get_code).isEnabled());
        assertEquals("注册成功", submit(register, R.id.register, R.id.code, code, R.id.password, "abc123",
                R.id.passwordagin, "abc123", R.id.pcode, "100003"));
        assertTrue(register.isFinishing());
        assertEquals("100003", serverUser("13900000003", "abc123").getPcode());
    }

    /** A type-2 code resets the password; the new one logs in, the old one no longer does. */
    @Test
    public void forgetPasswordSetsNewPassword() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, started(login));
        String code = getCode(forget, "13800000003", 2);
        assertEquals("密码已重置", submit(forget, R.id.commit, R.id.code, code, R.id.password, "654321",
                R.id.passwordagin, "654321"));
        assertTrue(forget.isFinishing());
        assertEquals(3, serverUser("13800000003", "654321").getId());
        assertNull(serverUser("13800000003", "123456"));
    }

    /** MainActivity logs in again silently and refreshes the stored user. */
    @Test
    public void homeRefreshesStoredUser() {
        loginAs("13800000002");
        RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit()
                .putString("password", "123456").commit();
        post("personal/modifyNickOrPassword", "{\"userId\":\"2\",\"nick\":\"张大伟\"}");
        open(MainActivity.class);
        waitUntil(() -> "张大伟".equals(SqlUtil.getUser().getNick()));
        assertEquals("总部团队", SqlUtil.getUser().getTopGroupName());
    }

    /** Logging out forgets the stored user and opens LoginActivity on a cleared task, so Back can't return home. */
    @Test
    public void logoutForgetsUser() {
        loginAs("13800000002");
        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.logout);
        assertNull(SqlUtil.getUser());
        Intent login = started(setting);
        assertEquals(LoginActivity.class.getName(), className(login));
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, login.getFlags() & clear);
    }

    /** A type-4 code and a new referral code move me under the new parent. */
    @Test
    public void changeTeamMovesUnderNewParent() {
        loginAs("13800000004");
        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.change_team);
        ChangeTeamActivity change = open(ChangeTeamActivity.class, started(setting));
        String code = getCode(change, "13800000004", 4);
        assertEquals("转换成功", submit(change, R.id.register, R.id.code, code, R.id.pcode, "100003"));
        assertTrue(change.isFinishing());
        assertEquals("100003", serverUser("13800000004", "123456").getPcode());
    }

    /** The profile shows the stored user; the nick opens ModifyNickNameActivity and shows the new name. */
    @Test
    public void profileShowsStoredUser() {
        loginAs("13800000002");
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("张伟", text(info, R.id.nick));
        assertEquals("张伟的团队", text(info, R.id.group_name));
        assertEquals("13800000002", text(info, R.id.phone));
        assertEquals("100002", text(info, R.id.recode));
        click(info, R.id.nick);
        Intent modify = started(info);
        assertEquals(ModifyNickNameActivity.class.getName(), className(modify));
        shadowOf(info).receiveResult(modify, 1, new Intent().putExtra("name", "小张"));
        assertEquals("小张", text(info, R.id.nick));
    }

    /** The new nick is saved on the server and locally and returned as "name". */
    @Test
    public void modifyNickSavesEverywhere() {
        loginAs("13800000002");
        ModifyNickNameActivity modify = open(ModifyNickNameActivity.class);
        assertEquals("修改成功", submit(modify, R.id.save, R.id.nickname, "小张"));
        assertEquals(1, shadowOf(modify).getResultCode());
        assertEquals("小张", shadowOf(modify).getResultIntent().getStringExtra("name"));
        assertEquals("小张", SqlUtil.getUser().getNick());
        assertEquals("小张", serverUser("13800000002", "123456").getNick());
    }

    /** The new team name is saved on the server and locally and returned as "name". */
    @Test
    public void modifyGroupNameSavesEverywhere() {
        loginAs("13800000002");
        ModifyGroupNameActivity modify = open(ModifyGroupNameActivity.class);
        assertEquals("修改成功", submit(modify, R.id.save, R.id.nickname, "飞鹰队"));
        assertEquals(1, shadowOf(modify).getResultCode());
        assertEquals("飞鹰队", shadowOf(modify).getResultIntent().getStringExtra("name"));
        assertEquals("飞鹰队", SqlUtil.getUser().getGroupName());
        assertEquals("飞鹰队", serverUser("13800000002", "123456").getGroupName());
    }

    /** "修改手机号" in the settings opens the phone change, which a type-3 code confirms. */
    @Test
    public void modifyPhoneChangesPhone() {
        loginAs("13800000002");
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("修改手机号", text(setting, R.id.save));
        click(setting, R.id.save);
        ModifyPhoneStep2Activity modify = open(ModifyPhoneStep2Activity.class, started(setting));
        String code = getCode(modify, "13900000012", 3);
        assertEquals("修改成功", submit(modify, R.id.commit, R.id.code, code));
        assertTrue(modify.isFinishing());
        assertEquals("13900000012", SqlUtil.getUser().getPhone());
        assertEquals(2, serverUser("13900000012", "123456").getId());
        assertEquals("13900000012", text(open(LoginActivity.class), R.id.phone));
    }

    /** Each account form checks its fields in order with its own toasts. */
    @Test
    public void accountFormsValidateInOrder() {
        checkToasts(open(LoginActivity.class), R.id.login, "请输入手机号",
                R.id.phone, "1380000", "手机号码输入有误",
                R.id.phone, "13800000002", "请输入密码");
        checkToasts(open(RegisterActivity.class), R.id.register, "请输入手机号",
                R.id.phone, "23800000002", "手机号码输入有误",
                R.id.phone, "13900000001", "请输入验证码",
                R.id.code, "123456", "请输入密码",
                R.id.password, "abc", "请再次输入密码",
                R.id.passwordagin, "abd", "密码输入有误",
                R.id.passwordagin, "abc", "请输入推荐码");
        checkToasts(open(ForgetPasswordActivity.class), R.id.commit, "请输入手机号",
                R.id.phone, "138000000021", "手机号码输入有误",
                R.id.phone, "13800000002", "请输入验证码",
                R.id.code, "123456", "请输入密码",
                R.id.password, "abc", "请再次输入密码",
                R.id.passwordagin, "abd", "密码输入有误");
        checkToasts(open(ChangeTeamActivity.class), R.id.register, "请输入手机号",
                R.id.phone, "1380000000a", "手机号码输入有误",
                R.id.phone, "13800000002", "请输入验证码",
                R.id.code, "123456", "请输入邀请码");
        ModifyPhoneStep2Activity phone = open(ModifyPhoneStep2Activity.class);
        assertEquals("请输入手机号", toastOf(phone, R.id.get_code));
        checkToasts(phone, R.id.commit, "请输入手机号",
                R.id.phone, "12345678901", "手机号码输入有误",
                R.id.phone, "13900000012", "请输入验证码");
    }

    /** Only 11-digit numbers starting 13-19 are mobile numbers. */
    @Test
    public void isMobile() {
        assertTrue(Validator.isMobile("13800000002"));
        assertTrue(Validator.isMobile("19912345678"));
        assertFalse(Validator.isMobile("12800000002"));
        assertFalse(Validator.isMobile("1380000000"));
        assertFalse(Validator.isMobile("138000000021"));
        assertFalse(Validator.isMobile("1380000000a"));
    }

    /** Every job: an answer that is not JSON gives null; a good one keeps data as JSON text. */
    @Test
    public void resultBeanParsesAnswers() throws Exception {
        assertNull(new ResultBean().praseJSONObject("<html>502 Bad Gateway</html>"));
        ResultBean r = new ResultBean().praseJSONObject("{\"ret\":1,\"msg\":\"好\",\"data\":{\"appUser\":{\"id\":7}}}");
        assertEquals(1, r.getRet());
        assertEquals("好", r.getMsg());
        assertEquals(7, new JSONObject(r.getData()).getJSONObject("appUser").getInt("id"));
    }

    /** A server that cannot be reached gives "服务器连接失败" and no home screen. */
    @Test
    public void unreachableServerToasts() {
        server.stop();
        try {
            LoginActivity login = open(LoginActivity.class);
            assertEquals("服务器连接失败", submit(login, R.id.login, R.id.phone, "13800000002", R.id.password, "123456"));
            assertNull(started(login));
        } finally {
            startServer();
        }
    }

    /** The server refuses a wrong password, a code of another type, an unknown referral code and a taken phone. */
    @Test
    public void accountFormsShowRefusals() {
        LoginActivity login = open(LoginActivity.class);
        assertEquals("账号或密码错误", submit(login, R.id.login, R.id.phone, "13800000002", R.id.password, "654321"));
        assertNull(started(login));

        RegisterActivity register = open(RegisterActivity.class);
        String code = getCode(register, "13800000003", 1);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        assertEquals("验证码错误", submit(forget, R.id.commit, R.id.phone, "13800000003", R.id.code, code,
                R.id.password, "654321", R.id.passwordagin, "654321"));
        assertFalse(forget.isFinishing());

        assertEquals("推荐码不存在", submit(register, R.id.register, R.id.phone, "13900000003", R.id.code, "123456",
                R.id.password, "abc", R.id.passwordagin, "abc", R.id.pcode, "999999"));
        assertEquals("该手机号已注册", submit(register, R.id.register, R.id.phone, "13800000003", R.id.pcode, "080577"));
        assertFalse(register.isFinishing());
    }

    /** Changing team refuses an unknown code, my own code and a descendant's code. */
    @Test
    public void changeTeamRefusesBadCodes() {
        loginAs("13800000002");
        ChangeTeamActivity change = open(ChangeTeamActivity.class);
        type(change, R.id.phone, "13800000002");
        type(change, R.id.code, "123456");
        assertEquals("邀请码不存在", submit(change, R.id.register, R.id.pcode, "999999"));
        assertEquals("不能填写自己的邀请码", submit(change, R.id.register, R.id.pcode, "100002"));
        assertEquals("不能转入自己下级的团队", submit(change, R.id.register, R.id.pcode, "100004"));
        assertEquals("验证码错误", submit(change, R.id.register, R.id.pcode, "100003"));
        assertFalse(change.isFinishing());
        assertEquals("080577", serverUser("13800000002", "123456").getPcode());
    }
}

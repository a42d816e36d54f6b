/*
 * Drives the passenger app's account screens end to end under Robolectric, starting each job at
 * the splash screen and checking the result on Home's title and side menu. Each test goes start(),
 * then openLogin(), then field entry and clicks, then finishLogin(), which returns the login
 * screen's result to Home by hand and waits for the engine to report a logged-in user. Time moves
 * only through AppLauncher.run and the main looper, so every check after a click sits behind
 * waitFor, idle or a fixed run. Codes reach the app through the SmsInbox provider. restart()
 * clears the in-memory user so that persistence is what gets tested.
 */
package com.elnevan.android.taxi.passenger.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.UserDao;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.ui.activity.AppSplashActivity;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.ui.activity.UserLoginRegActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer generation's account jobs, each from the app's start (splash) through Home's title and side menu, against
 * the stand-in server. Accounts: 13800000001/123456 and 13800000002 from the server's data; fresh phones 137000004xx.
 * SMS codes reach the phone as a real one would: the server's SMS gateway stand-in writes what it texts to the phone's
 * inbox (stubserver.SmsGateway, page /sms/<phone>); the test, as the phone's radio, puts it in the SMS inbox (content://sms), where the
 * app's SmsContentResver picks it up, or, on screens that do not read the inbox, types it as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerAccountTest {

    /**
     * B gets no password here, so tests reach it only by SMS code or after resetting its password.
     */
    static final String A = "13800000001", A_PWD = "123456", B = "13800000002";

    Application app;
    /**
     * Recreated for every test in newProcess, so SMS rows from one test never reach the next.
     */
    SmsInbox inbox;

    /**
     * Runs in this order: a fresh app process, then the inbox registered under the "sms"
     * authority, then the services bound.
     */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppLauncher.newProcess();
        inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
        AppLauncher.bindServices();
    }

    /**
     * Clears the QQ account that some tests set before start(), so a later test does not begin
     * with a QQ identity available.
     */
    @After
    public void signOutOfQq() {
        UMShareAPI.setAccount(null);
    }

    // ---- the jobs

    @Test
    public void passwordLoginFromHomeTitleRemembersUserAndStartsTcpAndProfile() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        text(login, R.id.login_phone_no, A);
        text(login, R.id.login_pwd, A_PWD);
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        assertEquals(A, shown(home, R.id.indexmenu_user_name));
        // The title's right-hand entry opens login, so it must be hidden once someone is logged
        // in.
        assertFalse(home.findViewById(R.id.title_right_tv).isShown());
        // Polls until a heartbeat command is reported as sent, which happens only after the TCP
        // session is up.
        waitFor("the TCP client's session", () -> EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()));
        // Login alone does not fill the name; it arrives only with the profile refresh from the
        // server.
        waitFor("the profile refresh", () -> "测试乘客".equals(BaseApplication.getInstance().user.getName()));
        String workNo = BaseApplication.getInstance().user.getWorkNo();
        // The remembered user is keyed by work number, both in preferences and in the local user
        // table checked next.
        assertEquals(workNo, app.getSharedPreferences("share_data", 0).getString("user_id", ""));
        assertEquals(A, new UserDao(app).getUserByID(workNo).getPhone());
    }

    @Test
    public void smsCodeLoginFillsTheCodeFromTheInbox() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        login.findViewById(R.id.login_pwd_yzm).performClick();
        String phone = "13700000401";
        text(login, R.id.login_phone_no, phone);
        String code = requestCode(phone, login.findViewById(R.id.login_yzm_desc));
        // Nothing was typed into the code field, so a matching value shows that the app read the
        // code from the inbox itself.
        assertEquals(code, shown(login, R.id.login_yzm_input));
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        assertEquals(phone, shown(home, R.id.indexmenu_user_name));
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        login.findViewById(R.id.login_register_now).performClick();
        idle();
        assertEquals("注册", shown(login, R.id.title));
        String phone = "13700000402";
        text(login, R.id.register_phone_no, phone);
        String code = requestCode(phone, login.findViewById(R.id.register_getcode));
        assertEquals(code, shown(login, R.id.register_code_input));
        text(login, R.id.register_pwd, "reg402");
        login.findViewById(R.id.register_commit).performClick();
        finishLogin(home, login);
        assertEquals(phone, shown(home, R.id.indexmenu_user_name));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneWorks() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        login.findViewById(R.id.login_forget_pwd).performClick();
        idle();
        assertEquals("找回密码", shown(login, R.id.title));
        text(login, R.id.user_forgetpwd_phone, B);
        // This screen does not read the inbox, so the code returned by requestCode is typed in the
        // way a user would.
        text(login, R.id.user_forgetpwd_code, requestCode(B, login.findViewById(R.id.user_forgetpwd_getcode)));
        // The first commit only checks the code; the password field appears after the server
        // accepts it, and the second commit submits the new password.
        login.findViewById(R.id.user_forgetpwd_commit).performClick();
        waitFor("the new password field", () -> login.findViewById(R.id.user_forgetpwd_pwd).isShown());
        text(login, R.id.user_forgetpwd_pwd, "new402");
        login.findViewById(R.id.user_forgetpwd_commit).performClick();
        // The null check is needed because the login view may not be in the hierarchy while the
        // reset page is showing.
        waitFor("the login page again", () -> login.findViewById(R.id.login_comit) != null && login.findViewById(R.id.login_comit).isShown());
        assertEquals("恭喜您，密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", shown(login, R.id.title));
        text(login, R.id.login_phone_no, B);
        text(login, R.id.login_pwd, "new402");
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        assertEquals(B, shown(home, R.id.indexmenu_user_name));
    }

    @Test
    public void qqLoginBindsAPhoneOnceAndIsRemembered() throws Exception {
        // Set before start() so that the QQ button finds a signed-in account.
        UMShareAPI.setAccount("qq-403");
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        login.findViewById(R.id.login_qqlogin).performClick();
        waitFor("the bind-phone page", () -> login.findViewById(R.id.user_bindphone_phone) != null);
        assertEquals("绑定手机号", shown(login, R.id.title));
        String phone = "13700000403";
        text(login, R.id.user_bindphone_phone, phone);
        text(login, R.id.user_bindphone_code, requestCode(phone, login.findViewById(R.id.user_bindphone_getcode)));
        login.findViewById(R.id.user_bindphone_commit).performClick();
        finishLogin(home, login);
        assertEquals(phone, shown(home, R.id.indexmenu_user_name));
        // the next start logs the QQ user in again
        home = restart();
        assertEquals(phone, shown(home, R.id.indexmenu_user_name));
        // once bound, QQ login needs no binding
        logOut(home);
        UserLoginRegActivity again = openLogin(home);
        again.findViewById(R.id.login_qqlogin).performClick();
        // No bind page this time: the second QQ login goes straight to a closed login screen.
        finishLogin(home, again);
        assertEquals(phone, shown(home, R.id.indexmenu_user_name));
    }

    @Test
    public void logoutFromSideMenuAndAutomaticLoginOnNextStart() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        text(login, R.id.login_phone_no, A);
        text(login, R.id.login_pwd, A_PWD);
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        home = restart();
        assertEquals(A, shown(home, R.id.indexmenu_user_name));
        logOut(home);
        assertEquals("请先登录", shown(home, R.id.indexmenu_user_name));
        assertTrue(home.findViewById(R.id.title_right_tv).isShown());
        home = restart();
        // After an explicit logout, a new process must not log anyone in automatically.
        assertNull(BaseApplication.getInstance().user);
        assertEquals("请先登录", shown(home, R.id.indexmenu_user_name));
        // the second account, by SMS code from the side menu, is the one the next start remembers
        login = (UserLoginRegActivity) openFrom(home, R.id.indexmenu_loginorout_con);
        login.findViewById(R.id.login_pwd_yzm).performClick();
        text(login, R.id.login_phone_no, B);
        // The returned code is ignored because the login screen fills it from the inbox.
        requestCode(B, login.findViewById(R.id.login_yzm_desc));
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        home = restart();
        assertEquals(B, shown(home, R.id.indexmenu_user_name));
    }

    @Test
    public void profileChangeIsSeenOnTheNextProfileRefresh() throws Exception {
        HomeActivity home = start();
        UserLoginRegActivity login = openLogin(home);
        login.findViewById(R.id.login_pwd_yzm).performClick();
        String phone = "13700000404";
        text(login, R.id.login_phone_no, phone);
        requestCode(phone, login.findViewById(R.id.login_yzm_desc));
        login.findViewById(R.id.login_comit).performClick();
        finishLogin(home, login);
        // The join date comes only from the profile refresh, so this waits for that refresh before
        // opening the details screen.
        waitFor("the profile refresh", () -> BaseApplication.getInstance().user.getJoinDate() != null);
        Activity detail = openFrom(home, R.id.indexmenu_user);
        assertEquals(phone, shown(detail, R.id.user_details_phone));
        text(detail, R.id.user_details_name, "王五");
        text(detail, R.id.user_details_age, "41");
        text(detail, R.id.user_details_addrdetails, "深圳市福田区");
        detail.findViewById(R.id.user_details_sex).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick(); // the other sex
        detail.findViewById(R.id.user_details_commit).performClick();
        waitFor("the update", detail::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        home = restart();
        // restart() cleared the in-memory user, so the address can only come back through a fresh
        // profile refresh.
        waitFor("the next profile refresh", () -> "深圳市福田区".equals(BaseApplication.getInstance().user.getPostAddress()));
        detail = openFrom(home, R.id.indexmenu_user);
        assertEquals("王五", shown(detail, R.id.user_details_name));
        assertEquals("41", shown(detail, R.id.user_details_age));
        assertEquals("深圳市福田区", shown(detail, R.id.user_details_addrdetails));
        assertEquals("女", shown(detail, R.id.user_details_sex_desc));
    }

    // ---- the rules and error paths the jobs rest on

    @Test
    public void loginRefusalsShowTheServersMessage() throws Exception {
        UserLoginRegActivity login = openLogin(start());
        text(login, R.id.login_phone_no, A);
        text(login, R.id.login_pwd, "wrong1");
        login.findViewById(R.id.login_comit).performClick();
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.login_pwd_yzm).performClick();
        // requestCode has already let the app auto-fill the right code, so the wrong one is
        // written over it before submitting.
        text(login, R.id.login_yzm_input, wrong(requestCode(A, login.findViewById(R.id.login_yzm_desc))));
        login.findViewById(R.id.login_comit).performClick();
        waitFor("the refusal", () -> "输入的验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getInstance().user);
    }

    @Test
    public void registerRefusesATakenPhoneAndAWrongCode() throws Exception {
        UserLoginRegActivity login = openLogin(start());
        login.findViewById(R.id.login_register_now).performClick();
        idle();
        // Counts the SMS already sent to A, so the check further down proves a taken phone
        // triggers no new text.
        int sent = AppLauncher.sms(A).size();
        text(login, R.id.register_phone_no, A);
        login.findViewById(R.id.register_getcode).performClick();
        waitFor("the refusal", () -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, AppLauncher.sms(A).size());
        // The label is back at its initial text, so no countdown was started.
        assertEquals("获取验证码", shown(login, R.id.register_getcode));
        String phone = "13700000405";
        text(login, R.id.register_phone_no, phone);
        // The wrong code overwrites the value the app auto-filled.
        text(login, R.id.register_code_input, wrong(requestCode(phone, login.findViewById(R.id.register_getcode))));
        text(login, R.id.register_pwd, "reg405");
        login.findViewById(R.id.register_commit).performClick();
        waitFor("the refusal", () -> "注册异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getInstance().user);
    }

    @Test
    public void forgottenPasswordTakesTheRightCodeAfterAWrongOne() throws Exception {
        UserLoginRegActivity login = openLogin(start());
        login.findViewById(R.id.login_forget_pwd).performClick();
        idle();
        text(login, R.id.user_forgetpwd_phone, B);
        String code = requestCode(B, login.findViewById(R.id.user_forgetpwd_getcode));
        text(login, R.id.user_forgetpwd_code, wrong(code));
        login.findViewById(R.id.user_forgetpwd_commit).performClick();
        // This is a fixed wait and not waitFor, because the expected outcome is that nothing
        // appears and a wait for it would only time out.
        AppLauncher.run(2000); // the server's answer
        assertFalse(login.findViewById(R.id.user_forgetpwd_pwd).isShown());
        text(login, R.id.user_forgetpwd_code, code);
        login.findViewById(R.id.user_forgetpwd_commit).performClick();
        waitFor("the new password field", () -> login.findViewById(R.id.user_forgetpwd_pwd).isShown());
    }

    @Test
    public void authCodeCountdownHoldsBackASecondCodeForAMinute() throws Exception {
        UserLoginRegActivity login = openLogin(start());
        login.findViewById(R.id.login_register_now).performClick();
        idle();
        String phone = "13700000406";
        text(login, R.id.register_phone_no, phone);
        requestCode(phone, login.findViewById(R.id.register_getcode));
        int sent = AppLauncher.sms(phone).size();
        // Takes the seconds left from the countdown label. For example, a label reading 58 gives
        // 58, and after 20 more seconds the label must read 38.
        int left = Integer.parseInt(shown(login, R.id.register_getcode).replace("秒后重新获取", ""));
        // Advances the main looper's clock by 20 seconds, which is what ticks the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals((left - 20) + "秒后重新获取", shown(login, R.id.register_getcode));
        // A tap during the countdown must not reach the server; the unchanged SMS count checks
        // this.
        login.findViewById(R.id.register_getcode).performClick();
        AppLauncher.run(2000); // the server's answers
        assertEquals(sent, AppLauncher.sms(phone).size());
        // Sixty more seconds is past whatever the countdown had left, so the label must reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", shown(login, R.id.register_getcode));
        // requestCode fails with a timeout unless a new SMS arrives, so this proves a code can be
        // requested again.
        requestCode(phone, login.findViewById(R.id.register_getcode));
    }

    @Test
    public void anEmptyPhoneIsRefusedOnScreen() throws Exception {
        // Gives the QQ button an account so that the bind page can be reached further down with an
        // empty phone.
        UMShareAPI.setAccount("qq-407");
        UserLoginRegActivity login = openLogin(start());
        login.findViewById(R.id.login_comit).performClick();
        assertEquals("手机号格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_pwd_yzm).performClick();
        // Clears the toast so the next assertion can only pass on a toast shown by the code link.
        ShadowToast.reset();
        login.findViewById(R.id.login_yzm_desc).performClick();
        idle();
        assertEquals("手机号格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // The link stays enabled because a refused phone must not start the countdown.
        assertTrue(login.findViewById(R.id.login_yzm_desc).isEnabled());
        login.findViewById(R.id.login_register_now).performClick();
        idle();
        login.findViewById(R.id.register_getcode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        login.findViewById(R.id.register_commit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The title's left button leads back to the login page, where the QQ button is.
        login.findViewById(R.id.title_left).performClick();
        idle();
        login.findViewById(R.id.login_qqlogin).performClick();
        waitFor("the bind-phone page", () -> login.findViewById(R.id.user_bindphone_phone) != null);
        login.findViewById(R.id.user_bindphone_getcode).performClick();
        login.findViewById(R.id.user_bindphone_commit).performClick();
        assertEquals("请填写完整的手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    // ---- helpers

    /** A code of the same length that is not the one given. */
    static String wrong(String code) {
        // Flips only the first digit, so the length stays the same and the server must judge the
        // code by value. For example, "482913" becomes "082913" and "012345" becomes "112345". An
        // empty code throws.
        return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
    }

    /** The app's start: the splash (the first start shows the guide, whose last page leads home). */
    HomeActivity start() throws Exception {
        // setup() takes the splash through create, start and resume; the splash then queues its
        // next activity, which nextStarted() collects.
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent next = nextStarted();
        // Anything other than Home is taken to be the guide, which appears only before the first
        // start has completed.
        if (!next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
            Activity guide = open(next);
            ((ViewPager) guide.findViewById(R.id.guide_vp_show)).setCurrentItem(3, false);
            idle();
            guide.findViewById(R.id.guide_last_bt_start).performClick();
            next = nextStarted();
        }
        HomeActivity home = (HomeActivity) open(next);
        idle();
        return home;
    }

    /** The next start of the app in a new process: what the old one held in memory is gone. */
    HomeActivity restart() throws Exception {
        // Without this, the previous login would stay in memory and the checks after a restart
        // would pass without reading stored data.
        BaseApplication.getInstance().user = null;
        AppLauncher.newProcess();
        return start();
    }

    UserLoginRegActivity openLogin(HomeActivity home) throws Exception {
        return (UserLoginRegActivity) openFrom(home, R.id.title_right_tv);
    }

    /**
     * Opens whatever activity the click starts; the caller casts it to the type it expects.
     */
    Activity openFrom(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return open(nextStarted());
    }

    /** Waits for the login screen to close with RESULT_OK and hands its result to Home, as Android would. */
    void finishLogin(HomeActivity home, UserLoginRegActivity login) throws Exception {
        // The login screen must finish by itself; its result code is checked before anything is
        // handed on.
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not route results between separately built activities, so Home's
        // onActivityResult is fed the login result here.
        shadowOf(home).receiveResult(new Intent(home, UserLoginRegActivity.class), Activity.RESULT_OK, null);
        // The idle that follows lets Home redraw its title and menu for the new user.
        waitFor("the logged-in user", () -> EngineUtils.getInstance().isUserLogin());
        idle();
    }

    void logOut(HomeActivity home) throws Exception {
        home.findViewById(R.id.indexmenu_loginorout_con).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Checks the confirmation text before pressing OK, so a different dialog cannot be
        // accepted by mistake.
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dlg_custome_content)).getText().toString());
        confirm.findViewById(R.id.dlg_custome_ok).performClick();
        idle();
    }

    /**
     * Taps the screen's get-code link, waits for the server's SMS to reach the phone and puts it into the SMS inbox
     * (where the app may read it); returns the code as the user reads it.
     */
    String requestCode(String phone, android.view.View getCode) throws Exception {
        // The count from before the tap picks out the new message, even when earlier codes were
        // sent to the same phone.
        int before = AppLauncher.sms(phone).size();
        getCode.performClick();
        waitFor("an SMS to " + phone, () -> AppLauncher.sms(phone).size() > before);
        String body = AppLauncher.sms(phone).get(before);
        inbox.deliver("10690000950", body);
        AppLauncher.run(1000); // SmsContentResver reads the inbox 500 ms after the change
        // Keeps only the digits of the body. For example, a body reading "code 482913" yields
        // "482913".
        return body.replaceAll("[^0-9]", "");
    }

    static Activity open(Intent intent) throws Exception {
        // Fails with a ClassCastException if the intent names a class that is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    Intent nextStarted() throws Exception {
        // The one-element array carries the result out of the lambda. getNextStartedActivity also
        // removes the intent it returns, so each intent is handed out only once.
        final Intent[] r = new Intent[1];
        waitFor("a started activity", () -> (r[0] = shadowOf(app).getNextStartedActivity()) != null);
        return r[0];
    }

    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() throws Exception {
        AppLauncher.run(300);
    }

    /**
     * Checks the condition before each run, so a condition that is already true returns without
     * advancing time. Otherwise it allows 200 runs of 100 each, 20000 in total, before failing
     * with the name of what it was waiting for.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (long t = 0; t < 20000; t += 100) {
            if (c.call()) return;
            AppLauncher.run(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The phone's SMS store (the telephony provider behind content://sms): the radio adds what arrives. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Each row holds an id, address, body, read flag and date, in the column order that query
         * uses.
         */
        final List<Object[]> rows = new ArrayList<>();

        void deliver(String from, String body) {
            ContentValues v = new ContentValues();
            v.put("address", from);
            v.put("body", body);
            // The date is the real clock time, not the looper's simulated time.
            v.put("date", System.currentTimeMillis());
            getContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and sort order; it always returns every row with
            // these five columns.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "body", "read", "date"});
            for (int i = rows.size() - 1; i >= 0; i--) c.addRow(rows.get(i)); // newest first
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Ids start at 1 and follow insertion order, and every new row is marked unread with a
            // read flag of 0.
            rows.add(new Object[] {rows.size() + 1, v.getAsString("address"), v.getAsString("body"), 0, v.getAsLong("date")});
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size()));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Drives the older account screens through Robolectric against the server. Tests build screens,
 * type into fields and click, while AppLauncher.run advances the app between steps; they then
 * assert on toasts, started activities and the passenger MyApp holds. The static helpers carry the
 * shared flow. next consumes the application's queue of started activities, so each screen must be
 * fetched in the order it was started. until polls a condition for up to 60 seconds, and the
 * @After hook clears the third-party account that the QQ test sets.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's account jobs, from the screens the app opens them from, against the stand-in server.
 * Each test uses phone numbers of its own (139 0909 xxxx), as the server's accounts outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountTest {

    /**
     * The cast makes MyApp's login and passenger methods available; it throws ClassCastException
     * if the test application is of another class.
     */
    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Builds the screen the app started last, as Android would show it next. */
    static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so one start can be
        // taken only once. If nothing was started, the intent is null and the next line fails with
        // a NullPointerException rather than an assertion.
        Intent i = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // The screen is built with the very intent that started it, so the caller's extras reach
        // onCreate; setup runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /**
     * setText sends no key events, but any TextWatcher the screen attached still sees the change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Any TextView subclass works, so this reads labels and edit fields such as nameEdit alike.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) throws Exception {
        // performClick runs the listener at once; the 300 ms that follow let work the click posted
        // run before the next step, while slower answers still need until.
        a.findViewById(id).performClick();
        AppLauncher.run(300);
    }

    /** Lets the app and the server work until the condition holds (at most 60 s: the stand-in driver's steps take a second each by default). */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 100 ms run, so one already true costs no running;
        // the 60000 ms limit is wall-clock time, not the looper's clock.
        for (long end = System.currentTimeMillis() + 60000; !condition.call() && System.currentTimeMillis() < end; ) AppLauncher.run(100);
        // Checking again after the loop turns a timeout into an assertion failure, while a
        // condition that became true during the last run still passes.
        assertTrue(condition.call());
    }

    static void untilToast(String text) throws Exception {
        // Only the latest toast counts, and it is compared trimmed. It is not cleared between
        // waits, so a second wait for the same text passes at once.
        until(() -> ShadowToast.getTextOfLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast().trim()));
    }

    /** The code the platform last texted to the phone, as its inbox shows it (the stand-in server's /sms/ page). */
    static String smsCode(String phone) throws Exception {
        // The last entry of the inbox is taken as the code last sent, so after a resend the fresh
        // code is read; an empty inbox throws IndexOutOfBoundsException.
        List<String> messages = AppLauncher.sms(phone);
        // The first run of six digits is the code: in a message reading "code 123456" it is
        // 123456, and in a run of eight digits it is the first six.
        Matcher m = Pattern.compile("\\d{6}").matcher(messages.get(messages.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    /** The older home screen, not signed in; its side menu opens the account screens. */
    static HomeActivity home() throws Exception {
        AppLauncher.bindServices();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppLauncher.run(500);
        // After 500 ms of running, whatever the home started on its own is discarded, so a test's
        // first next() sees only the screen its click opened.
        shadowOf((Application) app()).clearNextStartedActivities();
        return home;
    }

    /** Signs in by SMS code on the login screen (the server opens an account for a new phone). */
    public static void signIn(String phone) throws Exception {
        // Built directly rather than through next(), so callers need no home screen first.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        codeLogin(login, phone);
    }

    static void codeLogin(ActivityLogin login, String phone) throws Exception {
        // The code-login mode is chosen before anything is typed; the code is then submitted with
        // verficaionLoginBtn, a different id.
        click(login, R.id.verificationLoginBtn);
        type(login, R.id.phoneNumEdit, phone);
        click(login, R.id.verificationBtn);
        // The confirmation toast means the server has sent the code, so smsCode can read it next.
        untilToast("验证码已发送");
        type(login, R.id.verificationEdit, smsCode(phone));
        click(login, R.id.verficaionLoginBtn);
        until(() -> login.isFinishing());
        // The finished screen alone does not prove the sign-in; the phone number checks that MyApp
        // now holds this passenger.
        assertEquals(phone, app().getCurPassenger().getPhoneNum());
    }

    @After
    public void noThirdPartyAccount() {
        // UMShareAPI.setAccount is a static setting; clearing it after each test keeps one test's
        // QQ account from answering another test's QQ login.
        UMShareAPI.setAccount(null);
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        HomeActivity home = home();
        // While signed out, accountLayout opens the login screen; once signed in, as the end of
        // this test checks, it opens the wallet.
        click(home, R.id.accountLayout);
        ActivityLogin login = next(ActivityLogin.class);
        // 13800000001 is an account the server already has, whose password, used below, is 123456;
        // 654321 is wrong.
        type(login, R.id.phoneNumEdit, "13800000001");
        type(login, R.id.passwordEdit, "654321");
        click(login, R.id.loginBtn);
        untilToast("密码输入错误");
        assertFalse(app().isLogin());
        // A refused login leaves MyApp signed out and the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.passwordEdit, "123456");
        click(login, R.id.loginBtn);
        until(() -> login.isFinishing());
        assertTrue(app().isLogin());
        // The name arrives after the login screen finishes, from a separate fetch, so it is waited
        // for rather than asserted.
        until(() -> "测试乘客".equals(app().getCurPassenger().getName()));   // the client detail the login fetched
        click(home, R.id.accountLayout);
        assertEquals(MyAcountWalletActivity.class.getName(), shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesATakenPhoneThenSignsTheNewAccountIn() throws Exception {
        HomeActivity home = home();
        click(home, R.id.accountLayout);
        ActivityLogin login = next(ActivityLogin.class);
        click(login, R.id.registText);
        // The request that startActivityForResult made is read here, so that returnTo can later
        // hand the register screen's result back to login.
        ShadowActivity.IntentForResult request = OlderWalletTest.requested(login);
        ActivityRegister reg = next(ActivityRegister.class);
        // A phone already registered is refused as soon as a code is asked for, so no code is
        // sent.
        type(reg, R.id.phoneNumEdit, "13800000001");
        click(reg, R.id.verificationBtn);
        untilToast("手机号已被注册");

        type(reg, R.id.phoneNumEdit, "13909090001");
        click(reg, R.id.verificationBtn);
        untilToast("验证码已发送");
        type(reg, R.id.verificationEdit, smsCode("13909090001"));
        type(reg, R.id.passwordEdit, "abc_123");
        click(reg, R.id.registBtn);
        until(() -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // ActivityLogin receives RESULT_OK only when returnTo delivers it, and then finishes too.
        OlderWalletTest.returnTo(login, request, reg);
        assertTrue(login.isFinishing());
        assertEquals("13909090001", app().getCurPassenger().getPhoneNum());

        // the new password signs in
        app().logout();
        // A new login screen is needed, because the first one has finished.
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(again, R.id.phoneNumEdit, "13909090001");
        type(again, R.id.passwordEdit, "abc_123");
        click(again, R.id.loginBtn);
        until(() -> again.isFinishing());
        assertTrue(app().isLogin());
    }

    @Test
    public void smsCodeLoginOnBothCodeScreens() throws Exception {
        HomeActivity home = home();
        click(home, R.id.accountLayout);
        ActivityLogin login = next(ActivityLogin.class);
        click(login, R.id.verificationLoginBtn);
        type(login, R.id.phoneNumEdit, "13909090002");
        click(login, R.id.verificationBtn);
        untilToast("验证码已发送");
        // This yields a code certain to differ from the one sent: 000000, or 111111 if the sent
        // code happens to be 000000.
        type(login, R.id.verificationEdit, "000000".equals(smsCode("13909090002")) ? "111111" : "000000");
        click(login, R.id.verficaionLoginBtn);
        untilToast("输入的验证码错误");
        assertFalse(app().isLogin());
        // After a wrong try, the code that was sent is still accepted.
        type(login, R.id.verificationEdit, smsCode("13909090002"));
        click(login, R.id.verficaionLoginBtn);
        until(() -> login.isFinishing());
        assertEquals("13909090002", app().getCurPassenger().getPhoneNum());

        // the first commit's other code screen: signs in and goes back home
        app().logout();
        // This screen submits with loginBtn and, unlike ActivityLogin, starts HomeActivity after
        // signing in.
        VerficationLoginActivity code = Robolectric.buildActivity(VerficationLoginActivity.class).setup().get();
        type(code, R.id.phoneNumEdit, "13909090002");
        click(code, R.id.verificationBtn);
        untilToast("验证码已发送");
        type(code, R.id.verificationEdit, smsCode("13909090002"));
        click(code, R.id.loginBtn);
        until(() -> code.isFinishing());
        assertEquals("13909090002", app().getCurPassenger().getPhoneNum());
        assertEquals(HomeActivity.class.getName(), shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        // Signing in once creates the account; logging out then lets the reset start from the
        // login screen.
        signIn("13909090003");
        app().logout();
        HomeActivity home = home();
        click(home, R.id.accountLayout);
        ActivityLogin login = next(ActivityLogin.class);
        click(login, R.id.forgetPasswordText);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        type(forget, R.id.phoneNumEdit, "13909090003");
        click(forget, R.id.verificationBtn);
        untilToast("验证码已发送");
        type(forget, R.id.verificationEdit, smsCode("13909090003"));
        click(forget, R.id.nextBtn);
        // The next screen opens only after the server accepts the code; peek watches the queue
        // without taking the intent, which next() takes afterwards.
        until(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        ForgetPasswordNextActivity reset = next(ForgetPasswordNextActivity.class);
        type(reset, R.id.passwordEdit, "new_pass9");
        click(reset, R.id.submitBtn);
        untilToast("密码修改成功！");

        // The first login screen is still open beneath the reset screens and is used again for the
        // new password.
        type(login, R.id.phoneNumEdit, "13909090003");
        type(login, R.id.passwordEdit, "new_pass9");
        click(login, R.id.loginBtn);
        until(() -> login.isFinishing());
        assertEquals("13909090003", app().getCurPassenger().getPhoneNum());
    }

    @Test
    public void qqLoginBindsAPhoneOnceThenSignsInDirectly() throws Exception {
        // QQ login will yield this account; the server keeps the phone bound to it, which the
        // second login below relies on.
        UMShareAPI.setAccount("qq-0909-1");
        HomeActivity home = home();
        click(home, R.id.accountLayout);
        ActivityLogin login = next(ActivityLogin.class);
        click(login, R.id.qqLayout);
        // The login screen finishes and BindPhoneActivity opens, because this QQ account has no
        // phone yet.
        until(() -> login.isFinishing());
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, R.id.phoneNumEdit, "13909090004");
        click(bind, R.id.verificationBtn);
        untilToast("验证码已发送");
        type(bind, R.id.verificationEdit, smsCode("13909090004"));
        click(bind, R.id.nextBtn);
        until(() -> bind.isFinishing());
        assertEquals("13909090004", app().getCurPassenger().getPhoneNum());

        app().logout();
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(again, R.id.qqLayout);
        until(() -> again.isFinishing());
        assertEquals("13909090004", app().getCurPassenger().getPhoneNum());
        assertNull(shadowOf((Application) app()).getNextStartedActivity());   // no second binding
    }

    @Test
    public void profileChangesAreSavedAndAccountLogsOut() throws Exception {
        signIn("13909090005");
        HomeActivity home = home();
        // While signed in, profileLayout on the home opens the profile screen.
        click(home, R.id.profileLayout);
        MyProfileActivity profile = next(MyProfileActivity.class);
        assertEquals("13909090005", text(profile, R.id.phoneNumText));
        type(profile, R.id.nameEdit, "周先生");
        // 13 lies below the accepted 14 to 70, so the save is refused; 35 then passes.
        type(profile, R.id.ageEdit, "13");
        click(profile, R.id.submitBtn);
        untilToast("年龄必须是14~70的正整数");
        type(profile, R.id.ageEdit, "35");
        click(profile, R.id.submitBtn);
        untilToast("修改成功");
        until(() -> "周先生".equals(app().getCurPassenger().getName()));

        // The account screen shows the same phone, reaches the same profile screen, and logs out;
        // logging out starts the login screen.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("13909090005", text(account, R.id.phoneNumText));
        click(account, R.id.profileLayout);
        assertEquals("周先生", text(next(MyProfileActivity.class), R.id.nameEdit));
        click(account, R.id.logoutLayout);
        assertFalse(app().isLogin());
        next(ActivityLogin.class);
    }

    /** Types a place name and picks the first suggestion of the search stand-in. */
    static void pickPlace(Activity a, String keyword) throws Exception {
        type(a, R.id.keywordEdit, keyword);
        ListView places = (ListView) a.findViewById(R.id.listView);
        // The wait lasts until the first suggestion's text contains the keyword, so rows from an
        // earlier or partial search are not picked.
        until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0
                && OlderWalletTest.shownIn(places.getAdapter().getView(0, null, places)).contains(keyword));
        // performItemClick with the first row's view, position 0 and id 0 calls the list's item
        // click listener as a tap would.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        AppLauncher.run(300);
    }

    @Test
    public void savedAddressesRefuseTheSamePlaceTwiceAndThePickupPointIsChosenByHand() throws Exception {
        signIn("13909090006");
        HomeActivity home = home();
        click(home, R.id.addressLayout);
        MyAddressActivity addresses = next(MyAddressActivity.class);
        click(addresses, R.id.homeLayout);
        // homeLayout opens the edit screen for a result; the request is read so the saved place
        // can be delivered back to the address screen.
        ShadowActivity.IntentForResult request = OlderWalletTest.requested(addresses);
        EditAddressActivity edit = next(EditAddressActivity.class);
        assertEquals("家", text(edit, R.id.addressTypeText));
        pickPlace(edit, "会展中心");
        until(() -> edit.isFinishing());
        OlderWalletTest.returnTo(addresses, request, edit);
        // homeText shows the saved place only after the result has been handled.
        String saved = text(addresses, R.id.homeText);
        assertTrue(saved, saved.contains("会展中心"));

        click(addresses, R.id.homeLayout);
        EditAddressActivity again = next(EditAddressActivity.class);
        pickPlace(again, "会展中心");
        // Picking the same place again for the home slot is refused, and the edit screen stays
        // open.
        untilToast("已保存过，请勿重复操作！");
        assertFalse(again.isFinishing());

        click(home, R.id.locationLayout);   // locate again first
        // the bubble over the own position on the home map opens the choice of the pickup point
        ViewGroup map = (ViewGroup) home.findViewById(R.id.bmapsView);
        // The map view's last child is taken as the bubble, so this relies on the bubble being the
        // last view added to the map.
        View bubble = map.getChildAt(map.getChildCount() - 1);
        bubble.performClick();
        ShadowActivity.IntentForResult pickupRequest = OlderWalletTest.requested(home);
        MyOptionLocationActivity pickup = next(MyOptionLocationActivity.class);
        pickPlace(pickup, "深圳北站");
        until(() -> pickup.isFinishing());
        OlderWalletTest.returnTo(home, pickupRequest, pickup);
        assertTrue(app().getCurAddressInfo().getName().contains("深圳北站"));
        // idleFor moves the main looper's clock on by 31 s; the chosen name must survive the
        // location updates that come in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));   // the next fix keeps the chosen point
        assertTrue(app().getCurAddressInfo().getName().contains("深圳北站"));
    }

    @Test
    public void settingsOfflineMapsAndAbout() throws Exception {
        HomeActivity home = home();
        signIn("13909090007");
        click(home, R.id.setLayout);
        MySettingActivity settings = next(MySettingActivity.class);
        ToggleButton sound = (ToggleButton) settings.findViewById(R.id.slideSwitch);
        boolean on = app().getSoundOnOff();
        sound.performClick();
        // The click flips MyApp's stored sound setting. Comparing with the value read first lets
        // the test pass whatever state earlier tests left.
        assertEquals(!on, app().getSoundOnOff());

        click(settings, R.id.downloadLayout);
        DownloadCityActivity maps = next(DownloadCityActivity.class);
        ListView hot = (ListView) maps.findViewById(R.id.hotcitylist);
        assertTrue(hot.getAdapter().getCount() > 0);
        // getView builds a fresh row from the adapter's data, not the row on screen; its
        // statusLayout starts the download.
        View city = hot.getAdapter().getView(0, null, hot);
        String name = ((TextView) city.findViewById(R.id.cityNameText)).getText().toString();
        city.findViewById(R.id.statusLayout).performClick();   // download
        until(() -> {
            // The row is rebuilt on every check, so the condition reads the adapter's current
            // progress text.
            View row = hot.getAdapter().getView(0, null, hot);
            return ((TextView) row.findViewById(R.id.ratioText)).getText().toString().startsWith("正在下载");
        });
        click(maps, R.id.downloadedBtn);
        ListView done = (ListView) maps.findViewById(R.id.downloadedList);
        until(() -> done.getAdapter() != null && done.getAdapter().getCount() > 0);   // 100%
        // The long-press listener is called directly with the first downloaded row; it opens the
        // menu screen for a result.
        done.getOnItemLongClickListener().onItemLongClick(done, done.getAdapter().getView(0, null, done), 0, 0);
        ShadowActivity.IntentForResult menuRequest = OlderWalletTest.requested(maps);
        SelectMenuDialogActivity menu = next(SelectMenuDialogActivity.class);
        click(menu, R.id.btn_menu_view);
        OlderWalletTest.returnTo(maps, menuRequest, menu);
        // Once the menu's view choice is returned, the maps screen opens BaseMapDemo for the
        // offline map.
        BaseMapDemo view = next(BaseMapDemo.class);
        assertEquals("离线地图", text(view, R.id.title));

        click(home, R.id.aboutLayout);
        ActivityAbout about = next(ActivityAbout.class);
        click(about, R.id.checkNewLayout);
        untilToast("已经是最新版本。");   // the server announces the version the app has
        click(about, R.id.versionInfoLayout);
        CurVersionInfoActivity notes = next(CurVersionInfoActivity.class);
        // The web screens are checked only by the URL their WebView last loaded.
        assertTrue(shadowOf((WebView) notes.findViewById(R.id.web)).getLastLoadedUrl().contains("version_info"));
        ActivitySystemNews news = Robolectric.buildActivity(ActivitySystemNews.class).setup().get();
        assertTrue(shadowOf((WebView) news.findViewById(R.id.web)).getLastLoadedUrl().contains("system_news"));
    }

    @Test
    public void newVersionIsDownloadedForInstall() throws Exception {
        HomeActivity home = home();
        click(home, R.id.aboutLayout);
        ActivityAbout about = next(ActivityAbout.class);
        click(about, R.id.checkNewLayout);
        untilToast("已经是最新版本。");
        // the same screen for a version the server announced (the one it has), as ActivityAbout opens it
        Intent i = new Intent(app(), NewVersionActivity.class).putExtra("version", app().getVersion());
        NewVersionActivity update = Robolectric.buildActivity(NewVersionActivity.class, i).setup().get();
        // The version text shows the number of the Version passed in the intent.
        assertEquals(app().getVersion().getVersionNo(), text(update, R.id.versionText));
        click(update, R.id.updateLayout);
        // The download runs until something is started; peek leaves that intent for the next line
        // to take.
        until(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent install = shadowOf((Application) app()).getNextStartedActivity();   // the downloaded package goes to the installer
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", text(update, R.id.percentText));
        // The installer intent's data points at the downloaded file, which must not be empty.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void testScreensOfTheFirstCommit() throws Exception {
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup time = (ViewGroup) picker.findViewById(R.id.time_picker);
        // changeValueByOne is a private NumberPicker method reached by reflection; true steps the
        // value up and fires the value-change listener, whose toast is checked below.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(time.getChildAt(1), "changeValueByOne",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));   // the hour wheel turned one step
        AppLauncher.run(300);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已选时间："));

        ActivitySuggestionTest suggestion = Robolectric.buildActivity(ActivitySuggestionTest.class).setup().get();
        type(suggestion, R.id.et_keyword, "会展");
        // Typing the keyword alone makes the result list visible.
        assertEquals(View.VISIBLE, suggestion.findViewById(R.id.lv_result).getVisibility());

        Activity01 stub = Robolectric.buildActivity(Activity01.class).setup().get();
        // On this screen rightBtn shows a toast and starts the login screen.
        click(stub, R.id.rightBtn);
        untilToast("点击登录");
        next(ActivityLogin.class);
    }

    /** Types into a form, presses its button and expects the screen's refusal, before anything is sent. */
    static void refused(Activity a, int button, String toast) throws Exception {
        // The toast record is reset first, so an older toast with the same text cannot pass; a
        // click that shows no toast fails with a NullPointerException on trim. The check follows
        // the click's 300 ms without until.
        ShadowToast.reset();
        click(a, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast().trim());
        assertFalse(a.isFinishing());
    }

    @Test
    public void formsRefuseMalformedPhonesPasswordsAndAges() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.passwordEdit, "abc_123");
        type(login, R.id.phoneNumEdit, "1380000000");           // 10 digits
        refused(login, R.id.loginBtn, "请输入正确格式的手机号");
        type(login, R.id.phoneNumEdit, "23800000001");          // not a mobile number
        refused(login, R.id.loginBtn, "请输入正确格式的手机号");
        type(login, R.id.phoneNumEdit, "13800000001");
        type(login, R.id.passwordEdit, "abc12");                // 5 characters
        refused(login, R.id.loginBtn, "密码必须是6~20位字符");
        type(login, R.id.passwordEdit, "abc-123");              // not a word character
        refused(login, R.id.loginBtn, "密码必须是6~20位字符");
        type(login, R.id.passwordEdit, "abcdefghij0123456789x"); // 21 characters
        refused(login, R.id.loginBtn, "密码必须是6~20位字符");
        // In code mode with no code typed, the code check refuses before anything else.
        click(login, R.id.verificationLoginBtn);
        refused(login, R.id.verficaionLoginBtn, "请输入您的验证码");

        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        type(reg, R.id.phoneNumEdit, "13909090008");
        // Code and password are both empty here, yet the code message appears, so the register
        // screen checks the code first.
        refused(reg, R.id.registBtn, "请输入您的验证码");
        type(reg, R.id.verificationEdit, "123456");
        // The space is not a word character, so "pass word" fails even though its length, 9, is in
        // range.
        type(reg, R.id.passwordEdit, "pass word");
        refused(reg, R.id.registBtn, "密码必须是6~20位字符");

        signIn("13909090008");
        MyProfileActivity unchanged = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        click(unchanged, R.id.submitBtn);
        untilToast("未做任何修改");
        // An unchanged profile finishes the screen after the toast, so a second screen is built
        // below.
        assertTrue(unchanged.isFinishing());   // nothing to send
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        type(profile, R.id.ageEdit, "71");
        refused(profile, R.id.submitBtn, "年龄必须是14~70的正整数");
        // "3a" is not a whole number and is refused like an age out of range.
        type(profile, R.id.ageEdit, "3a");
        refused(profile, R.id.submitBtn, "年龄必须是14~70的正整数");
        // 70, the top of the range, passes the age check, so the address check is reached.
        type(profile, R.id.ageEdit, "70");
        // new char[51] holds 51 NUL characters, and replacing each gives a 51-character address,
        // one over the limit of 50.
        type(profile, R.id.addressEdit, new String(new char[51]).replace('\0', '路'));
        refused(profile, R.id.submitBtn, "详细地址长度不能大于50字符");
    }
}

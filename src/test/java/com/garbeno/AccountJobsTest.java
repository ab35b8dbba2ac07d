/*
 * Runs the app's account flows through its real screens under Robolectric: logging in, registering
 * by phone code or e-mail, resetting and changing a password, logging out, and the personal
 * centre. The screen and preference helpers come from the static import of Account. Accounts live
 * in CloudServer, either seeded with addUser or created by the registration screens. Each test
 * checks both what the screen shows and what CloudServer or the stored user preferences hold.
 * setUp calls Run.standIns, and tearDown calls Account.close after each test.
 */
package com.garbeno;

import static com.garbeno.Account.*;
import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.fragment.EmailRegisterFragment;
import com.garbeno.fragment.PhoenForgetFragment;
import com.garbeno.fragment.PhoenRegisterFragment;
import com.garbeno.util.TrafficInfoProvider;
import com.p2p.core.network.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/** The account jobs, each through the real screens from LoginActivity. */
@RunWith(AppRunner.class)
public class AccountJobsTest {
    @After
    public void tearDown() {
        Account.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
    }

    @Test
    public void logInOpensMainWithItsTabs() throws Exception {
        CloudServer.addUser("13800000001", "secret1", "Ann");
        // logIn returns the MainActivity that a successful login opens; each tab label must appear
        // as a TextView line in the rendered screen.
        MainActivity main = logIn("13800000001", "secret1");
        String screen = Run.screen(main);
        for (String tab : new String[] {"Devices", "Scenes", "Me", "Cameras", "Alerts"}) {
            assertTrue(screen, screen.contains("TextView: " + tab + "\n"));
        }
        // The wait comes first because the password may not be stored yet; the user name is then
        // read from the same preferences.
        Run.until(() -> "secret1".equals(userInfo().getString("PASSWORD", "")));
        assertEquals("13800000001", userInfo().getString("USER_NAME", ""));
        // A start logs each traffic counter once (the log stays with the first test's application).
        java.lang.reflect.Field log = TrafficInfoProvider.class.getDeclaredField("minsert");
        // The helper held in the private field minsert is reached by reflection so the test can
        // count rows of its traffic table.
        log.setAccessible(true);
        SQLiteDatabase traffic = ((SQLiteOpenHelper) log.get(TrafficInfoProvider.getInstance())).getReadableDatabase();
        String[] mobile = {TrafficInfoProvider.RX3G};
        // Counting RX3G rows before and after one datainsert call shows exactly one new row,
        // whatever earlier tests left in the table.
        long before = DatabaseUtils.queryNumEntries(traffic, "traffic", "name = ?", mobile);
        TrafficInfoProvider.getInstance().datainsert();
        assertEquals(before + 1, DatabaseUtils.queryNumEntries(traffic, "traffic", "name = ?", mobile));
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        RegisterActivity register = next(fromLogin(R.id.new_user_registration), RegisterActivity.class);
        View page = page(register, PhoenRegisterFragment.class);
        type(page, R.id.user_phoen_enroll, "13800000002");
        click(page, R.id.btn_getcode);
        // CloudServer issues the code in the background; the test waits for it and then types it
        // in as a user would.
        Run.until(() -> CloudServer.lastCode("13800000002") != null);
        type(page, R.id.user_code_enroll, CloudServer.lastCode("13800000002"));
        type(page, R.id.user_pwd_enroll, "secret2");
        type(page, R.id.user_pwdag_enroll, "secret2");
        click(page, R.id.btn_ok_enroll);
        Run.until(register::isFinishing);
        assertEquals("secret2", CloudServer.user("13800000002").password);
        assertEquals("13800000002", CloudServer.user("13800000002").phone);
        // Besides the login through the screens, a direct NetManager login with the phone number
        // followed by @hm.com must return error_code 0.
        assertEquals("0", NetManager.getInstance(register).login("13800000002@hm.com", "secret2").getString("error_code"));
        logIn("13800000002", "secret2");
    }

    @Test
    public void registerByEmail() throws Exception {
        RegisterActivity register = next(fromLogin(R.id.new_user_registration), RegisterActivity.class);
        // The test switches to the e-mail tab before looking up that tab's page.
        click(root(register), R.id.register_tab_email);
        View page = page(register, EmailRegisterFragment.class);
        type(page, R.id.user_maill_enroll, "bob@example.com");
        type(page, R.id.user_pwd_enroll, "secret3");
        type(page, R.id.user_pwdag_enroll, "secret3");
        click(page, R.id.btn_ok_enroll);
        Run.until(register::isFinishing);
        assertEquals("bob@example.com", CloudServer.user("bob@example.com").email);
        assertEquals("0", NetManager.getInstance(register).login("bob@example.com", "secret3").getString("error_code"));
        logIn("bob@example.com", "secret3");
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        CloudServer.addUser("13800000004", "old-pass", "Dan");
        ForgetPwd forget = next(fromLogin(R.id.forget_pwm_two), ForgetPwd.class);
        View page = page(forget, PhoenForgetFragment.class);
        type(page, R.id.user_phoen_enroll, "13800000004");
        click(page, R.id.btn_getcode);
        Run.until(() -> CloudServer.lastCode("13800000004") != null);
        type(page, R.id.user_code_enroll, CloudServer.lastCode("13800000004"));
        type(page, R.id.user_pwd_enroll, "new-pass");
        click(page, R.id.btn_ok_enroll);
        Run.until(forget::isFinishing);
        // The old password must now be rejected with the account-or-password error toast, and only
        // the new one logs in.
        submitLogin("13800000004", "old-pass");
        untilToast(R.string.Account_or_password_error);
        logIn("13800000004", "new-pass");
    }

    @Test
    public void changePassword() throws Exception {
        CloudServer.addUser("13800000005", "before5", "Eve");
        MainActivity main = personalCentre("13800000005", "before5");
        click(root(main), R.id.contextual_model);
        ChagePWMactivity change = next(main, ChagePWMactivity.class);
        type(root(change), R.id.old_pwm, "before5");
        type(root(change), R.id.new_pwm, "after55");
        type(root(change), R.id.age_new_pwm, "after55");
        click(root(change), R.id.btn_ok_chage);
        // Waits first on the server's stored password, then on the success toast.
        Run.until(() -> CloudServer.user("13800000005").password.equals("after55"));
        untilToast(R.string.modify_success);
    }

    @Test
    public void logOut() throws Exception {
        CloudServer.addUser("13800000006", "secret6", "Fay");
        MainActivity main = personalCentre("13800000006", "secret6");
        click(root(main), R.id.log_off);
        okButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The default x is returned only when no value is stored, so an empty result proves
        // PASSWORD was written as empty and not left missing.
        assertEquals("", userInfo().getString("PASSWORD", "x"));
        // The login screen keeps the user name and shows an empty password field.
        assertEquals("13800000006", ((TextView) login.findViewById(R.id.ET_ID_two)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.ET_PWD_two)).getText().toString());
    }

    @Test
    public void personalCentreShowsTheNicknameAndOpensUserAndAbout() throws Exception {
        CloudServer.addUser("g@example.com", "secret7", "Gina Seven");
        MainActivity main = personalCentre("g@example.com", "secret7");
        assertEquals("Gina Seven", ((TextView) main.findViewById(R.id.name)).getText().toString());
        click(root(main), R.id.user_management);
        UserManagement user = next(main, UserManagement.class);
        assertTrue(Run.screen(user), Run.screen(user).contains("Gina Seven"));
        assertTrue(Run.screen(user), Run.screen(user).contains("g@example.com"));
        click(root(main), R.id.version_updating);
        AboutActivity about = next(main, AboutActivity.class);
        // The about screen shows the version label followed by 1.0.
        assertTrue(Run.screen(about), Run.screen(about).contains(text(R.string.Current_version) + "1.0"));
    }

    /**
     * Depth-first search for the first Button whose text is the ok string. It returns null for a
     * subtree without one, so the parent goes on to its next child.
     */
    private static Button okButton(View root) {
        if (root instanceof Button && text(R.string.ok).equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = okButton(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}

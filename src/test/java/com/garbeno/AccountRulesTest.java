package com.garbeno;

import static com.garbeno.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.fragment.EmailForgetFragment;
import com.garbeno.fragment.PhoenForgetFragment;
import com.garbeno.fragment.PhoenRegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** The rules the account jobs rest on: the cloud's error codes, the e-mail / phone choice, the empty fields. */
@RunWith(AppRunner.class)
public class AccountRulesTest {
    @After
    public void tearDown() {
        // Runs after every test so the Account helpers used by one case are closed before the
        // next.
        Account.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
    }

    @Test
    public void loginShowsWrongPasswordAndUnknownUserAndStays() throws Exception {
        CloudServer.addUser("13800000011", "right11", "Ian");
        // A wrong password and an unknown user show the same toast, so the test checks both give
        // it and that neither login moves on.
        LoginActivity wrong = submitLogin("13800000011", "wrong11");
        untilToast(R.string.Account_or_password_error);
        LoginActivity unknown = submitLogin("13800000099", "right11");
        untilToast(R.string.Account_or_password_error);
        // getNextStartedActivity returns null, which shows the failed login started no activity.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing() || unknown.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        // The empty account is reported even though a password was given.
        LoginActivity login = submitLogin("", "pw");
        untilToast(R.string.Account_can_not_be_empty);
        login = submitLogin("13800000012", "");
        untilToast(R.string.Password_can_not_be_empty);
        assertNull(shadowOf(login).getNextStartedActivity());

        RegisterActivity register = next(fromLogin(R.id.new_user_registration), RegisterActivity.class);
        // Asking for a code with no phone number typed shows phone_ese.
        click(page(register, PhoenRegisterFragment.class), R.id.btn_getcode);
        untilToast(R.string.phone_ese);
        ForgetPwd forget = next(fromLogin(R.id.forget_pwm_two), ForgetPwd.class);
        click(page(forget, PhoenForgetFragment.class), R.id.btn_ok_enroll);
        untilToast(R.string.phone_ese);
        click(root(forget), R.id.register_tab_email);
        // The e-mail reset form with an empty address shows the same phone_ese toast as the phone
        // forms.
        click(page(forget, EmailForgetFragment.class), R.id.btn_ok_enroll);
        untilToast(R.string.phone_ese);
        assertNull(CloudServer.lastCode(""));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void registrationRefusesBadCodesShortOrDifferentPasswordsAndAUsedPhone() throws Exception {
        CloudServer.addUser("13800000013", "taken13", "Jo");
        RegisterActivity register = next(fromLogin(R.id.new_user_registration), RegisterActivity.class);
        View page = page(register, PhoenRegisterFragment.class);
        type(page, R.id.user_phoen_enroll, "13800000014");
        // The checks are met one at a time: length, then match, then code, then the used phone.
        // Each retry changes only the field that failed. "short" has five characters.
        type(page, R.id.user_pwd_enroll, "short");
        type(page, R.id.user_pwdag_enroll, "short");
        click(page, R.id.btn_ok_enroll);
        untilToast(R.string.simple_password_six);
        type(page, R.id.user_pwd_enroll, "secret14");
        type(page, R.id.user_pwdag_enroll, "secret15");
        click(page, R.id.btn_ok_enroll);
        untilToast(R.string.differentpassword);
        type(page, R.id.user_pwdag_enroll, "secret14");
        click(page, R.id.btn_ok_enroll);
        // With valid passwords but no code requested yet, the vfcode_timeout toast is expected.
        untilToast(R.string.vfcode_timeout);
        click(page, R.id.btn_getcode);
        // The code request is complete once the phone_verify_prompt toast naming the number
        // appears, so lastCode is read only after that.
        Run.until(() -> (text(R.string.phone_verify_prompt) + "13800000014").equals(ShadowToast.getTextOfLatestToast()));
        String code = CloudServer.lastCode("13800000014");
        // A wrong code is whichever of "000000" and "111111" differs from the real one. For
        // example, a real "000000" gives "111111".
        type(page, R.id.user_code_enroll, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.btn_ok_enroll);
        untilToast(R.string.vfcode_error);
        // The wrong code left no user for the new number.
        assertNull(CloudServer.user("13800000014"));
        // Only the phone changes, to the one already registered, which yields phone_used.
        // RegisterActivity then finishes and the existing user's password is left as it was.
        type(page, R.id.user_phoen_enroll, "13800000013");
        click(page, R.id.btn_ok_enroll);
        untilToast(R.string.phone_used);
        assertTrue(register.isFinishing());
        assertEquals("taken13", CloudServer.user("13800000013").password);
    }

    @Test
    public void resetTellsUnknownAccountsAndNonEmailsAndMailsAKnownOne() throws Exception {
        CloudServer.addUser("k@example.com", "secret16", "Kim");
        ForgetPwd forget = next(fromLogin(R.id.forget_pwm_two), ForgetPwd.class);
        View phone = page(forget, PhoenForgetFragment.class);
        type(phone, R.id.user_phoen_enroll, "13800000098");
        click(phone, R.id.btn_getcode);
        untilToast(R.string.username_error);
        click(root(forget), R.id.register_tab_email);
        View mail = page(forget, EmailForgetFragment.class);
        // An address without "@" is refused with email_format_error.
        type(mail, R.id.user_maill_enroll, "k.example.com");
        click(mail, R.id.btn_ok_enroll);
        untilToast(R.string.email_format_error);
        type(mail, R.id.user_maill_enroll, "k@example.com");
        click(mail, R.id.btn_ok_enroll);
        untilToast(R.string.forgeteuitlmail);
        assertNotNull(CloudServer.lastCode("k@example.com"));
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() throws Exception {
        CloudServer.addUser("13800000017", "secret17", "Lee");
        MainActivity main = personalCentre("13800000017", "secret17");
        click(root(main), R.id.contextual_model);
        ChagePWMactivity change = next(main, ChagePWMactivity.class);
        // The old password is still empty, so the empty-password toast is expected even though the
        // confirmation is empty too.
        type(root(change), R.id.new_pwm, "after17");
        click(root(change), R.id.btn_ok_chage);
        untilToast(R.string.Password_can_not_be_empty);
        type(root(change), R.id.old_pwm, "guess17");
        type(root(change), R.id.age_new_pwm, "after17");
        click(root(change), R.id.btn_ok_chage);
        // A wrong old password with matching new fields is refused with password_error, and the
        // cloud keeps the old password.
        untilToast(R.string.password_error);
        assertEquals("secret17", CloudServer.user("13800000017").password);
    }

    @Test
    public void anExpiredTokenMakesTheAgentLogInAgain() throws Exception {
        CloudServer.addUser("13800000018", "secret18", "Max");
        MainActivity main = personalCentre("13800000018", "secret18");
        // Every token is expired, and the nickname is changed so that a later successful reload
        // shows on screen.
        CloudServer.expireTokens();
        CloudServer.user("13800000018").nickname = "Max Renamed";
        click(root(main), R.id.user_management); // answered 4031003: the agent logs in again
        // The clicks repeat, each followed by a pause and a drain of the main looper, until the
        // header shows the new nickname. That proves a request made after the expiry got through.
        Run.until(() -> {
            click(root(main), R.id.user_management);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            return "Max Renamed".equals(((TextView) main.findViewById(R.id.name)).getText().toString());
        });
    }
}

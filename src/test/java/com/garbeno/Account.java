/*
 * Wraps account-screen steps for the account tests: each click idles the main looper so posted
 * fragment changes and dialogs have happened before the next step. next() follows the screen an
 * activity started and remembers every MainActivity in a static list, which close() stops and
 * empties. The login helpers always begin from a fresh LoginActivity, as at the app's start.
 */
package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.calterel.R;
import com.evtera.Run;
import com.garbeno.bean.Userbean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

/** Steps of the account screens shared by the account tests: typing, clicking, following a started screen. */
final class Account {
    private Account() {
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The view of the screen's fragment of that class (the register / forget pages share one layout). */
    static View page(FragmentActivity a, Class<? extends Fragment> cls) {
        // Idling first lets fragment transactions a click posted commit; the first fragment of
        // that class wins.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the view and lets the main looper run what the click posted (fragment changes, dialogs). */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Waits until the latest toast shows that text. */
    static void untilToast(int res) throws Exception {
        try {
            Run.until(() -> text(res).equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset(); // the next wait needs a new toast
        } catch (AssertionError e) {
            // On timeout the latest toast's text goes into the message and no reset is done.
            throw new AssertionError("no toast \"" + text(res) + "\", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The screen the activity started next, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // The start may follow an asynchronous reply, hence the wait; the intent is then consumed,
        // and the class check fails the test when another screen opened.
        Run.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        if (screen.get() instanceof MainActivity) mains.add(screen);
        return screen.get();
    }

    private static final List<ActivityController<?>> mains = new ArrayList<ActivityController<?>>();

    /** Stops the main screens the test opened, so that their message sync timers stop with it. */
    static void close() {
        // Unlike Run.close there is no destroyed check; clearing the list makes a second call do
        // nothing.
        for (ActivityController<?> main : mains) main.pause().stop();
        mains.clear();
    }

    /** The login screen from the app's start, the account and password typed, Login pressed. */
    static LoginActivity submitLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(root(login), R.id.ET_ID_two, account);
        type(root(login), R.id.ET_PWD_two, password);
        // Returns once the click's posted work has run, without waiting for the login reply.
        click(root(login), R.id.btn_login_two);
        return login;
    }

    /** The login screen from the app's start with that view (register, forgot password) clicked. */
    static LoginActivity fromLogin(int id) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(root(login), id);
        return login;
    }

    static MainActivity logIn(String account, String password) throws Exception {
        return next(submitLogin(account, password), MainActivity.class);
    }

    static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** The personal centre tab of a logged-in MainActivity. */
    static MainActivity personalCentre(String account, String password) throws Exception {
        MainActivity main = logIn(account, password);
        String id = String.valueOf(CloudServer.user(account).id);
        Run.until(() -> id.equals(Userbean.getUserName()) && password.equals(userInfo().getString("PASSWORD", "")));
        click(root(main), R.id.id_tab_set);
        return main;
    }
}

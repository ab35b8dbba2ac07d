package com.evtera;

import com.garbeno.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the stand-ins up, MyApp created as the Application, then the launcher
 * LoginActivity; prints what the screen shows. Asserts nothing.
 */
@RunWith(AppRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Run.standIns();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() brings the screen to resumed and visible so its texts are there to print.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Screen " + login.getClass().getName() + ":\n" + Run.screen(login));
    }
}

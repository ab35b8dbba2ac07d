/*
 * Defines two public string constants, each a fixed key spelled in camel case.
 */
package com.evtera;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}

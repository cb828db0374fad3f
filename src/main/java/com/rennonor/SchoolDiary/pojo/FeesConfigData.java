/*
 * Holds the gateway settings with getters only; the class has no constructor arguments or setters,
 * so its fields stay null unless filled from outside. Sign-in and sign-up each come as an id and
 * secret pair.
 */
package com.rennonor.SchoolDiary.pojo;

/** The payment gateway's credentials and bill URL as the school API hands them out. */
public class FeesConfigData {
    private String signInId;
    private String signInSecret;
    private String signupId;
    private String signupSecret;
    private String vanity;
    private String billGeneratorURL;
    private String environment;

    public String getSignInId() {
        return signInId;
    }

    public String getSignInSecret() {
        return signInSecret;
    }

    public String getSignupId() {
        return signupId;
    }

    public String getSignupSecret() {
        return signupSecret;
    }

    public String getVanity() {
        return vanity;
    }

    public String getBillGeneratorURL() {
        return billGeneratorURL;
    }

    public String getEnvironment() {
        return environment;
    }
}

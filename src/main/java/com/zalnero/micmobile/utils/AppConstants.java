package com.zalnero.micmobile.utils;

/**
 * Server addresses of the app. Every request is a form POST to RootURL, which must be https (the
 * screens cast its connection to HttpsURLConnection). Here they point at the stub server that
 * stubs/ holds, on this machine.
 */
public class AppConstants {
    public static final String RootURL = "https://localhost:18443/mobile";
    public static final String MICRegisterNewUser = "https://localhost:18443/register";
    public static final String MICHDRootURL = "https://localhost:18443/hd";
}

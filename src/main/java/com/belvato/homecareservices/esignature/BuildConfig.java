package com.belvato.homecareservices.esignature;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

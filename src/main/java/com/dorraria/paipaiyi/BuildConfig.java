package com.dorraria.paipaiyi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

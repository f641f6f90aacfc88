package com.calvaria.vnc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

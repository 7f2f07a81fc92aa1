package com.FenraNia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

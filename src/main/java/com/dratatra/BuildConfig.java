package com.dratatra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.cyvavia.kule;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

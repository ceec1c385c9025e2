package com.dradetix.doodletoklive;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

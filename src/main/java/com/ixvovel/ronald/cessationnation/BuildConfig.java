package com.ixvovel.ronald.cessationnation;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

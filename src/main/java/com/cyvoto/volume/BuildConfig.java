package com.cyvoto.volume;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

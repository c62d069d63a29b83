package com.pelnenix.batariapro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

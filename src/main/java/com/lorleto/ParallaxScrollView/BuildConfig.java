package com.lorleto.ParallaxScrollView;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package cn.melbezo.pinche;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}

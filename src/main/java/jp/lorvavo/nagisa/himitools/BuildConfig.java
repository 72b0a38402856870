package jp.lorvavo.nagisa.himitools;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

package net.cydafen.kizhi_welcome2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

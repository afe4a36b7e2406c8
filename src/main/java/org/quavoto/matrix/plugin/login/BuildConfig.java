package org.quavoto.matrix.plugin.login;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

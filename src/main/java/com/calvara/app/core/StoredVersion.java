package com.calvara.app.core;

/**
 * A version of the app as kept by AppContext: the one running now or the one of the previous
 * launch.
 */
public class StoredVersion {
    private final int versionCode;

    StoredVersion(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
}

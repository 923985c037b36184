package com.calvara.app.config;

/**
 * Registered through ConfigApi.addListener. Called on the main thread after a remote fetch brought
 * new config content and it was merged in.
 */
public interface ConfigListener {
    void onFetchSuccess();
}

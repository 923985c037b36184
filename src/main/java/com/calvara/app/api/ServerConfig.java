/*
 * Process-wide base URL and app key, set by HttpManager.setServerConfig.
 */
package com.calvara.app.api;

class ServerConfig {
    static String baseUrl;
    static String appKey;
}

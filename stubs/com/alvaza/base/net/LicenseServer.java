// Stand-in for the engine maker's licence server. There is no licence here: it refuses every key.
package com.alvaza.base.net;

public class LicenseServer {
    public static boolean verify(String packageName, String appKey, String appSecret, String license) {
        return false;
    }
}

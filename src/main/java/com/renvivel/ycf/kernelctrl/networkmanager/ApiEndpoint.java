package com.renvivel.ycf.kernelctrl.networkmanager;

public class ApiEndpoint {
    /**
     * Base URL for the API service, visible only within this package. The setting ycf.servers.host
     * (the stand-in servers' host) replaces it.
     */
    static String getBaseUrl() {
        String host = System.getProperty("ycf.servers.host");
        return host != null ? "http://" + host + ":18080" : "https://app-api-01.service.example";
    }
}

package com.renvivel.ycf.kernelctrl.networkmanager;

public class ApiEndpoint {
    /**
     * Base URL for the API service, visible only within this package.
     */
    static String getBaseUrl() {
        return "https://app-api-01.service.example";
    }
}

package com.torletro.beautycircle.model.network;

/**
 * The endpoint URLs of the feed server for code that builds its own requests: config is the init
 * answer of the loaded session (null before it is loaded), kept up to date by NetworkSession.
 */
public class ApiService {
    public static volatile Key.Init.Response config;

    private ApiService() {
    }
}

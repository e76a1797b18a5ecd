package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * The answer of the server-time endpoint: the server's clock as a string of milliseconds since the
 * epoch.
 */
public class ServerTime extends Model {
    public String timestamp;
}

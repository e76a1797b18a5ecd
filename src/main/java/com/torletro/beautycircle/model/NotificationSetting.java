/*
 * Model subclass with one public list of strings, null until assigned.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class NotificationSetting extends Model {
    public ArrayList<String> nonNotifyType;
}

/*
 * Holds an email address with four boxed flags, so each flag may be null.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class SubscribeMail extends Model {
    public String email;
    public Boolean isPromote;
    public Boolean isNewsLetter;
    public Boolean isValid;
    public Boolean isEmailVerified;
}

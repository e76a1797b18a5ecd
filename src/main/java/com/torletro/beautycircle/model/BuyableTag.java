/*
 * Data holder for one purchasable product tag: prices kept as strings, boxed quantity and sold-out
 * flag that may stay null, and a start and end time.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.Date;

public class BuyableTag extends Model {

    public String productId;
    public String description;
    public String currency;
    public String price;
    public String listPrice;
    public String buyLink;
    public Integer quantity;
    public Date startTime;
    public Date endTime;
    public Boolean isSoldOut;
}

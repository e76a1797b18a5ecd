/*
 * Models a price range whose text form prefers a name over the numbers.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class ProductPrice extends Model {
    public long id;
    public String priceRangeName;
    public double priceMin;
    public double priceMax;

    public ProductPrice() {
    }

    public ProductPrice(double min, double max) {
        priceMin = min;
        priceMax = max;
    }

    @Override
    public String toString() {
        if (priceRangeName != null) {
            return priceRangeName;
        } else if (priceMax > priceMin) {
            return (int) priceMin + "-" + (int) priceMax;
        } else {
            return (int) priceMin + "+";
        }
    }
}

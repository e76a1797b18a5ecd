/*
 * Holds a brand's numeric id and name; toString returns only brandName.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class ProductBrand extends Model{
    public long id;
    public String brandName;

    @Override
    public String toString() {
        return brandName;
    }
}

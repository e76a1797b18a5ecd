/*
 * Holds a product type's id and name; toString returns typeName unchanged.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class ProductType extends Model {
    public long typeId;
    public String typeName;

    @Override
    public String toString() {
        return typeName;
    }
}

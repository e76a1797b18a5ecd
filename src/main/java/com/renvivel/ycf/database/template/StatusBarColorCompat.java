/*
 * Pairs a category type with a weight and converts the pair to and from a comma-separated string.
 */
package com.renvivel.ycf.database.template;

import com.renvivel.ycf.database.more.types.CategoryType;

public class StatusBarColorCompat {

    private CategoryType type;
    private double weight;

    public StatusBarColorCompat(CategoryType inType, double inWeight) {
        type = inType;
        weight = inWeight;
    }

    public static StatusBarColorCompat fromString(final String str) {

        final String[] res = str.split(",");

        // Weight comes from a second comma part, otherwise 1.0. Double.valueOf ignores surrounding
        // whitespace, so serialize's output COLLAGES, 2.0 reads back with weight 2.0.
        double weight = (res.length == 2) ? Double.valueOf(res[1]) : 1.0;
        CategoryType type = CategoryType.valueOf(res[0]);

        return new StatusBarColorCompat(type, weight);

    }

    public CategoryType getType() {
        return type;
    }

    public double getWeight() {
        return weight;
    }

    public String serialize() {
        return type.toString() + ", " + String.valueOf(weight);
    }
}

/*
 * A plain data holder for the answer to a product lookup by SKU, with no logic of its own. Each
 * price comes both as a raw string and as a formatted string. The nested SkinCareScore block
 * groups four Score ranges.
 */
package com.renvivel.model.network.store;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class QueryProductBySkuResponse extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final class SkinCareScore extends Model {
        /**
         * Any of these four categories can be null if the response leaves it out. Each one holds
         * its own min and max range.
         */
        public Score SPOT, TEXTURE, DARK_CIRCLE, WRINKLE;
    }

    /**
     * A range given as two ints. Nothing here checks that minScore is no greater than maxScore.
     */
    public static final class Score extends Model {
        public int maxScore;
        public int minScore;
    }

    public boolean valid;
    public String productName;
    public String skuGuid;
    public String productId;
    public String postId;
    public String imageUrl;
    public String productDetailUrl;
    public String ycsUrl;
    public String productType;
    public String productUrl;
    public String originalPrice;
    public String sellingPrice;
    public String formattedOriginalPrice;
    public String formattedSellingPrice;
    public boolean isSoldOut;
    public boolean isBuyable;
    public String sourceType;
    public String productDesc;
    public String brandId;
    public String brandName;
    public String brandImageUrl;
    public String purchaseUrl;
    /**
     * Both lists are null, not empty, when nothing fills them.
     */
    public ArrayList<String> skinTypes;
    public String skuItemGuid;
    public String skuType;
    public String detailUrl;
    public SkinCareScore skinCareScore;
    public ArrayList<String> badges;
    public String lookGuid;
    public boolean isAbleToAddToCart;
}

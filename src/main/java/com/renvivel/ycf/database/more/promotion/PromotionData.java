package com.renvivel.ycf.database.more.promotion;

import com.renvivel.ycf.database.more.types.CategoryType;

import java.net.URI;

/**
 * A promoted template that is downloaded in place (e.g. a cutout template offered by a
 * promotion): the promotion it belongs to, the template's id, unique name and category, and the
 * downloaded package (zip) it is unpacked from.
 */
public class PromotionData {
    private final long promotionId;
    private final long templateId;
    private final String uniqueName;
    private final CategoryType category;
    private final URI uri;

    public PromotionData(long promotionId, long templateId, String uniqueName, CategoryType category, URI uri) {
        this.promotionId = promotionId;
        this.templateId = templateId;
        this.uniqueName = uniqueName;
        this.category = category;
        this.uri = uri;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public CategoryType getCategory() {
        return category;
    }

    /** The downloaded package of the template; null when it is not downloaded. */
    public URI getUri() {
        return uri;
    }
}

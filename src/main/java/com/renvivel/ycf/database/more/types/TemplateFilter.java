/*
 * Immutable value holding an order, a category, a collage style and a layout. The shorter
 * constructors fill missing parts with OrderType.New or NONE, and equals and hashCode both use all
 * four fields, so equal filters hash alike and can serve as map keys.
 */
package com.renvivel.ycf.database.more.types;

public class TemplateFilter
{
    private final OrderType orderType;
    private final CollageType collageType;
    private final CollageLayoutType layoutType;
    private final CategoryType categoryType;

    /**
     * Any field may be null; equals then matches only another null, and hashCode counts a null as
     * 0.
     */
    public TemplateFilter(OrderType orderType, CategoryType categoryType, CollageType collageType, CollageLayoutType layoutType)
    {
        this.orderType = orderType;
        this.categoryType = categoryType;
        this.collageType = collageType;
        this.layoutType = layoutType;
    }

    public TemplateFilter(OrderType orderType, CategoryType categoryType)
    {
        this(orderType, categoryType, CollageType.NONE, CollageLayoutType.NONE);
    }

    public TemplateFilter(CategoryType categoryType, CollageType collageType)
    {
        this(OrderType.New, categoryType, collageType, CollageLayoutType.NONE);
    }

    public CategoryType getCategoryType()
    {
        return categoryType;
    }

    public CollageLayoutType getLayoutType()
    {
        return layoutType;
    }

    public CollageType getCollageType()
    {
        return collageType;
    }

    public OrderType getOrderType()
    {
        return orderType;
    }

    @Override
    public boolean equals(Object other)
    {
        // Instances of subclasses also pass this check and are compared by the same four fields.
        if (other == null || !(other instanceof TemplateFilter)) {
            return false;
        }

        TemplateFilter that = (TemplateFilter) other;

        // Enum constants are singletons, so == compares them correctly and also handles null
        // fields without throwing.
        return that.orderType == this.orderType &&
               that.categoryType == this.categoryType &&
               that.collageType == this.collageType &&
               that.layoutType == this.layoutType;
    }

    @Override
    public int hashCode()
    {
        // Example: with all four fields null the result is 17 * 31^4 = 15699857; with real hash
        // codes the int arithmetic simply wraps on overflow.
        final int prime = 31;
        int result = 17;
        result = prime * result + (orderType != null ? orderType.hashCode() : 0);
        result = prime * result + (categoryType != null ? categoryType.hashCode() : 0);
        result = prime * result + (collageType != null ? collageType.hashCode() : 0);
        result = prime * result + (layoutType != null ? layoutType.hashCode() : 0);
        return result;
    }
}

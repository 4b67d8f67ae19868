package com.welvelix.license.billing.model;

import java.util.List;

/**
 * The products offered, with the index of the recommended one.
 */
public final class ProductCatalog {
    public final List<ProductItem.BaseProductItem> items;
    public final int recommendedIndex;

    /**
     * Neither field is checked: recommendedIndex can lie outside items, and items is kept without
     * copying.
     */
    public ProductCatalog(List<ProductItem.BaseProductItem> items, int recommendedIndex) {
        this.items = items;
        this.recommendedIndex = recommendedIndex;
    }
}

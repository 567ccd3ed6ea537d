/*
 * Holds the inputs of a form that changes prices by a percentage. It has no DatabaseTable
 * annotation, so it is not stored.
 */
package com.quavera.smartbusiness.data.references;

import com.obnoria.erp.annotations.UIHint;

public class RecalculatePricesByPercentageData {
    public static final String ALL_PRICE_KEY = "ALL_PRICE";
    public static final String ONLY_BASE_PRICE_KEY = "ONLY_BASE_PRICE";
    public static final String ONLY_PRICE_KEY = "ONLY_PRICE";

    /**
     * Extra dropdown entry listed after the PricesTable class name in the values below;
     * RecalculatePricesByValutaData reuses it.
     */
    public static final String FOR_ALL_PRICES = "for_all_prices";

    @UIHint(caption = "recalculate_for_prices", hintId = 1, hintView = "ReferenceNotHierarchyItemsDropdown",
            values = {"com.quavera.smartbusiness.data.references.PricesTable", FOR_ALL_PRICES}
    )
    public PricesTable pricesToRecalculate;

    @UIHint(caption = "recalculate_for_prices_types", hintId = 2, hintView = "com.quavera.smartbusiness.hints.DictionaryItemDropDown",
            defaultValue = "TYPES_OF_PRICES")
    public String pricesTypesToRecalculate;

    /**
     * Boxed Double, so it stays null until a value is set.
     */
    @UIHint(caption = "percentage", hintId = 3, hintView = "DoubleText_Edit")
    public Double percentage;
}

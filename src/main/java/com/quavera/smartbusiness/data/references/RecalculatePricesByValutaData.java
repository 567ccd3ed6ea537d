/*
 * Holds the inputs of a form that recalculates prices from a chosen ValutaTable row and a rate; it
 * is plain form data with no table mapping.
 */
package com.quavera.smartbusiness.data.references;

import com.obnoria.erp.annotations.UIHint;

public class RecalculatePricesByValutaData {

    @UIHint(caption = "recalculate_for_prices", hintId = 1, hintView = "ReferenceNotHierarchyItemsDropdown",
            values = {"com.quavera.smartbusiness.data.references.PricesTable", RecalculatePricesByPercentageData.FOR_ALL_PRICES}
    )
    public PricesTable pricesToRecalculate;

    @UIHint(caption = "valuta_rates", hintId = 2, hintView = "ReferenceNotHierarchyItemsDropdown",
            values = "com.quavera.smartbusiness.data.references.ValutaTable")
    public ValutaTable baseValuta;

    /**
     * Boxed Double, so it is null until the form sets it.
     */
    @UIHint(caption = "valuta_rate", hintId = 3, hintView = "DoubleText_Edit")
    public Double valueRate;
}

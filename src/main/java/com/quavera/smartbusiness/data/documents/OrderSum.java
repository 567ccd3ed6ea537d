/*
 * Value holder for an order's totals: the discounted sum, a price discount, the undiscounted sum,
 * the number of positions and the total item quantity. Setters return this for chaining. The
 * discount is not stored but derived from the two sums on each call.
 */
package com.quavera.smartbusiness.data.documents;

public class OrderSum {
    protected double sum;
    protected double priceDiscount;
    protected double sumNoDiscount;

    protected int positionCount;
    protected double itemsCount;

    public double getItemsCount() {
        return itemsCount;
    }

    public OrderSum setItemsCount(double itemsCount) {
        this.itemsCount = itemsCount;
        return this;
    }

    public int getPositionCount() {
        return positionCount;
    }

    public OrderSum setPositionCount(int positionCount) {
        this.positionCount = positionCount;
        return this;
    }

    public double getPriceDiscount() {
        return priceDiscount;
    }

    public OrderSum setPriceDiscount(double priceDiscount) {
        this.priceDiscount = priceDiscount;
        return this;
    }

    /**
     * The zero assignments match Java's defaults for numeric fields, and sum, sumNoDiscount and
     * priceDiscount also start at 0.0.
     */
    public OrderSum() {
        positionCount = 0;
        itemsCount = 0;
    }

    public OrderSum(double sum, double sumNoDiscount) {
        setSum(sum);
        setSumNoDiscount(sumNoDiscount);

        positionCount = 0;
        itemsCount = 0;
    }

    public double getSum() {
        return sum;
    }

    public OrderSum setSum(double sum) {
        this.sum = sum;
        return this;
    }

    public double getSumNoDiscount() {
        return sumNoDiscount;
    }

    public OrderSum setSumNoDiscount(double sumNoDiscount) {
        this.sumNoDiscount = sumNoDiscount;
        return this;
    }

    /**
     * For example, sumNoDiscount 120.0 and sum 100.0 give 20.0. A sum above sumNoDiscount gives a
     * negative value.
     */
    public double getDiscount() {
        return sumNoDiscount - sum;
    }

}

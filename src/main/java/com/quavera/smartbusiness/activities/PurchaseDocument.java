/*
 * Builds the purchase document screen from three tabs (head, goods, payment items) and ties the
 * head's price-category and stockroom spinners to the document's PurchasesTable row. Choosing a
 * price category asks whether to recalculate item prices. Choosing a stockroom stores it on the
 * table. Either choice marks the model modified only when it is not the initial selection. A
 * counterpart change copies its price category into the spinner, and the selected tab is kept
 * across configuration changes.
 */
package com.quavera.smartbusiness.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.ThemeHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.ReferenceListAdapter;
import com.obnoria.erp.widgets.ReferenceListSpinner;

/**
 * Purchase document with head, goods and payment tabs; the head holds the counterpart, price
 * category and the stockroom the goods come into.
 */
public class PurchaseDocument extends ItemsDocument
{

	/**
	 * The cast expects this activity's model to hold a PurchasesTable; any other table type throws
	 * ClassCastException.
	 */
	public PurchasesTable getTable()
	{
		return (PurchasesTable)getModel().getTable();
	}

	@Override
	protected void onCounterpartWasChanged(CounterpartsTable changedCounterpart)
	{
		@SuppressWarnings("unchecked")
		ReferenceListSpinner spinner = (ReferenceListSpinner) findViewById(R.id.cat_price);
		// The selection is made only when the price list adapter already has rows, so a
		// counterpart chosen before the list loads leaves the spinner as it is.
		if(spinner.getAdapter().getCount() > 0)
			spinner.setSelection(changedCounterpart.getCatprice().longValue());
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before tabs are added to a TabHost that was looked up by id rather
		// than hosted by a TabActivity.
		tabs.setup();

		// All three layouts must be inflated into the tab content view before the specs point at
		// doc_head, doc_items and doc_payment_items through setContent.
		LayoutInflater.from(this).inflate(R.layout.doc_purchase_head, tabs.getTabContentView(), true);
		LayoutInflater.from(this).inflate(R.layout.doc_items_table, tabs.getTabContentView(), true);
		LayoutInflater.from(this).inflate(R.layout.doc_payment_items_table, tabs.getTabContentView(), true);

		Resources res = getResources();

		// Tab order sets the indices: 0 is the head, 1 the goods and 2 the payments.
		// onReferenceMultiSelectResult depends on the goods tab being index 1.
		TabHost.TabSpec tab_one = tabs.newTabSpec("tab_one_btn_tab");
		tab_one.setIndicator(Utils.getLocaleString(R.string.tab_head_text),res.getDrawable(R.drawable.ic_tab_head));
		tab_one.setContent(R.id.doc_head);
		tabs.addTab(tab_one);

		TabHost.TabSpec tab_two = tabs.newTabSpec("tab_two_btn_tab");
		tab_two.setContent(R.id.doc_items);
		tab_two.setIndicator(Utils.getLocaleString(R.string.tab_items_text),res.getDrawable(R.drawable.ic_tab_goods));
		tabs.addTab(tab_two);

		TabHost.TabSpec tab_three = tabs.newTabSpec("tab_three_btn_tab");
		tab_three.setContent(R.id.doc_payment_items);
		tab_three.setIndicator(Utils.getLocaleString(R.string.tab_payment_items_text),res.getDrawable(R.drawable.ic_tab_head));
		tabs.addTab(tab_three);

		tabs.setCurrentTab(0);
        ThemeHelper.setTabHostLightThemeWithListener(tabs);

		initReferenceListSpinner(R.id.cat_price, PricesTable.class, new ReferenceListAdapter.Listener(){
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization)
			{
				recalculatePriceForItemsQuestion(item.getId());
				if(! isInitialization )
					getModel().setModified(true);
	        }});

		initReferenceListSpinner(R.id.item_stockroom, StockroomsTable.class, new ReferenceListAdapter.Listener(){
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization)
			{
				// The cast holds because this spinner is built from StockroomsTable.class.
				getTable().setStockroom( (StockroomsTable)item );
				if(! isInitialization )
					getModel().setModified(true);
			}});
		// The stored stockroom is shown only when the table has one; otherwise the spinner's own
		// selection is kept.
		if(getTable().getStockroom() != null)
			updatReferenceSpinnerView(R.id.item_stockroom, getTable().getStockroom().getId());
		
		findViewById(R.id.counterpart).setOnClickListener(onCounterpartClick);
		// The superclass call comes last, after the head views and their listeners are in place.
		super.onInitViews(savedInstanceState);
	}


	@Override
	protected void updateView(boolean isNew)
	{
		PurchasesTable table = getTable();
		setTitle(getDocumentDescription());

		// A price category of zero or less counts as unset, and the spinner is left alone.
		if(table.getCatPrice() > 0)
			updatReferenceSpinnerView(R.id.cat_price, table.getCatPrice());

		super.updateView(isNew);
	}
	
	@Override
    protected void addItemsSetExtraParams(Bundle extras)
	{
		// The add-items screen gets the current stockroom, which may be null if none has been
		// chosen.
		extras.putSerializable("extra_stock_room", getTable().getStockroom());
	}

	@Override
	protected void onReferenceMultiSelectResult(int viewId)
	{
		((TabHost)findViewById(R.id.tabhost)).setCurrentTab(1);
		super.onReferenceMultiSelectResult(viewId);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		TabHost tabs = (TabHost)findViewById(R.id.tabhost);
		// The tab index is read before the superclass handles the change. The tab host is then
		// looked up again, so the index is restored on whatever view holds R.id.tabhost
		// afterwards.
		int currentTab = tabs.getCurrentTab();
		super.onConfigurationChanged(newConfig);
		TabHost tabsAfterChange = (TabHost)findViewById(R.id.tabhost);
		tabsAfterChange.setCurrentTab(currentTab);
    }
}

/*
 * Lays out the order screen as two tabs, a head and a goods list, and keeps the order's head
 * fields in step with their widgets. onInitViews builds the tabs, wires three reference spinners
 * plus the counterpart and delivery-date clicks, and only then hands over to the base items
 * document; updateView pushes stored values back into the widgets. User edits mark the model
 * modified, while spinner selections reported as initialisation do not. The delivery date is kept
 * as milliseconds, with a value of zero or less meaning none is chosen.
 */
package com.quavera.smartbusiness.activities;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.DeliveryTypesTable;
import com.quavera.smartbusiness.data.references.PayTypesTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.ThemeHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.ReferenceListAdapter;
import com.obnoria.erp.widgets.ReferenceListSpinner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Order document with head and goods tabs. The head holds the counterpart, price category, pay
 * type, delivery type and delivery date.
 */
public class OrderDocument extends ItemsDocument
{
	/**
	 * The picked date is stored as local midnight of the chosen day.
	 */
	private DatePickerDialog.OnDateSetListener onDeliveryDateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// DatePicker and GregorianCalendar both count months from 0, so month passes through
			// unchanged.
			GregorianCalendar date = new GregorianCalendar(year, month, dayOfMonth);
			// Picking the stored date again returns early and leaves the model unmodified.
			if (date.getTimeInMillis() == getTable().getDelivery()) {
				return;
			}
			getTable().setDelivery(date.getTimeInMillis());
			getModel().setModified(true);
			updateDeliveryDateView();
		}
	};

	/**
	 * The picker opens on the stored delivery date, or on today when none is set.
	 */
	private View.OnClickListener onDeliveryDateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GregorianCalendar date = new GregorianCalendar();
			// A stored value of 0 or less counts as unset.
			date.setTimeInMillis(getTable().getDelivery() > 0 ? getTable().getDelivery() : System.currentTimeMillis());
			DatePickerDialog dialog = new DatePickerDialog(OrderDocument.this, onDeliveryDateSet,
					date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.select_delivery_date);
			dialog.show();
		}
	};

	@Override
	protected String getOpendocumentAssisten() {
		// Key of the assistant dialog shown when an order opens.
		return "WHEN_ORDER_DOC_OPEN";
	}

	public OrdersTable getTable()
	{
		return (OrdersTable)getModel().getTable();
	}

	@Override
	protected void onCounterpartWasChanged(CounterpartsTable changedCounterpart)
	{
		ReferenceListSpinner spinner = (ReferenceListSpinner) findViewById(R.id.cat_price);
		// An empty price-category spinner has nothing to select, so the counterpart's price
		// category is applied only when the list has entries.
		if(spinner.getAdapter().getCount() > 0)
			spinner.setSelection(changedCounterpart.getCatprice().longValue());
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		// setup must run before any tab is added, since this TabHost is found by id rather than
		// hosted by a TabActivity.
		tabs.setup();

		// Both layouts are inflated into the tab content frame so that the doc_head and doc_items
		// ids given to setContent below can be found there.
		LayoutInflater.from(this).inflate(R.layout.doc_order_head, tabs.getTabContentView(), true);
		LayoutInflater.from(this).inflate(R.layout.doc_items_table, tabs.getTabContentView(), true);

		Resources res = getResources();

		TabHost.TabSpec tab_one = tabs.newTabSpec("tab_one_btn_tab");
		tab_one.setIndicator(Utils.getLocaleString(R.string.tab_head_text),res.getDrawable(R.drawable.ic_tab_head));
		tab_one.setContent(R.id.doc_head);
		tabs.addTab(tab_one);

		TabHost.TabSpec tab_two = tabs.newTabSpec("tab_two_btn_tab");
		tab_two.setContent(R.id.doc_items);
		tab_two.setIndicator(Utils.getLocaleString(R.string.tab_items_text),res.getDrawable(R.drawable.ic_tab_goods));
		tabs.addTab(tab_two);

		// The head tab is shown first.
		tabs.setCurrentTab(0);
		ThemeHelper.setTabHostLightThemeWithListener(tabs);

		// A price category change asks about recalculating item prices with the new category id,
		// and marks the order modified only when the user made it.
		initReferenceListSpinner(R.id.cat_price, PricesTable.class, new ReferenceListAdapter.Listener(){
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization)
			{
				recalculatePriceForItemsQuestion(item.getId());
				if(! isInitialization )
					getModel().setModified(true);
			}});

		// Pay and delivery types are written straight to the table by id.
		initReferenceListSpinner(R.id.pay_type, PayTypesTable.class, new ReferenceListAdapter.Listener(){
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization)
			{
				getTable().setPayType(item.getId());
				if(! isInitialization )
					getModel().setModified(true);
			}});

		initReferenceListSpinner(R.id.delivery_type, DeliveryTypesTable.class, new ReferenceListAdapter.Listener(){
			@Override
			public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization)
			{
				getTable().setDeliveryType(item.getId());
				if(! isInitialization )
					getModel().setModified(true);
			}});

		findViewById(R.id.counterpart).setOnClickListener(onCounterpartClick);
		findViewById(R.id.delivery_date).setOnClickListener(onDeliveryDateClick);
		// The base initialisation runs only after both layouts are inflated and every listener is
		// set.
		super.onInitViews(savedInstanceState);
	}

	@Override
	protected void updateView(boolean isNew)
	{
		OrdersTable table = getTable();
		setTitle(getDocumentDescription());

		// Ids of zero or less count as unset, and the spinners keep their defaults.
		if(table.getCatPrice() > 0)
			updatReferenceSpinnerView(R.id.cat_price, table.getCatPrice());
		if(table.getPayType() > 0)
			updatReferenceSpinnerView(R.id.pay_type, table.getPayType());
		if(table.getDeliveryType() > 0)
			updatReferenceSpinnerView(R.id.delivery_type, table.getDeliveryType());
		// The date text is refreshed even when no date is set, so the select prompt appears.
		updateDeliveryDateView();

		super.updateView(isNew);
	}

	private void updateDeliveryDateView() {
		// Shows the formatted date, or the select-delivery-date prompt when the stored value is 0
		// or less, underlined in both cases.
		long delivery = getTable().getDelivery();
		((TextView) findViewById(R.id.delivery_date)).setText(Utils.getUnderLineText(delivery > 0
				? Utils.getDateString(delivery) : Utils.getLocaleString(R.string.select_delivery_date)));
	}

	/**
	 * Results of the goods pick list switch to the goods tab, index 1, before the base class
	 * handles them.
	 */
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
		// The current tab index is read before the base handles the change and restored afterwards
		// on the tab host found again, so the same tab stays open.
		int currentTab = tabs.getCurrentTab();
		super.onConfigurationChanged(newConfig);
		((TabHost)findViewById(R.id.tabhost)).setCurrentTab(currentTab);
	}
}

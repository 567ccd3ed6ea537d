/*
 * Builds a stock report screen: one filter row is inflated for each reflection dimension of the
 * model's register. Each row's link opens a reference picker and stores the picked record id on
 * the model under the dimension name, and its clear icon resets that filter to null. Pressing
 * generate asks the model to fill rows from a row template, wraps them in the report HTML and
 * loads the result into a WebView. Subclasses supply both templates and may change reference names
 * and filter labels.
 */
package com.obnoria.erp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.RegisterModel;
import com.obnoria.erp.models.StocksReportModel;

import java.util.Map;

public class StocksReportActivity extends ReportActivity {
	
	private static final int FILTER_LINK_SIZE = 18;
	
	/**
	 * The cast assumes the model set up by the base class is a StocksReportModel; any other model
	 * type throws ClassCastException here.
	 */
	public StocksReportModel getModel(){
		return (StocksReportModel)super.getModel();
	}
	
	/**
	 * The reference name is the dimension name plus "s", e.g. "Warehouse" gives "Warehouses"; the
	 * filter link looks this name up in MetadataHelper.
	 */
	protected String getReferenceName(String dimension){
		return dimension + "s";
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		final LinearLayout filtersLayout = (LinearLayout)findViewById(R.id.filters);
		final Map<String, RegisterModel.ReflectionField> reflectDimensions =
				getModel().getRegisterModel().getReflectionDimensions();
		// Rows are added in the map's iteration order, one per dimension.
		for (final RegisterModel.ReflectionField field : reflectDimensions.values()) {
			ViewGroup v = getFilterViews(field);
			filtersLayout.addView(v);
		}
		
		Button generate = (Button)findViewById(R.id.generate);
		generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The model builds the rows using whatever filters the filter rows have set so
				// far.
				String rows = getModel().fillTable(getHtmlRowTemplate());
				final WebView wv = (WebView)findViewById(R.id.data);
				final String utf8Xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
				// The XML declaration is prepended to the subclass HTML, and the content is loaded
				// as UTF-8 text/html.
				wv.loadDataWithBaseURL("fake-url", utf8Xml + getHtmlReport(rows), "text/html", "UTF-8", null);
				wv.invalidate();
			}
		});
	}

	private ViewGroup getFilterViews(final RegisterModel.ReflectionField field) {
		// Создаем динамически строку фильтра с названием, ссылкой выбора
		// значения и кнопкой очистки
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated without a parent and is attached later by filtersLayout.addView in
		// onInitViews.
		final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.report_filter, null);

		TextView filterName = (TextView) viewGroup.findViewById(R.id.label);
		// The label text comes from the column, passed through getFilterName, which subclasses can
		// override.
		String resourceName = getFilterName(field.column);
		filterName.setText(resourceName);

		TextView selectLink = (TextView) viewGroup.findViewById(R.id.value);
		selectLink.setText(Utils.getUnderLineText(Utils
				.getLocaleString(R.string.reference_item_select)));
		selectLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String referenceName = getReferenceName(field.name);
				// If the reference is missing, the failure is only logged and no picker opens.
				if (MetadataHelper.getReference(referenceName) == null) {
					Logger.error("Reference " + referenceName + " isn't found");
				} else {
					selectFromReference(v, referenceName,
							new TableActivityListener() {
								@Override
								public void onTableItemSelected(int viewId,
										EmptyTable selectedRecord) {
									// The picked record is assumed to be a
									// ReferenceNotHierarchyTable; any other type throws
									// ClassCastException.
									ReferenceNotHierarchyTable rt = (ReferenceNotHierarchyTable) selectedRecord;
									TextView v = (TextView) viewGroup
											.findViewById(R.id.value);
									v.setText(Utils.getUnderLineText(rt
											.getName()));
									// The filter value is the record id as a decimal string, e.g.
									// id 42 becomes "42".
									getModel().setFilter(field.name,
											Long.toString(rt.getId()));
								}
							});
				}
			}
		});

		ImageView removeFilter = (ImageView) viewGroup.findViewById(R.id.clear);
		removeFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextView v = (TextView) viewGroup.findViewById(R.id.value);
				v.setText(Utils.getUnderLineText(Utils
						.getLocaleString(R.string.reference_item_select)));
				// The filter for this dimension is set to null and the link text goes back to the
				// select prompt.
				getModel().setFilter(field.name, null);
			}
		});
		return viewGroup;
	}
	
	/**
	 * By default the column name is shown as is.
	 */
	protected String getFilterName(String name){
		return name;
	}
	
	/**
	 * Переопределяется в наследуемом классе: возвращает html шаблон строки отчета.
	 * */
	protected String getHtmlRowTemplate(){
		// Returns an empty template unless a subclass overrides it, so the model gets no row
		// markup.
		return "";
	}
	
	/**
	 * Переопределяется в наследуемом классе: возвращает html отчета для сформированных строк.
	 * */
	protected String getHtmlReport(String data){
		// Returns an empty page unless a subclass overrides it, so generate shows a blank WebView.
		return "";
	}

}

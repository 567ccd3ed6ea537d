package com.obnoria.erp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceHierarchyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.widgets.tabletree.FilterData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dialog to select table fields which will be used for table data filtering.
 */
public class FilterTableDialog extends Dialog {
	
	/**
	 * One entry of the field spinner: the presentation is the shown name, the value is the column
	 * name, and type decides which input widget is shown.
	 */
	class FilterItem extends ValueListTable{
		private static final long serialVersionUID = 1L;
		String fieldView;
		FilterData.Types type; 
		Object param;
		
		/**
		 * With no type given, the field is filtered as plain text.
		 */
		public FilterItem() {
			this.type = FilterData.Types.SimpleText;			
		}

		public FilterItem(FilterData.Types type) {
			this.type = type;
		}
	}
	
	private List<FilterItem> filterColumns;	
	private ViewGroup layout; 
	private String referenceCode;
	private ActionListener listener;
	private FilterData data;
	private ValueListSpinner vlsFields;
	
	/**
	 * Listener to process filter fields selection. Activity which wants
	 * receive filter data must implement this interface
	 */
	public interface ActionListener {
		/**
		 * Will be called after user has selected new filter settings
		 * @param dialog Filter dialog instance
		 * @param data Data which contains filter settings
		 */
		public void onApplyFilter(FilterTableDialog dialog, FilterData data);
	}
	
	/**
	 * @param activity Owner activity
	 */
	public FilterTableDialog(Activity activity) {
		super(activity, R.style.DialogLightTheme);
		setOwnerActivity(activity);
		layout = null;
		filterColumns = new ArrayList<FilterTableDialog.FilterItem>();
		data = new FilterData();
	}
	
	/**
	 * This method adds data selection fields
	 * @param settingsTableTofilter List of the fields which will be listed as available for filter
	 */
	public void addFilterFields(List<ColumnSettings> settingsTableTofilter){		
		// Hidden columns are skipped, so they can't be chosen as filter fields. A column with an
		// empty display name is listed under its column name.
		for(ColumnSettings column: settingsTableTofilter){
			if(column.visible){
				String name = (column.getDisplayName() != null && column.getDisplayName().length() > 0) ? 
						column.getDisplayName() : column.getColumnName();
				FilterItem item = new FilterItem();
				// 3 is the date column type
				if(column.getType() == 3){
					item.type = FilterData.Types.Date;
				}					
				item.setPresentation(name).setValue(column.getColumnName());					
				filterColumns.add(item);
			}
		}		
	}

	/**
	 * Returns dialog data, which contains filter settings. This metod must be called 
	 * in {@link com.obnoria.erp.dialogs.FilterTableDialog.ActionListener#onApplyFilter
	 * onApplyFilter} event
	 * @return Filter data
	 */
	public FilterData getFilterData() {
		return data;
	}

	/**
	 * Set listener to receive data, which was selected by user
	 * @param listener Data listener
	 */
	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * This method adds new field to filter, which will be filtered by reference item
	 * @param position
	 * @param fieldName Field name to display in dropdawn menu
	 * @param dropDownView Field name to display in dropdawn menu
	 * @param fieldView Field name to display in field
	 * @param referenceClass Reference activity class
	 */
	@Deprecated
	public void addReferenceItem(int position, String fieldName, String dropDownView, String fieldView, 
			Class<? extends Activity> referenceClass){
		if(fieldName == null)
			throw new IllegalArgumentException("fieldName can't be null");
		else if(dropDownView == null)
			throw new IllegalArgumentException("dropDownView can't be null");
		else if(fieldView == null)
			throw new IllegalArgumentException("fieldView can't be null");
		else if(referenceClass == null)
			throw new IllegalArgumentException("referenceClass can't be null");
		
		// The item's value is the field name that goes into the filter data, and the presentation
		// is the text shown in the dropdown.
		FilterItem item = new FilterItem(FilterData.Types.ReferenceItem);
		item.fieldView = fieldView;
		item.setValue(fieldName);
		item.setPresentation(dropDownView);
		item.param = referenceClass;
		
		// The position is an index into the fields already added; it must lie between zero and the
		// list size, or the list throws.
		filterColumns.add(position, item);
	}
	
	/**
	 * This method adds new field to filter, which will be filtered by reference item
	 * @param position
	 * @param fieldName Field name to display in dropdawn menu
	 * @param dropDownView Field name to display in dropdawn menu
	 * @param fieldView Field name to display in field
	 * @param reference Reference object
	 */
	public void addReferenceItem(int position, String fieldName, String dropDownView, String fieldView,
			Reference reference){
		if(reference == null)
			throw new IllegalArgumentException("reference can't be null");		
		else if(fieldName == null)
			throw new IllegalArgumentException("fieldName can't be null");
		else if(dropDownView == null)
			throw new IllegalArgumentException("dropDownView can't be null");
		else if(fieldView == null)
			throw new IllegalArgumentException("fieldView can't be null");
		
		FilterItem item = new FilterItem(FilterData.Types.ReferenceItem);
		item.fieldView = fieldView;
		item.setValue(fieldName);
		item.setPresentation(dropDownView);
		item.param = reference;
		
		filterColumns.add(position, item);
	}
	
	/**
	 * This method set data as reference type
	 * @param code Reference code
	 * @param name Reference name to display in input field
	 */
	public void setReferenceTypeData(String code, String name){
		data.setValues(code, name);
		// This needs the layout, so it only works after the dialog has been shown once; before
		// that, layout is null.
		TextView tv = (TextView)layout.findViewById(R.id.filter_reference_item);
		tv.setText(Utils.getUnderLineText(name));		
	}
	
	/**
	 * This method show the dialog. To set default dialog data instead it user {@link #show(FilterData) #show(FilterData) } method
	 */
	@Override
	public void show(){
		// With null, no field or value is preselected.
		show(null);
	}
	
	/**
	 * This method set intem filter type
	 * @param type Item filter type
	 */
	private void setVisibility(FilterData.Types type){
		if(type == FilterData.Types.Date){
			findViewById(R.id.filter_reference_item).setVisibility(View.GONE);
			findViewById(R.id.filter_text).setVisibility(View.GONE);
			findViewById(R.id.remark_text).setVisibility(View.GONE);
			findViewById(R.id.filter_date).setVisibility(View.VISIBLE);
		}
		else if(type == FilterData.Types.ReferenceItem){
			findViewById(R.id.filter_text).setVisibility(View.GONE);
			findViewById(R.id.filter_date).setVisibility(View.GONE);
			findViewById(R.id.remark_text).setVisibility(View.GONE);
			findViewById(R.id.filter_reference_item).setVisibility(View.VISIBLE);						
		}
		else{
			findViewById(R.id.filter_date).setVisibility(View.GONE);
			findViewById(R.id.filter_reference_item).setVisibility(View.GONE);
			findViewById(R.id.filter_text).setVisibility(View.VISIBLE);
			findViewById(R.id.remark_text).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * This method show the dialog with default dialog data
	 * @param data Default dialog data
	 */
	public void show(FilterData data){
		
		// Once inflated, the layout and its listeners are kept, so a later call only shows the
		// dialog again and any new default data is ignored.
		if(layout != null){
			super.show();
			return;
		}			

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (ViewGroup)inflater.inflate(R.layout.dialog_filter, null);
		setContentView(layout);
		
		setTitle(getContext().getResources().getText(R.string.Filter));
		
		vlsFields = (ValueListSpinner)layout.findViewById(R.id.fields);
		// The spinner shares the same list, so fields have to be added before the first show to
		// appear.
		vlsFields.getAdapter().setValueListItems(filterColumns);
		vlsFields.setListener(new ValueListSpinner.Listener() {
			
			@Override
			public void onItemSelected(ValueListTable item, boolean isInitialization) {
				FilterItem fi = (FilterItem)item;
				// On every selection, including the initial one, only the input widget matching
				// the field's type is left visible.
				setVisibility(fi.type);
				
			}
		});
				

		if(data != null){
			// The field is matched by its raw name, without the brackets getFieldName adds. The input
			// widgets below are filled no matter which field ends up selected.
			vlsFields.setSelection(data.getFieldName().substring(1, data.getFieldName().length() - 1));
			
			if(data.getType() == FilterData.Types.ReferenceItem){
				// The saved code is what later lets OK pass its check for reference fields.
				this.referenceCode = data.getReferenceCode();
				TextView filterText = (TextView)findViewById(R.id.filter_reference_item);				
				filterText.setText(Utils.getUnderLineText(data.getReferenceName()));
			}
			else if(data.getType() == FilterData.Types.Date){
				DatePicker filterDate = (DatePicker)findViewById(R.id.filter_date);
				// The picker is set to the current date, not to the date held in the default data.
				Calendar date = Calendar.getInstance();
				filterDate.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 
						date.get(Calendar.DAY_OF_MONTH), null);
			}
			else{
				//Because we only one filter value ...
				TextView filterText = (TextView)findViewById(R.id.filter_text);
				// Only the first filter value is shown; an empty values array would throw here.
				filterText.setText(data.getFilterValues()[0]);
			}						
		}
		
		// The button listeners are attached only after the dialog is shown, and only on this first
		// inflation.
		super.show();
		
		Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A reference field can't be applied until a reference record has been chosen,
				// since the code would be null.
				if(getSelectedItem().type == FilterData.Types.ReferenceItem && referenceCode == null){
					AlertHelper.simpleAlert(getContext(), R.string.filter_not_selected, null).show();
					return;
				}
				
				// The data is filled before dismissing and before the listener is called, so
				// getFilterData returns the new settings inside onApplyFilter.
				processFilterData();
				dismiss();
				if(listener != null)
					listener.onApplyFilter(FilterTableDialog.this, FilterTableDialog.this.data);
			}
		});
        
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
        

        layout.findViewById(R.id.filter_reference_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read when the click happens, so it follows the field currently
				// selected in the spinner.
				final FilterItem item = (FilterItem)vlsFields.getAdapter().getItem(vlsFields.getSelectedItemPosition());
	            			
				TableActivityListener onReferenceSelectListener = new TableActivityListener(){
					@Override
					public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
						// The selected record is assumed to be a hierarchy reference record; any
						// other type fails this cast.
						ReferenceHierarchyTable rt = (ReferenceHierarchyTable)selectedRecord;
						TextView filterText = (TextView)layout.findViewById(R.id.filter_reference_item);
						filterText.setText(Utils.getUnderLineText(rt.getName()));
						referenceCode = rt.getCode();
					}					
				};	
				
				// Items added with an activity class instead of a Reference reach the exception
				// below. The owner activity must be a MetadataBaseActivity.
				if (item.param instanceof Reference) {
					((MetadataBaseActivity)getOwnerActivity()).selectFromReference(v, 
						(Reference) item.param, onReferenceSelectListener);
				} else {					
					throw new IllegalArgumentException("Unknown type of filter paraneter: " + 
							item.param.getClass().getName());
				}					
				
			}        	
        });       
	}
	
	private FilterItem getSelectedItem(){
		FilterItem item = (FilterItem)vlsFields.getAdapter().getItem(vlsFields.getSelectedItemPosition());
		return item;
	}
	
	private void processFilterData(){
        		
		FilterItem item = getSelectedItem();         		

		// The same data object is reused on every apply, so values of earlier applies are
		// overwritten.
		data.setFieldName(item.getValue());
		
		// For reference fields the separate field view name wins; other fields use their displayed
		// name.
		if(item.fieldView != null)
			data.setFieldView(item.fieldView);
		else
			data.setFieldView(item.getPresentation());

		data.setType(item.type);

		if(item.type == FilterData.Types.ReferenceItem){
			data.setValues(referenceCode, ((TextView)findViewById(R.id.filter_reference_item)).
					getText().toString());
		}
		else if(item.type == FilterData.Types.SimpleText){
			TextView filterText = (TextView)findViewById(R.id.filter_text);						
			data.setValues(filterText.getText().toString(), null);			
		}
		else if(item.type == FilterData.Types.Date){
			DatePicker filterDate = (DatePicker)findViewById(R.id.filter_date);
			// The date is taken at midnight in the default time zone and stored as epoch
			// milliseconds in text form; DatePicker months start at zero, as Calendar's do.
			GregorianCalendar date = new GregorianCalendar(filterDate.getYear(), filterDate.getMonth(), filterDate.getDayOfMonth());
			data.setValues(Long.toString(date.getTimeInMillis()), null);
		}
	}

}

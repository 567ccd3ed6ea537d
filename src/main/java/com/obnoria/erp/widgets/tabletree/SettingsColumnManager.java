/*
 * Edits column settings through a ListModelEditDialog. showDialog loads the stored settings for
 * the layout and table, adds defaults for table columns that have none, and wires two listeners.
 * Selecting a column first applies any position change of the column being left, then records the
 * new column's starting position and marks it for saving. OK applies the current column's position
 * change, saves the marked columns and sets isSettingsOkEdited. fieldsToSave is only added to, so
 * columns marked in one showDialog call stay marked in later ones.
 */
package com.obnoria.erp.widgets.tabletree;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.dao.ColumnSettingsModel;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.ValuePresentationPair;
import com.obnoria.erp.dialogs.ListModelEditDialog;
import com.obnoria.erp.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the column settings dialog for one table of a layout and writes back only the columns the
 * user opened or whose position was shifted.
 */
public class SettingsColumnManager {
	
	public boolean isSettingsOkEdited() {
		return isSettingsOkEdited;
	}
	
	/**
	 * Null until the first selection, which tells the selection listener there is nothing to read
	 * back.
	 */
	private String currentEditColumn;
	protected TableTreeChildrenView tableForSettings;
	private Activity dialogContext;
	
	private String tableName;
	protected String layoutId;
	protected ListModelEditDialog<ColumnSettings> dialog;
	/**
	 * Position the selected column had when chosen; reindexColumns shifts the others relative to
	 * it.
	 */
	private int oldIndexPosition = 0;
	private ColumnSettingsModel settingsModel = new ColumnSettingsModel();
	DialogInterface.OnDismissListener dismissListener;
	private boolean isSettingsOkEdited;
	protected List<ColumnSettings> columnsSettings;
	List<String> fieldsToSave;
	
	public void setDissmissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}
	
	/**
	 * The resource id is turned into its entry name, which is the key the settings are stored
	 * under.
	 */
	public SettingsColumnManager(Activity dialogContext, TableTreeChildrenView tableForSettings, int layoutId, String tableName){		
		this.tableForSettings = tableForSettings;
		
		this.layoutId = LiteERPActivity.getActivity().getResources().getResourceEntryName(layoutId);
		this.dialogContext = dialogContext;
		this.tableName = tableName;
		this.isSettingsOkEdited = false;
		
		this.fieldsToSave = new ArrayList<String>();
	}
	
	/**
	 * Saves each setting whose column name was marked, either by selection or by a shift in
	 * reindexColumns.
	 */
	private void saveEditedDialogData(){
		for (ColumnSettings setting : columnsSettings) {			
			if (fieldsToSave.contains(setting.getColumnName())){
				settingsModel.saveColumnsettings(setting);
			}
		}				
	}
	
	/**
	 * Shifts the columns between the old and new positions and marks each one for saving; moving 2
	 * to 4 lowers 3 and 4 to 2 and 3, and moving 4 to 2 raises 2 and 3 to 3 and 4. The moved
	 * column is skipped by id.
	 */
	private void reindexColumns(int newIndexPosition, int oldIndexPosition, ColumnSettings columnSettings) {					
		if (newIndexPosition != oldIndexPosition) {					
			for (ColumnSettings column : columnsSettings) {						
				if (columnSettings.getId() != column.getId()){
					if (newIndexPosition > oldIndexPosition && column.getPosition() > oldIndexPosition && column.getPosition() <= newIndexPosition){
						column.setPosition(column.getPosition() - 1);
						if (!fieldsToSave.contains(column.getColumnName())){
							fieldsToSave.add(column.getColumnName());
						}
					}
					if (newIndexPosition < oldIndexPosition && column.getPosition() >= newIndexPosition && column.getPosition() < oldIndexPosition){
						column.setPosition(column.getPosition() + 1);
						if (!fieldsToSave.contains(column.getColumnName())){
							fieldsToSave.add(column.getColumnName());
						}
					}					
				}
			}
			
			// Clamps into 1..size, so 9 among 5 columns becomes 5 and 0 becomes 1.
			if (newIndexPosition > columnsSettings.size()){
				columnSettings.setPosition(columnsSettings.size());
			}
			else {
				if (newIndexPosition <= 0) {
					columnSettings.setPosition(1);
				}
			}					
		}
	}
	
	
	public void closeDialog() 				
	{
		// Dropping the reference lets a later showDialog build a fresh dialog.
		if(dialog != null)	dialog.closeDialog();
		dialog = null;
	}	
	
	public void showDialog(final String selectedColumn){						
		// Settings are reloaded on every call, so edits that were not saved are discarded; blank
		// display names are filled in.
		columnsSettings= settingsModel.getRowSettings(layoutId, tableName);		
		for (ColumnSettings item : columnsSettings) {
			if (Utils.isNullOrEmpty(item.display_name)){
				item.display_name = item.getDisplayName();
			}
		}
								
		isSettingsOkEdited = false;
		currentEditColumn = null;
		ArrayList<String> columns = tableForSettings.getColumns();		
		ArrayList<ValuePresentationPair> columnsPresentation = new ArrayList<ValuePresentationPair>();
				for (String column : columns) {
					columnsPresentation.add(new ValuePresentationPair(column, Utils.getStringResourceTextByResourceName(column)));				
				}		
		dialog = new ListModelEditDialog<ColumnSettings>(dialogContext, ColumnSettings.class);
		dialog.setTitle(Utils.getLocaleString(R.string.columns_settings_title));
		
		dialog.setModelIdentifiersItemsTitle(Utils.getLocaleString(R.string.columns_settings_fields));
		dialog.setIdentifierModelsItem(columnsPresentation);
		// A name not in the table gives index -1.
		dialog.setSelectedIdentityItem(columns.indexOf(selectedColumn));
		dialog.setDissmissListener(dismissListener);
		dialog.setCloseDialogAfterOk(true);
		
		// Must run after loading so every table column has a settings object for the listeners to
		// find.
		bindSettingsWithDefaultValues();
		
		dialog.SetClickOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The position change is applied before saving so shifted neighbours are already
				// in fieldsToSave.
				ColumnSettings settingsToSave = dialog.getModelDialogData();
				if (settingsToSave != null) {				
					reindexColumns(settingsToSave.getPosition(), oldIndexPosition, settingsToSave);					
					currentEditColumn = dialog.getSelectedIdentityItem();					
					
					saveEditedDialogData();					
					isSettingsOkEdited = true;
					dialog = null;					
				}
			}
		});
		
		dialog.setIdentifierSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Before switching columns, the edits of the column being left are read back so
				// its move shifts the others.
				if (currentEditColumn != null)				
				{
					ColumnSettings editedSettings = dialog.readEditedData();
					if (editedSettings != null)
						reindexColumns(editedSettings.getPosition(), oldIndexPosition, editedSettings);
				}
				
				ColumnSettings bindSettings = ColumnSettingsModel.getSettingsByColumnId(columnsSettings, dialog.getSelectedIdentityItem());					
				if (bindSettings != null)
				{																	
					// Records where the column started, so a later move can shift the other
					// columns. Columns the user selects are added to fieldsToSave.
					oldIndexPosition = bindSettings.getPosition();
					if (!fieldsToSave.contains(bindSettings.getColumnName())){
						fieldsToSave.add(bindSettings.getColumnName());
					}
				}				
				
				dialog.rebindDialogData(bindSettings);					
				currentEditColumn = dialog.getSelectedIdentityItem();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}					
		});
																
		dialog.showDialog();	
	}
			
	private void bindSettingsWithDefaultValues() {
		if (columnsSettings == null)
		{
			columnsSettings = new ArrayList<ColumnSettings>();
		}
		ArrayList<String> columns = tableForSettings.getColumns();
		for (String column : columns) {
			ColumnSettings bindSettings = ColumnSettingsModel.getSettingsByColumnId(columnsSettings, column);				
			if (bindSettings == null){
				// A column with no stored settings gets visible, width 100 and a display name; no
				// position is set here.
				ColumnSettings newSettings = new ColumnSettings();
				newSettings.setVisible(true);
				newSettings.setWidth(100);
				newSettings.setLayout(layoutId);				
				newSettings.setColumnName(column);
				newSettings.setTable(tableName);
				newSettings.display_name = newSettings.getDisplayName();
				columnsSettings.add(newSettings);
			}
		}
	}
	
	
}

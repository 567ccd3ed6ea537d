/*
 * Adds a table view to the metadata activity and keeps the table's state, including its filter,
 * across recreations and across separate launches of the same metadata. Saved state is looked up
 * first in the instance bundle and then in the session, under a key built from the metadata name
 * and type. getTableState then applies a predefined or launch-time filter on top, and
 * saveTableState writes to both places.
 */
package com.obnoria.erp.activities;

import android.os.Bundle;

import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.ModelBase;
import com.obnoria.erp.widgets.tabletree.FilterData;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.io.Serializable;

public class MetadataWithTableViewActivity<TModel extends ModelBase, TMetadata extends MetadataBase> extends MetadataBaseActivity<TModel, TMetadata>{
	
	private TableTreeLayout tableView;
	private int tableViewMenuId;
	
	 
	@Override
    protected void onCreateFromMetadata() {
    	super.onCreateFromMetadata();
    	// Read after super so that getMetadata is already set; 0 means the table has no context
    	// menu.
    	tableViewMenuId = getMetadata().getLayout().getTableViewMenuId();
    }
		
    /**
     * Prefers the instance bundle, and falls back to the session copy when the bundle is null or
     * holds no state, as on a fresh launch.
     */
    private TableTreeLayout.State getSavedTableState(Bundle savedInstanceState) {
    	TableTreeLayout.State result = null;
    	if (savedInstanceState != null) {
			result = (TableTreeLayout.State) savedInstanceState.getSerializable(TABLE_STATE);
    		if (result != null){
    			return result;
    		}
    	}
    	result = (TableTreeLayout.State) LiteErp.getSession().getSerializable(getUniqueIdentifier()+TABLE_STATE);
    	return result;
    }

    protected TableTreeLayout.State getTableState(Bundle savedInstanceState, TableTreeLayout tableView){
		TableTreeLayout.State state = getSavedTableState(savedInstanceState);
		if (state == null) {
			state = new TableTreeLayout.State();
		}

		// A filter from a subclass always takes priority over one passed in the launch extras; the
		// saved filter is kept only when neither is present.
		FilterData predefinedFilterData = getPredefinedFilterData();    	
	
		if (predefinedFilterData != null) {
			state.filterData = predefinedFilterData;
			state.isFilterOn = (predefinedFilterData != null) ;
		} else {
			Bundle bundle = getIntent().getExtras();
			Serializable filter = bundle.getSerializable(EXTRA_RELATED_REFERENCE_FILTER);
			if(filter != null) {
				state.filterData = (FilterData) filter;
				state.isFilterOn = true;
			}
		}
		return state;
    }
    
    
    protected void saveTableState(TableTreeLayout tableView, Bundle outState){
    	// The session copy is always written, so a later launch of the same metadata starts from
    	// this state even without a bundle.
    	LiteErp.getSession().putSerializable(getUniqueIdentifier() + TABLE_STATE, tableView.getState());
    	if (outState != null) {
			outState.putSerializable(TABLE_STATE, tableView.getState());
		}
    }
	
    /**
     * The name followed by the type's string form, so metadata that share a name but differ in
     * type keep separate session entries.
     */
    private String getUniqueIdentifier() {
		return getMetadata().getName() + getMetadata().getType();
	}

	protected void initColumnSettings() {
		getTableView().setColumnSettingsParams(this, getLayoutId());
	}

	public TableTreeLayout getTableView() {
		return tableView;
	}

	public void setTableView(TableTreeLayout tableView) {
		this.tableView = tableView;
	}

	public int getTableViewMenuId() {
		return tableViewMenuId;
	}
	
}

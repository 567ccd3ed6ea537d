/*
 * Reuses the dictionary drop-down, but fills it with the group rows of the edited object's own
 * table so that one can be picked as a parent. Each entry stores the group's code and shows its
 * name, after a blank first entry.
 */
package com.quavera.smartbusiness.hints;

import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceHierarchyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReferenceHierarhyParent_DropDown extends DictionaryItemDropDown {
	
	@Override
	protected List<ValueListTable> getDataList() throws SQLException{
		List<ValueListTable> items=new ArrayList<ValueListTable>();
		// The table comes from the runtime class of containerObject, which must be set before
		// setContext triggers this query.
		EmptyTableDao daoModel=LiteErp.getConfiguration().getOrmManager().getTableDaoInstance((Class) this.containerObject.getClass());
		// only group entries can be parents
		List<EmptyTable> dictionaryItems = daoModel.getDao().queryForEq("group", 1); 
	
		// A blank first entry gives the list a choice that names no group.
		items.add(new ValueListTable("", ""));
		if(dictionaryItems.size()>0) {
			for(EmptyTable emptyTable : dictionaryItems) {
				ReferenceHierarchyTable item = (ReferenceHierarchyTable)emptyTable; 
				items.add(new ValueListTable(item.getCode(), item.getName()));
			}				
		}
		return items;
	}

	
}

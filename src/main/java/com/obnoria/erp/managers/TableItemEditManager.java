/*
 * Shows a ModelEditDialog for one table record and stores the record when OK is pressed. Callers
 * set the record with setAnnotationTableToEdit, plus an optional title, model events and
 * listeners, and then call showEditor. The OK handler first lets onChangeModel adjust the record.
 * It then creates the record when its id is 0 or updates it otherwise. Last, it forwards the click
 * to OkClickListener. For a hierarchy record whose code changed, the children's parent column is
 * rewritten to the new code.
 */
package com.obnoria.erp.managers;

import android.app.Activity;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.obnoria.erp.data.CodeTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.HierarchyTable;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;

import java.sql.SQLException;

public class TableItemEditManager<TModel extends EmptyTable> {
	public interface OnChangeModel<TModel extends EmptyTable>{
		void onChangeModel(TModel model);
	}
	private OnChangeModel<TModel> onChangeModel;
	private View.OnClickListener OkClickListener;
	public void setOnChangeModel(OnChangeModel<TModel> onChangeModel){
		this.onChangeModel=onChangeModel;
	}
	public void setOkClickListener(View.OnClickListener okClickListener){
		this.OkClickListener=okClickListener;
	}
	private TModel table;
	public void setAnnotationTableToEdit(TModel table){
		this.table=table;
	}
	
	protected ModelEditDialog.ModelEvent modelEvents;
	
	public ModelEditDialog.ModelEvent getModelEvents() {
		return modelEvents;
	}
	public void setModelEvents(ModelEditDialog.ModelEvent modelEvents){
		 this.modelEvents=modelEvents;
	 }
	protected Activity context;
	protected ModelEditDialog<TModel> dialog;
	
    private String title;

	public void showEditor(Activity context) {
		this.context = context;

		// setAnnotationTableToEdit must be called first, because the dialog is built for the
		// record's runtime class.
		dialog = new ModelEditDialog<TModel>(context, table.getClass());
		// The title is read only here, so setTitle has to be called before showEditor.
		dialog.setTitle(title);
		dialog.setModelDialogData(table);
		dialog.setModelEvents(modelEvents);
		dialog.SetClickOkListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				try{
				   if(onChangeModel!=null){
					   onChangeModel.onChangeModel(table);
				   }
				   // An id of 0 marks a record that is not stored yet, so create inserts it
				   // instead of updating.
				   if(table.getId()==0){
						//для того, чтобы id сформировался
						Dao<TModel, Integer> dao = (Dao<TModel, Integer>)(Dao)LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(table.getClass()).getDao();
						dao.create(table);
				   }
				   else{
					   	CodeTable tableForUpdate = null;
						// The stored row is read before dao.update so that its old code is still
						// available for the comparison below.
						tableForUpdate = SQLiteHelper.getRecordById((Class<CodeTable>)table.getClass(), table.getId());
						Dao<TModel, Integer> dao = (Dao<TModel, Integer>)(Dao)LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(table.getClass()).getDao();
						dao.update(table);
					   
						// This compares the code stored before the update with the edited code.
						// For example, renaming code A1 to A2 runs "set parent = A2 where parent =
						// A1" on the same table.
						if (table instanceof HierarchyTable && !tableForUpdate.getCode().equals(((CodeTable)table).getCode())) {
							//необходимо изменить код в подчененных записях
							String updateParentCodeSql = "update {tbl_for_update} set parent = ? where parent = ?";
							updateParentCodeSql = updateParentCodeSql
									    .replace("{tbl_for_update}", LiteErpOrmHelper.getTableName(table.getClass()))
									    ;
							LiteErp.getDbHelper().getReadableDatabase().execSQL(updateParentCodeSql,
									new Object[] { ((CodeTable)table).getCode(), tableForUpdate.getCode() });
						}
					   
				   }
				   // This runs only when saving succeeded. A SQLException only prints its stack
				   // trace and skips this listener.
				   if(OkClickListener!=null){
					   OkClickListener.onClick(v);
				   }
					
				}catch(SQLException ex){
					ex.printStackTrace();
				}
			}
		});
		dialog.showDialog();

	}

	public void setTitle(String title) {
		this.title = title;
	}

}

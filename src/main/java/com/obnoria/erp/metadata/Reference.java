/*
 * Metadata for a reference: a table-backed item with an optional parent reference, an optional
 * explicit table name and an editable flag that defaults to false. The parent and the table name
 * are kept as raw strings and resolved on demand by the getters.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.MetadataHelper;

public class Reference<T extends EmptyTable> extends MetadataWithTable {

  private String parentReference;
  private String tableName;
  private boolean isEditable = false;


  public Reference() {
    super(MetadataTypes.REFERENCE);
  }

	public boolean isEditable() {
		return isEditable;
	}

  public void setEditAble(boolean isEditAble) {
    this.isEditable = isEditAble;
  }


  public Reference getParentReference() {
    // A null or empty name gives null; otherwise the parent is looked up through MetadataHelper at
    // call time.
    return (parentReference != null && !"".equals(parentReference)) ? MetadataHelper.getReference(parentReference) : null;
  }

  public void setParentReference(String parentReference) {
    this.parentReference = parentReference;
  }

  public String getTableName() {
    // A non-empty explicit table name wins; otherwise the name is derived from the table class.
    return (tableName != null && !"".equals(tableName)) ? tableName : LiteErpOrmHelper.getTableName(getTableClass());
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Returns the stored name without the table-class fallback, so it may be null or empty.
   */
  String getTableNameNotClass(){
    return this.tableName;
  }


  public String getParentReferenceName(){
    return this.parentReference;
  }
}

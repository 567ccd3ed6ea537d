/*
 * Model for charge documents, built on the shared document model and, by default, on the metadata
 * entry keyed "charge". New documents get the export settings prefix as agent code and a random
 * GUID. A date is filled in from the current time when none is set. Send and sync flags can be
 * flipped per document, and every row already marked as sent can be deleted in bulk.
 */
package com.quavera.smartbusiness.models;

import android.database.sqlite.SQLiteDatabase;

import com.quavera.smartbusiness.data.documents.ChargesDocumentTable;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.models.DocumentModel;

import java.util.Date;
import java.util.UUID;

public class ChargeDocumentModel extends DocumentModel implements Sendable{

	public ChargeDocumentModel() {
		super(LiteErp.getMetadataManager().getDocuments().get("charge"));
	}
	
	public ChargeDocumentModel(Document metadata) {
		super(metadata);
	}

	@Override
	public void invertSendStatus(ChangeStatus status) throws DocumentException {
		checkTable();
		ChargesDocumentTable table = getTable();
		if(status == ChangeStatus.Export){
			table.setSendStatus(((table.getSendStatus() == null) || (table.getSendStatus() == 0))? 1:0);
        }
        if(status == ChangeStatus.Sync){
            table.setSyncStatus(table.getSyncStatus()? 0: 1);
        }
	}

	@Override
	protected void setDefaulTabletDataForNewDoc() {
	    // A stored date of 0 means none was set; any nonzero date is kept unchanged.
	    if (this.getTable().getDateTime() == 0)
	        this.getTable().setDateTime(Utils.getDateWithoutHS(new Date(System.currentTimeMillis())));
	}

    public void deleteSendDocuments() {
        SQLiteDatabase db =  LiteErp.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        // Removes every row in this document class's table whose send_status is "1", for all
        // charge documents and not only the current one.
        db.delete(LiteErpOrmHelper.getTableName(getTable().getClass()), String.format("%s =  ?", "send_status"), new String[]{"1"});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public ChargesDocumentTable getTable() {
        return (ChargesDocumentTable) super.getTable();
    }

    @Override
    public void newDocument() throws DocumentException {
        super.newDocument();
        // The cast assumes the settings registered under "EXPORT_DOCS_SETTINGS" are an
        // ExportDocumentsSettings instance; any other type throws ClassCastException here.
        ExportDocumentsSettings settings = ((ExportDocumentsSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS"));
        getTable().setAgentCode(settings.getExportPrefix());
        getTable().setGuid_id(UUID.randomUUID());
    }
}

/*
 * Models the order document. The no-argument constructor takes the "order" metadata, and every new
 * order gets the configured export prefix as its agent code.
 */
package com.quavera.smartbusiness.models;

import com.quavera.smartbusiness.data.documents.OrdersTable;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Document;

public class OrderDocumentModel extends ItemsDocumentModel {

    public OrderDocumentModel() {
        super(LiteErp.getMetadataManager().getDocuments().get("order"));
    }

    public OrderDocumentModel(Document metadata) {
        super(metadata);
    }

    /**
     * The base initialization runs first, then the agent code is set from the current export
     * settings.
     */
    @Override
    public void newDocument() throws DocumentException {
        super.newDocument();
        ExportDocumentsSettings settings = (ExportDocumentsSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
        ((OrdersTable) getTable()).setAgentCode(settings.getExportPrefix());
    }
}

/*
 * Document model for inventorisation documents; it only passes the given metadata to the base
 * DocumentModel.
 */
package com.quavera.smartbusiness.models;

import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.models.DocumentModel;

public class InventorisationDocumentModel extends DocumentModel {


    public InventorisationDocumentModel(Document metadata) {
        super(metadata);
    }

}

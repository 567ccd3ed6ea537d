/*
 * Flips the send status of one journal entry: it opens the entity in the document model, inverts
 * the status through Sendable, saves it and refreshes the journal list. Models that do not
 * implement Sendable are only logged as a warning.
 */
package com.quavera.smartbusiness.helpers;

import com.quavera.smartbusiness.models.Sendable;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.models.DocumentModel;

public class JournalHelper {
    public static void invertSendStatus(JournalActivity journal, DocumentModel documentModel, long entityId, Sendable.ChangeStatus changeStatus) throws DocumentException {
        if (!(documentModel instanceof Sendable)) {
            Logger.warning("Trying to invers non-sendabale document");
            return;
        }

        documentModel.open(entityId);
        ((Sendable)documentModel).invertSendStatus(changeStatus);
        documentModel.update();

        journal.updateListView(null);
    }
}

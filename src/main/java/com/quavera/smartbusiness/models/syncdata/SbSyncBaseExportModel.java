/*
 * Supplies the agent code for XML sync exports. It reads the code from the export documents
 * settings, which each instance looks up once when it is created.
 */
package com.quavera.smartbusiness.models.syncdata;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.models.SyncXmlExportBaseModel;

public class SbSyncBaseExportModel extends SyncXmlExportBaseModel {
	/**
	 * Looked up by the "EXPORT_DOCS_SETTINGS" key and cast, so the instance registered under that
	 * key must be an ExportDocumentsSettings.
	 */
	protected ExportDocumentsSettings exportSettings = (ExportDocumentsSettings)SbLiteErp
			.getConfiguration().getSettingsManager()
			.getSettingsInstance("EXPORT_DOCS_SETTINGS");

	public SbSyncBaseExportModel(MetadataBase metaDataModel) {
		super(metaDataModel);
	}

	@Override
	protected String getAgentCode() {
		return exportSettings.getExportPrefix();
	}
}

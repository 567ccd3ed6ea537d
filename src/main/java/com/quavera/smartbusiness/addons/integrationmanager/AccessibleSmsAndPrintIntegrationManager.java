/*
 * Supplies the SMS/email manager for report screens and grants this addon without any in-app
 * purchase or demo check. getDocumentSmsEmailManager maps the managed activity's metadata name to
 * a report-specific manager, each with its own pair of email and SMS settings keys. Access depends
 * only on the external storage permission.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.addons.managers.ChargesReportSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.DocSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.FinResultsReportSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.ItemsFlowByTpReportEmailManager;
import com.quavera.smartbusiness.addons.managers.ItemsFlowReportSmsEmailManager;
import com.quavera.smartbusiness.addons.managers.ReportRouteSmsEmailManager;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.data.Addon;

public class AccessibleSmsAndPrintIntegrationManager extends SmsAndPrintAddonIntegrationManager {

	public AccessibleSmsAndPrintIntegrationManager(Addon addOn) {
		super(addOn);
	}

	@Override
	public DocSmsEmailManager getDocumentSmsEmailManager() {
		// Names are compared exactly; any name not listed falls through to the null at the end, so
		// non-report screens get no manager.
		if ( "fin_results".equals(activityToManaged.getMetadata().getName())) {
			return new FinResultsReportSmsEmailManager(activityToManaged,"FIN_RESULTS_REPORT_EMAIL_SETTINGS","FIN_RESULTS_REPORT_SMS_SETTINGS");
		} else if ( "charges_details".equals(activityToManaged.getMetadata().getName())) {
			return new ChargesReportSmsEmailManager(activityToManaged,"CHARGES_REPORT_EMAIL_SETTINGS","CHARGES_REPORT_SMS_SETTINGS");
		} else if ( "items_flow".equals(activityToManaged.getMetadata().getName())) {
			return new ItemsFlowReportSmsEmailManager(activityToManaged,"ITEMS_FLOW_REPORT_EMAIL_SETTINGS","ITEMS_FLOW_REPORT_SMS_SETTINGS");
		} else if ( "routes_details".equals(activityToManaged.getMetadata().getName())) {
			// The route report has its own settings, so its template never fixes the financial
			// results report's template.
			return new ReportRouteSmsEmailManager(activityToManaged,"ROUTES_REPORT_EMAIL_SETTINGS","ROUTES_REPORT_SMS_SETTINGS");
		} else if ( "items_flow_by_tp".equals(activityToManaged.getMetadata().getName())) {
			return new ItemsFlowByTpReportEmailManager(activityToManaged,"SALED_ITEMS_BY_TB_EMAIL_SETTINGS","SALED_ITEMS_BY_TB_SMS_SETTINGS");
		}

		return null;
	}

	@Override
	public boolean showAddon() {
		// Always shown, without consulting any in-app item settings.
		return true;
	}

	@Override
	public boolean isAccessible() {
		// No demo use is counted and no purchase prompt can appear; without the permission the
		// result is false.
		return SbUtils.checkExternalStoragePermission( activityToManaged);
	}
	
	@Override
	protected InAppItemInfo getInAppAddonSettings() {
		// No in-app item backs this addon; showAddon and isAccessible here are overridden and do
		// not read this value.
		return null;
	}

	@Override
	public boolean processUISuccessInstallAddon() {
		return false;
	}
}

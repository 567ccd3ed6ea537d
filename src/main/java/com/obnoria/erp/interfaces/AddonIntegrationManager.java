package com.obnoria.erp.interfaces;

import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.Addon;

/**
 * Base for add-on integrations; subclasses decide visibility, access and post-install handling for
 * the add-on given at construction.
 */
public abstract class AddonIntegrationManager {	
	
	protected Addon addon;
	
	public AddonIntegrationManager(Addon addon) {
		this.addon = addon;
	}
	
	//Показывать или нет аддон. Если показывать то true
	public abstract boolean showAddon();
	
	//Определяет достпен ли аддон для работы. Если да - true
	public abstract boolean isAccessible();
	
	//функция выполняется некоторый код при успехной установке адона
	public abstract boolean processUISuccessInstallAddon();
	
	/**
	 * Gives the integration the activity it acts on; call before methods that touch that
	 * activity's UI.
	 */
	public abstract void setActivityToManage(MetadataBaseActivity activity);
}

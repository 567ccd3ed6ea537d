/*
 * Holds the metadata common to every element type: type, name, icon, layout, activity class,
 * presentation key, addons, and the model classes used for editing, export and import. The model,
 * export and import instances are created on first request and then reused. Export and import
 * models are built through a constructor that takes a MetadataBase, and this element is passed to
 * it. getId and getPresentation resolve through MetadataHelper and Utils.
 */
package com.obnoria.erp.metadata;

import android.app.Activity;

import com.obnoria.erp.data.Addon;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.AddonIntegrationManager;
import com.obnoria.erp.models.ModelBase;
import com.obnoria.erp.models.SyncExportBaseModel;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.ArrayList;
import java.util.List;

public class MetadataBase {
	private MetadataTypes type;
	private String name;
	/**
	 * 0 means the id has not been looked up yet. getId caches any nonzero result, but a lookup
	 * that returns 0 is repeated on every call.
	 */
	private long id = 0;
	private Icon icon;
	private Class<? extends ModelBase> modelClass;
	protected ModelBase model; // создаётся лениво в getModelInstance
	private Class<? extends SyncExportBaseModel> exportModelClass;
	protected SyncExportBaseModel exportModel; // создаётся лениво в getExportModelInstance
	private Class<? extends SyncXmlImportBaseModel> importModelClass;
	protected SyncXmlImportBaseModel importModel; // создаётся лениво в getImportModelInstance
	private Layout layout;
	private Class<? extends Activity> activityClass;
	private String presentation;// представление; задаётся ключом строкового ресурса
	List<Addon> addons;
		
	public MetadataBase(MetadataTypes type) {
		this.type = type;
		addons = new ArrayList<Addon>();
	}
	
	public List<Addon> getAddons(){
		return addons;
	}
	
	public void addAddon(Addon addon){
		addons.add(addon);
	}
	
	/**
	 * Returns the addon instance of the first addon that is both main-element related and of
	 * ElementRelated integration type. Returns null when no addon matches.
	 */
	public AddonIntegrationManager getRelatedToElementAddonInstance(){
		if(addons.size()>0){
			for(Addon itm:addons){
				if(itm.isMainElementRelated() && itm.getAddonIntegrationType()==Addon.AddonIntegrationType.ElementRelated){
					return itm.getAddonInstance();
				}
			}
		}
		return null;
	}
	
	public Class<? extends Activity> getActivityClass(){
		return activityClass;
	}
	
	public void setActivityClass(Class<? extends Activity> cls){
		activityClass = cls;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	/**
	 * @return the icon
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Class<? extends ModelBase> getModelClass(){
		return modelClass;
	}
	
	/**
	 * Returns null when no import class was set. Otherwise the class must declare a constructor
	 * taking MetadataBase. Any reflection failure is logged and rethrown as
	 * IllegalArgumentException, and importModel stays null so the next call retries.
	 */
	public SyncXmlImportBaseModel getImportModelInstance(){
		if(importModel==null && importModelClass!=null){
			try {
				importModel = importModelClass.getDeclaredConstructor(MetadataBase.class).newInstance(this);
			} catch (Exception e) {
				Logger.exception(e);
				throw new IllegalArgumentException(e);
			}
		}
		return importModel;
	}
	
	/**
	 * Works like getImportModelInstance, using exportModelClass.
	 */
	public SyncExportBaseModel getExportModelInstance(){
		if(exportModel==null && exportModelClass!=null){
			try {
				exportModel = exportModelClass.getDeclaredConstructor(MetadataBase.class).newInstance(this);
			} catch (Exception e) {
				Logger.exception(e);
				throw new IllegalArgumentException(e);
			}
		}
		return exportModel;
	}
	
	/**
	 * Creation is left to MetadataHelper, and a null result is retried on the next call.
	 */
	public ModelBase getModelInstance(){
		if(model==null){
			model = MetadataHelper.createModelInstance(this);
		}
		return model;
	}
	
	public void setModelClass(Class<? extends ModelBase> referenceModel) {
		this.modelClass = referenceModel;
	}
	
	public void setExportModelClass(Class<? extends SyncExportBaseModel> exportModelClass) {
		this.exportModelClass = exportModelClass;
	}
	
	public void setImportModelClass(Class<? extends SyncXmlImportBaseModel> importModelClass) {
		this.importModelClass = importModelClass;
	}
	
	public Layout getLayout(){
		return layout;
	}
	
	public void setLayout(Layout layout){
		this.layout = layout;
	}

	/**
	 * @return the type
	 */
	public MetadataTypes getType() {
		return type;
	}
	public String getPresentation() {
		// Falls back to the name when presentation is null or empty. For example, with
		// presentation unset and name Goods, the string resource named Goods is looked up.
		return Utils.getStringResourceTextByResourceName(Utils.isNullOrEmpty(presentation)?name:presentation);
	}
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public long getId(){
		if(id==0){
			id = MetadataHelper.getMetadataId(type, name);
		}
		return id;
	}
}

/*
 * Holds the settings of one add-on and creates its integration manager lazily by reflection, using
 * the stored integration class. getAddonInstance builds the manager on first use through a public
 * constructor that takes an Addon, passing this object in, and caches the result. hasAddon and
 * getAddonIntegrationType both go through getAddonInstance, so either can trigger that creation.
 * The element-related flag only counts once a manager exists, and only when that manager does not
 * implement the menu interface.
 */
package com.obnoria.erp.data;

import com.obnoria.erp.interfaces.AddonIntegrationManager;
import com.obnoria.erp.interfaces.IMenuAddonIntegrationManager;

import java.lang.reflect.InvocationTargetException;

public class Addon {
  private boolean isMainElementRelated;
  private String related_sku_id;
  private AddonIntegrationManager addonInstance;
  private boolean isMenuIntegrated;
  private Class<? extends AddonIntegrationManager> addonIntegrationClass;

  public enum AddonIntegrationType{
    Menu, ElementRelated, UNDEFINED;
  }

  /**
   * Leaves the integration class null, so getAddonInstance returns null and hasAddon returns false
   * until setAddonIntegrationClass is called.
   */
  public Addon () {
    this.isMainElementRelated = false;
  }

  public Addon(String related_sku_id, Class<? extends AddonIntegrationManager> addonIntegrationClass, boolean isMainElementRelated, boolean isMenuIntegrated) {
    this.related_sku_id = related_sku_id;
    this.addonIntegrationClass = addonIntegrationClass;
    this.isMainElementRelated = isMainElementRelated;
    this.isMenuIntegrated = isMenuIntegrated;
  }

  public boolean isMainElementRelated() {
    return isMainElementRelated;
  }

  public void setMainElementRelated(boolean isMainElementRelated) {
    this.isMainElementRelated = isMainElementRelated;
  }

  public boolean isMenuIntegrated() {
    return isMenuIntegrated;
  }

  public void setMenuIntegrated(boolean isMenuIntegrated) {
    this.isMenuIntegrated = isMenuIntegrated;
  }

  public Class<? extends AddonIntegrationManager> getAddonIntegrationClass() {
    return addonIntegrationClass;
  }

  public void setAddonIntegrationClass(Class<? extends AddonIntegrationManager> addonIntegrationClass) {
    this.addonIntegrationClass = addonIntegrationClass;
  }

  public boolean hasAddon() {
    return getAddonInstance() != null;
  }

  public String getRelatedSkuId() {
    return related_sku_id;
  }

  public void setRelatedSkuId(String related_sku_id) {
    this.related_sku_id = related_sku_id;
  }

  /**
   * Returns the cached manager when there is one. If creation throws, the stack trace is printed
   * and null is returned, and the next call tries again. Calling setAddonIntegrationClass after a
   * manager exists does not replace the cached manager.
   */
  public AddonIntegrationManager getAddonInstance() {
    if (addonIntegrationClass != null && addonInstance == null) {
      try {
        // The class must have a public constructor taking exactly one Addon argument; otherwise
        // NoSuchMethodException is caught and the instance stays null.
        addonInstance = addonIntegrationClass.getConstructor(Addon.class).newInstance(this);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }

    return addonInstance;
  }

  /**
   * A manager implementing IMenuAddonIntegrationManager gives Menu whatever the flags are. Any
   * other manager gives ElementRelated only when isMainElementRelated is true. A null manager
   * fails both instanceof tests and gives UNDEFINED.
   */
  public AddonIntegrationType getAddonIntegrationType(){
    return getAddonInstance() instanceof IMenuAddonIntegrationManager ? AddonIntegrationType.Menu : getAddonInstance() instanceof AddonIntegrationManager && isMainElementRelated  ?
        AddonIntegrationType.ElementRelated : AddonIntegrationType.UNDEFINED;
  }

}

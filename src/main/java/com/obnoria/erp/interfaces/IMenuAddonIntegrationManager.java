package com.obnoria.erp.interfaces;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Lets an add-on change the options menu and handle the items it added.
 */
public interface IMenuAddonIntegrationManager {
	
	//Производит метаданные интеграции аддонов, например изменяет меняет меню 
	public void processOnCreateMenu(Menu menu);
	
	/**
	 * Returns true when the item was handled by the add-on, so the caller can stop further
	 * handling.
	 */
	public boolean processOnOptioMenuItemSelected(MenuItem item);
	
}

/*
 * Holds the state the rest of the app reaches through LiteERPActivity.getEnvironment(): the chosen
 * Configuration, the ORM helper built from it, a lazily read License and an in-memory Session.
 * setConfiguration has to run before getConfiguration or startConfigurationActivity can return
 * anything useful. The license is read from the activity's files directory on first request and
 * cached until reloadLicense clears it. The start methods build explicit Intents and fall back to
 * the current LiteERPActivity when no parent is given.
 */
package com.obnoria.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnoria.erp.configuration.Configuration;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.license.License;
import com.obnoria.erp.license.LicenseManager;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import junit.framework.Assert;

public class Environment {
	
	private LiteErpOrmHelper ormHelper;
	private Configuration configuration;
    private License license;
	private ResourceBundle resourceBundle;
	private Session session = new Session();
	
	public Environment() {
		super();
	}
	
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
        // set current database version
        LiteErpOrmHelper.DATABASE_VERSION = configuration.getDatabaseVersion();
        this.ormHelper = new LiteErpOrmHelper(LiteERPActivity.getActivity());
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}

    public Session getSession() {
        return session;
    }

	/**
	 * Unlike getLicense, this passes read failures to the caller; a successful read is cached for
	 * later calls.
	 */
	public License getLicenseOrThrow() throws FileNotFoundException, LicenseManager.LicenseException {
		if (license == null) {
			license = new LicenseManager().readLicense(LiteERPActivity.getActivity().getFilesDir());
		}
		return license;
	}
	
	/**
	 * Clearing the cache forces a fresh read, and the result is null if that read fails.
	 */
	public License reloadLicense() {
		this.license = null;
		return getLicense();
	}
	
	/**
	 * A read failure yields null and leaves the cache empty, so the next call tries to read the
	 * file again.
	 */
	public License getLicense() {
		if (license == null) {
		    try {
				license = new LicenseManager().readLicense(LiteERPActivity.getActivity().getFilesDir());
			} catch (FileNotFoundException e) {
				return null;
			} catch (LicenseManager.LicenseException e) {
				return null;
			}
		}
        return license;
	}

	@Deprecated
	public String getLocaleMessage(int key) {
		return LiteERPActivity.getActivity().getResources().getString(key);
	}

    @Deprecated
	public String getLocaleMessage(int key, Object ... params) {
		String s;
		try {
			s = MessageFormat.format(getLocaleMessage(key),  params); 
		} catch (MissingResourceException e) {
			s = "!" + String.valueOf(key) + "!";
		}
		return s;
	}
	
	public void startConfigurationActivity() {
		startActivity(configuration.getStartingClass(), null, null); 
	}
	
	public void startActivity(Class<?> startActivity, Activity parent, Bundle extras) {
		Activity parentActivity;
		if (parent != null) {
			Assert.assertTrue(parent instanceof Activity);
			parentActivity = parent;
		} else {
			parentActivity = LiteERPActivity.getActivity();
		}
		Intent intent = new Intent(parentActivity, startActivity);
		if (extras != null)
			intent.putExtras(extras);
		parentActivity.startActivity(intent);
	}

	public void startActivityForResult(Class<?> mobject, Activity parent, int requestCode, Bundle extras) {
		Activity parentActivity;
		if (parent != null) {
			Assert.assertTrue(parent instanceof Activity);
			parentActivity = parent;
		} else {
			parentActivity = LiteERPActivity.getActivity();
		}
		Intent intent = new Intent(LiteERPActivity.getActivity(), mobject);
		// The request code is also copied into the extras under "request_code"; extras put after
		// it replace it if they use the same key.
		intent.putExtra("request_code", requestCode);
		if (extras != null)
			intent.putExtras(extras);
		parentActivity.startActivityForResult(intent, requestCode);
	}

}

/*
 * Launch activity that picks a Configuration, prepares the database and starts the configured
 * first screen. onCreate takes the configuration class name from the "configuration" intent extra
 * or from the conf_classname resource. It instantiates that class by reflection into a new
 * Environment, turns on SQLite foreign keys and calls launchConfiguration. That method shows a
 * progress dialog and runs metadata parsing, table creation, default data, settings loading and
 * optional GPS tracking on a worker thread, which reports to a main-thread Handler with 0 for
 * success or an ALERT_ code for failure. The constructor stores each instance in a static field,
 * which getActivity and getEnvironment expose to other classes.
 */
package com.obnoria.erp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obnoria.erp.configuration.Configuration;
import com.obnoria.erp.data.ApplicationSettings;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.SerializeModelManager;
import com.obnoria.erp.metadata.MetadataParseException;
import com.obnoria.erp.services.GpsTrackerService;
import com.obnoria.erp.settings.GpsSettings;

import java.sql.SQLException;

public class LiteERPActivity extends Activity {

	/**
	 * These are dialog ids for onCreateDialog; ALERT_ERROR_METADATA and ALERT_ERROR_INITING_DATA
	 * also travel as Handler message codes, so none of them may equal 0, the success code.
	 */
	protected final static int ALERT_NO_CONFIGURATION = 0;
	protected final static int ALERT_UNKNOWN_CONF_CLASS = 1;
    protected static final int ALERT_ERROR_METADATA = 3;
    protected static final int ALERT_ERROR_INITING_DATA = 4;

	/**
	 * The constructor sets this, so it refers to the most recently created instance, and other
	 * classes read it statically.
	 */
	protected static LiteERPActivity activity;
	protected Environment environment;
    protected LiteErpOrmHelper dbHelper;
    protected ApplicationSettings appSettings;
    /**
     * This is separate from the local Handler in launchConfiguration and is only handed out
     * through getHandler.
     */
    protected Handler handler = new Handler();

	public LiteERPActivity() {
		super();
        // Sets the ORMLite logging level through its system property before any database work is
        // done by this activity.
        System.setProperty("com.j256.ormlite.logger.level", "TRACE");
		activity = this;
	}
	
	/**
	 * Logs instead of throwing when no instance exists, so callers still receive null.
	 */
	public static LiteERPActivity getActivity() {
		if (activity == null) {
            Logger.error("Activity become NULL! Very strange");
		}
		return activity;
	}

	public static Configuration getConfiguration() {
		return getEnvironment().getConfiguration();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		environment = new Environment();

  		// obtain Configuration class name
  		String confClassName = getConfigurationClassName();
        if (confClassName == null) {
            // neither from external starting, nor from internal
            showDialog(ALERT_NO_CONFIGURATION);

        } else {
            if (!setConfiguration(confClassName)) {
                // explicit configuration class setted, but class wasn't inited
                showDialog(ALERT_UNKNOWN_CONF_CLASS);
            } else {
                // Database helper for using sql queries and classes of tables
                dbHelper = LiteErpOrmHelper.getNewHelper();
                dbHelper.getWritableDatabase().execSQL("PRAGMA foreign_keys = ON;");

                //Launch configuration activity (login window)
                launchConfiguration();
            }
        }
    }

    protected void launchConfiguration() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                Utils.getLocaleString(R.string.LAUNCHING_APPLICATION));

        ((TextView)progressDialog.findViewById(android.R.id.message)).setTextColor(Color.WHITE);
        // It is created on the main thread, so handleMessage runs where dialogs and activities may
        // be started; the progress dialog is dismissed for every outcome.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                if(msg.what==0){
                    // The stored language applies before the first screen reads its texts.
                    environment.getConfiguration().getLocalizeManager().localizeApp(LiteERPActivity.this);
                    environment.startConfigurationActivity();
                }else{
                    // A non-zero code here is ALERT_ERROR_METADATA or ALERT_ERROR_INITING_DATA,
                    // which onCreateDialog maps to alerts that finish the activity.
                    showDialog(msg.what, null);
                }
            }
        };


        Thread thread = new Thread() {
            public void run() {

                // Each failing stage sends its own code and returns, so the later stages and the
                // success message are skipped.
                try {
                    // init metadata
                    environment.getConfiguration().initMetadata();
                } catch (MetadataParseException e) {
                    Logger.exception(e);
                    handler.sendEmptyMessage(ALERT_ERROR_METADATA);
                    return;
                }

                try {
                    environment.getConfiguration().initSqlTables();
                    environment.getConfiguration().initDBTablesDefaulData();
                } catch (SQLException e) {
                    Logger.exception(e);
                    handler.sendEmptyMessage(ALERT_ERROR_INITING_DATA);
                    return;
                }

                //begin to read serializable objects
                appSettings = SerializeModelManager.getDeserializedObjFromFile(ApplicationSettings.class);
                // When deserialisation returns null, fresh defaults are used, so appSettings is
                // non-null once the thread passes this point.
                if (appSettings == null) {
                    appSettings = new ApplicationSettings();
                }
                //Start the gps tracking service
                GpsSettings gpsSettings = (GpsSettings) LiteErp.getConfiguration().getSettingsManager().
                        getSettingsInstance("GPS_SETTINGS");
                // Tracking starts only when a GPS_SETTINGS instance exists and is enabled; its
                // interval and provider flags are passed on unchanged.
                if (gpsSettings != null && gpsSettings.isEnabled()) {
                    GpsTrackerService.startService(LiteERPActivity.this, gpsSettings.getInterval(), gpsSettings.useNetworkProvider,
                            gpsSettings.useGPSProvide);
                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // Settings are written back before the shared helper is released and the reference is
        // dropped.
        SerializeModelManager.serializeObjToFile(appSettings);

        LiteErpOrmHelper.releaseNewHelper();
        dbHelper = null;
        super.onDestroy();
    }

    public ApplicationSettings getApplicationSettings() {
        return appSettings;
    }


    protected String getConfigurationClassName() {
    	// first, check the class name passed by the opening Activity
        String confClassName = null;
	    // An explicit extra overrides the resource default, and a "configuration" value that is
	    // not a String is ignored.
	    Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null) {
	    	Object configurationArg = bundle.get("configuration");
	    	if (configurationArg instanceof String) {
	    		confClassName = (String) configurationArg;
	    	}
	    }
	    if (confClassName == null) {
	    	// otherwise use the configuration set in application resources
	    	confClassName = getResources().getString(R.string.conf_classname);
	    }
	    return confClassName;
    }
    
    /**
     * Returns true only when the class loads, is built by its no-argument constructor, casts to
     * Configuration and is installed in the environment; each failure is logged and yields false.
     */
    protected boolean setConfiguration(String confClassName) {
    	boolean result = false; // by default - bad
		try {
			Class<?> cl = Class.forName(confClassName);
	        Configuration conf = (Configuration) cl.newInstance();
	        environment.setConfiguration(conf);
	        result = true; // everything is good if we get to this point
		} catch (ClassNotFoundException e) {
			Logger.error("Configuration class not found");
			// Logs the class loader chain from this class up to the bootstrap loader, where
			// getParent returns null, to show where the lookup ran.
			ClassLoader cl = getClass().getClassLoader();
			while (cl != null) {
				Logger.error("====> class loader: " + cl.getClass().toString());
				cl = cl.getParent();
			}
			Logger.exception(e);
		} catch (InstantiationException e) {
			Logger.error("Configuration class instantination error");
		} catch (IllegalAccessException e) {
			Logger.error("Configuration class illegal access error");
		} catch (ClassCastException e) {
			Logger.error("Configuration class isn't instance of " + Configuration.class.getName());
		}
		return result;
    }
    
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		// This stays 0 for the two configuration alerts, which build their dialog directly; the
		// two error cases only set a string id and share the construction below.
		int errorStringId = 0;
		switch (id) {

            case ALERT_NO_CONFIGURATION:
                dialog = AlertHelper.simpleAlert(this, R.string.noConfiguration, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                break;

            case ALERT_UNKNOWN_CONF_CLASS:
                dialog = AlertHelper.simpleAlert(this, R.string.errorCreatingConfiguration,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                break;

            case ALERT_ERROR_METADATA:
                errorStringId = R.string.error_getting_metadata;
                dialog = null;
                break;
            case ALERT_ERROR_INITING_DATA:
                errorStringId = R.string.error_initing_data;
                dialog = null;
                break;
		}

        // Every dialog built in this method finishes the activity when its button is clicked, and
        // an unknown id returns null.
        if(errorStringId != 0) {
            dialog = AlertHelper.simpleAlert(this, errorStringId,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
        }


        return dialog;
	}

    /**
     * Goes through the static instance, so it reflects the environment of the last created
     * activity.
     */
    public static Environment getEnvironment() {
		return getActivity().environment;
	}

    public LiteErpOrmHelper getDbHelper() {
        return dbHelper;
    }

    public Handler getHandler(){
        return handler;
    }
    
}

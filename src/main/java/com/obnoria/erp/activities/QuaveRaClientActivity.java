/*
 * Runs the screen where the user picks an exchange from a spinner and starts a local or remote
 * exchange with a server through QuaveRaClientManager, then shows the result in a log view. When
 * the screen is created it reads the license to choose the user name sent with each exchange.
 * Without a valid license it falls back to a demo name and shows one of several alert dialogs,
 * chosen by id. The exchange list is loaded once in the constructor and is shared by the spinner,
 * the exchange call and the post-exchange check. All three index that list by spinner position, so
 * the adapter order must match it.
 */
package com.obnoria.erp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.dialogs.SimpleTextDialog;
import com.obnoria.erp.extensions.QuaveRaClientManager;
import com.obnoria.erp.extensions.exchange.Exchange;
import com.obnoria.erp.extensions.exchange.ExchangeLog;
import com.obnoria.erp.extensions.exchange.ExchangeManager;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.license.License;
import com.obnoria.erp.license.LicenseManager;
import com.obnoria.erp.settings.ClientServerSettings;
import com.obnoria.erp.settings.GlobalSettings;

import java.io.FileNotFoundException;

public class QuaveRaClientActivity extends MetadataBaseActivity implements
		QuaveRaClientManager.Listener {

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog, whose switch has no
	 * default, so an unknown id yields a null dialog.
	 */
	private static final int CONTINUE_INSTALL_DLG = 1;
	private static final String DEMO_USER = "DEMO_USER";
	private static final int NO_LICENSE_DLG = 2;
	private static final int CORRUPTED_LICENSE_DLG = 3;
	private static final int LICENSE_SOON_EXPIRED_DLG = 4;
	private static final int LICENSE_EXPIRED_DLG = 5;
	
	/**
	 * Bundle key that carries the remaining days from checkLicense to the soon-expired dialog.
	 */
	private static final String ARG_DAYS_LEFT = "days_left";
	
	/**
	 * Application-settings key under which the spinner position survives between launches.
	 */
	private static final String AS_SELECTED_EXCHANGE = "selectedExchange";

	private ExchangeManager exchangeSettings;
	
	/**
	 * Runs before onCreate, so the debug flag is copied from GLOBAL_SETTINGS and the exchange list
	 * is loaded before any view is bound.
	 */
	public QuaveRaClientActivity() {
		super();
		this.setLayout(R.layout.client_to_palmserver);
		this.setMenu(R.menu.settings);
		
		GlobalSettings applicationSettings = (GlobalSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("GLOBAL_SETTINGS");
        
		exchangeSettings = new ExchangeManager();
        exchangeSettings.setDebugMode(applicationSettings.isDebugMode());
        exchangeSettings.load();	
	}
	
	/**
	 * A new manager is created for each exchange request; threadInterrupted and the
	 * continue-install dialog act on the latest one.
	 */
	private QuaveRaClientManager clientManager;

	/**
	 * Stays null until checkLicense assigns it; exchange() does nothing while it is null.
	 */
	private String userAgent;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		checkLicense();
	}
	
	/**
	 * Every path sets userAgent. An unexpired license supplies its user name and warns only below
	 * 7 days: 3 days left shows the dialog with "3", while 7 shows nothing. An expired, missing or
	 * unreadable license falls back to DEMO_USER with its own dialog.
	 */
	private void checkLicense() {
		License license;
		try {
			license = LiteErp.getEnvironment()
					.getLicenseOrThrow();
			
			if(!license.isExpired()){
			
				this.userAgent = license.getUserName();

				int daysLeft = license.daysBeforeExparation();
				if(daysLeft < 7){
					Bundle args = new Bundle();
					args.putInt(ARG_DAYS_LEFT, daysLeft);
					showDialog(LICENSE_SOON_EXPIRED_DLG, args);
				}
				
			}else{
				this.userAgent = DEMO_USER;
				showDialog(LICENSE_EXPIRED_DLG);
			}
			
		} catch (FileNotFoundException e) {
			this.userAgent = DEMO_USER;
			showDialog(NO_LICENSE_DLG);
			
		} catch (LicenseManager.LicenseException e) {
			this.userAgent = DEMO_USER;
			Logger.error(e.getLocalizedMessage());
			showDialog(CORRUPTED_LICENSE_DLG);
		}
	}
	
	/**
	 * The selection is saved before super.onDestroy; INVALID_POSITION is skipped, so a previously
	 * stored value is kept.
	 */
	@Override
	protected void onDestroy(){
		//сохраняем выбранное значение в спинере
		Spinner spinner = (Spinner) this.findViewById(R.id.exchange_list);
        int position = spinner.getSelectedItemPosition();
        if(position != Spinner.INVALID_POSITION){
        	LiteErp.getApplicationSettings().put(AS_SELECTED_EXCHANGE, position);
        }
		
		super.onDestroy();
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		
		Button btn = (Button) this.findViewById(R.id.btn_local);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// локальный обмен
				exchange(1);
				
			}
		});
		
		btn = (Button) this.findViewById(R.id.btn_remote);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// удаленный обмен
				exchange(2);
			}
		});
		
		// Binding comes after the listeners are set, and it also restores the saved selection.
		bindSpinnerData();
	}

	/**
	 * Connection settings are fetched on every press, so edits made through the settings menu
	 * apply to the next exchange. If they are missing, a message is shown and nothing is sent.
	 */
	private void exchange(int exchangeType) {
		if(this.userAgent == null){
			return;
		}
		ClientServerSettings connectSettings = 
				(ClientServerSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("CONNECT_TO_SERVER_SETTINGS");
		if(connectSettings != null)
		{
			this.clientManager = new QuaveRaClientManager(connectSettings, this); 
			this.clientManager.setListener(this);
			
			Spinner spinner = (Spinner) this.findViewById(R.id.exchange_list);
			int position = spinner.getSelectedItemPosition();
			// The spinner position indexes getExchanges() directly, relying on bindSpinnerData
			// having added presentations in list order.
			this.clientManager.doExchange(exchangeSettings.getExchanges().get(position), this.userAgent, exchangeType);
		}
		else{
			SimpleTextDialog.ShowAlertText(this, "Операция невозможна - вы не установили настройки для соединения c сервером.", null);
		}
		
	}

	/**
	 * Rebuilds the adapter from the current exchange list and restores the stored position only if
	 * it is in range. For example, a saved 5 with three entries is ignored. It is called again
	 * after a new exchange file arrives.
	 */
	private void bindSpinnerData(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item);
        
		for (Exchange exchange : exchangeSettings.getExchanges()) {
			adapter.add(exchange.getPresentation());
		}
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) this.findViewById(R.id.exchange_list);
		spinner.setAdapter(adapter);
		
		//устанавливаем выбранное значение в спинере
        Integer position = LiteErp.getApplicationSettings().getInt(AS_SELECTED_EXCHANGE);
        if(position != null && position < adapter.getCount())
        	spinner.setSelection(position);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the settings item is handled here; other items go to the base activity.
		if(item.getItemId() == R.id.settings){
			this.showServerSettings();
			result = true;
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	private void showServerSettings(){		
		LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("CONNECT_TO_SERVER_SETTINGS").showSettings(this);
	}

	/**
	 * Called by the manager when an exchange finishes. The success path may first add notes from
	 * checkIfSystemFileUploaded. The summary is then appended, the log view refreshed, and the
	 * same text shown in an alert.
	 */
	public void onExchangeDone(ExchangeLog log) {
		
		String msg;
		if(log.isErrorsHappened()){
			msg = LiteErp.getLocaleString(R.string.exchangeErrors);
		}else{
			msg = LiteErp.getLocaleString(R.string.exchangeOK);
			
			// Runs only without errors, because it may reload the exchange list or the license.
			checkIfSystemFileUploaded(log);
		}
		
		log.add(3, msg);
		
		this.updateLogView(log);
		
		AlertHelper.simpleAlertText(this, msg, null).show();
	}
	
	private void updateLogView(ExchangeLog log) {
		TextView viewLog = (TextView) this.findViewById(R.id.text_log);
	    viewLog.setText(log.getLogAsString());
	}
	
	/**
	 * Reads the selected template before anything rebinds the spinner, so the name and response
	 * code belong to the exchange that just ran.
	 */
	private void checkIfSystemFileUploaded(ExchangeLog log){
		
		Spinner exchangeList = (Spinner) this.findViewById(R.id.exchange_list);
		int exchangeTemplateId = exchangeList.getSelectedItemPosition();
		String exchangeTemplateName = exchangeSettings.getExchanges().get(exchangeTemplateId).getName();
		// A refused (401) or missing (404) file is only a warning in the log, so the built-in
		// exchanges count their one file as loaded only when it came with 200.
		boolean isFileReceived = !exchangeSettings.getExchanges().get(exchangeTemplateId).getGets().isEmpty()
				&& exchangeSettings.getExchanges().get(exchangeTemplateId).getGets().get(0).getResponseCode() == 200;
		
		if("loadExchangeFile".equals(exchangeTemplateName) && isFileReceived){
			
			//если скачался файл обмена, обновляем настройки обмена
			exchangeSettings.load();
			bindSpinnerData();
			
			//установка позиции на вновь загруженный файл(новая загрузка всегда добавляется в конец)
			exchangeList.setSelection(exchangeList.getCount()-1);
			
			log.add(3, LiteErp.getLocaleString(R.string.exchangeFileIsUpdated));
			
		}else if("loadLicenseFile".equals(exchangeTemplateName) && isFileReceived){
			
			//если скачалась лицензия, отображаем информацию о том, что лицензия загружена
			log.add(3, LiteErp.getLocaleString(R.string.licenseFileIsLoaded));
			
			//обновляем кэш лицензии
			LiteErp.getEnvironment().reloadLicense();
			// Re-running the check replaces userAgent with the new license's user name and may
			// show a license dialog again.
			checkLicense();
			
		}
	}

	/**
	 * Called by the manager when its thread is interrupted. This relies on clientManager having
	 * been set by exchange(). The user is asked about installing only when part of the data
	 * already arrived.
	 */
	public void threadInterrupted(ExchangeLog log) {
		
		this.updateLogView(log);
		
		Boolean needConfirmation = this.clientManager.isSomeDataTransferedSuccessfully();
		if(needConfirmation){
			showDialog(CONTINUE_INSTALL_DLG);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
		Dialog dlg = null;
		switch(id){
		case CONTINUE_INSTALL_DLG:
			// A positive answer installs the files received by the manager of the interrupted
			// exchange; any other button leaves them uninstalled.
			dlg = AlertHelper.yesNoAlert(this, R.string.threadInterruptedContinueInstall, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					if(DialogInterface.BUTTON_POSITIVE == which){
						clientManager.startInstallFiles();
					}
				}
			});
			break;
			
		case NO_LICENSE_DLG:
			dlg = AlertHelper.simpleAlert(this, R.string.noLicenseInfo, null);
			
			break;
			
		case CORRUPTED_LICENSE_DLG:
			dlg = AlertHelper.simpleAlert(this, R.string.corruptedLicenseInfo, null);
			
			break;
			
		case LICENSE_SOON_EXPIRED_DLG:
			// args is the Bundle passed by checkLicense, and the day count becomes the dialog's
			// text argument.
			int numberOfDays = args.getInt(ARG_DAYS_LEFT);
			String sDays = Integer.toString(numberOfDays);
			dlg = AlertHelper.simpleAlert(this, R.string.licenseSoonExpired, null, sDays);
			
			break;
			
		case LICENSE_EXPIRED_DLG:
			
			dlg = AlertHelper.simpleAlert(this, R.string.licenseExpired, null);
			
			break;
		}
		return dlg;
	}

	/**
	 * The selection and log text are read before super.onConfigurationChanged, then applied to
	 * views looked up afresh, since the call may replace them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		//запоминаем выбранную позицию в списке и отчет обмена,
		//чтобы восстановить их после смены конфигурации
		Spinner exchangeList = (Spinner) this.findViewById(R.id.exchange_list);
		int position = exchangeList.getSelectedItemPosition();
		
		TextView viewLog = (TextView) this.findViewById(R.id.text_log);
		CharSequence s = viewLog.getText();
		
		super.onConfigurationChanged(newConfig);
		
		//восстанавливаем у нового спинера позицию (значение)
		exchangeList = (Spinner) this.findViewById(R.id.exchange_list);
		exchangeList.setSelection(position);
		
		//и отчет обмена
		viewLog = (TextView) this.findViewById(R.id.text_log);
		viewLog.setText(s);
	}
}

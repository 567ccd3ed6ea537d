/*
 * Base activity that looks up a metadata object from its launch extras and builds a screen with a
 * custom title bar above the metadata's layout. It also routes menu events to menu-type addons.
 * onCreate first calls onCreateFromMetadata, which sets the layout id, title and menu id. It then
 * reads the mode from the extras, builds the content and calls onInitViews, so subclasses plug in
 * through these overridable steps. Picking a record from another metadata screen uses
 * startActivityForResult in select mode. The view id and callback for that pick are kept in fields
 * until onActivityResult passes back the chosen record.
 */
package com.obnoria.erp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.interfaces.IMenuAddonIntegrationManager;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ModelBase;
import com.obnoria.erp.widgets.tabletree.FilterData;

import junit.framework.Assert;

/**
 * TModel and TMetadata only shape what getModel and getMetadata return; the fields behind them are
 * plain ModelBase and MetadataBase.
 */
public class MetadataBaseActivity<TModel extends ModelBase, TMetadata extends MetadataBase> extends Activity {
	
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TABLE_RECORD = "table_record";
	
	/**
	 * Uses the same key string as the deprecated EXTRA_TABLE_FILTER, so both constants read and
	 * write the same extra.
	 */
	public static final String EXTRA_RELATED_REFERENCE_FILTER = "table_filter";
	/**@deprecated use {@link #EXTRA_RELATED_REFERENCE_FILTER} instead*/
	@Deprecated
	public static final String  EXTRA_TABLE_FILTER = "table_filter";
	public static final String  REQUEST_CODE = "request_code";
	public static final String RELOAD_CODE = "reqload_code";
	public static final String EXTRA_LAYOUT_ID = "layout_id";
	/**
	 * Mode values passed under REQUEST_CODE; onCreate uses normal mode when the extra is missing
	 * or zero.
	 */
	public static final int REQUEST_CODE_NORMAL_MODE = 1;
	public static final int REQUEST_CODE_SELECT_MODE = 2;
	public static final int REQUEST_CODE_USER = 100;
	/**
	 * A selection screen must return this result code for onActivityResult to pass the record to
	 * the waiting callback.
	 */
	public static final int RESULT_SELECTED = 2;
	
	protected static final String TABLE_STATE = "table_state";
	protected static final int NO_ID = -1;
	protected int requestCode;	
	
	/**
	 * When true, onDestroy does not finish LiteERPActivity's activity, even on the configured
	 * starting screen.
	 */
	public boolean ReloadStatus;
	private int layoutId = 0;

	/**
	 * Id of the view that started a pending selection, or -1 when there is none; onActivityResult
	 * passes it back to the callback.
	 */
	protected int tempViewId = -1;

	public int getMode(){
		return requestCode;
	}

	/**
	 * Options menu resource; onCreateOptionsMenu treats 0 as no menu, and any value of 0 or less
	 * hides the title bar menu icon.
	 */
	private int menuId;
	
	public void setMenu(int menuId){
		this.menuId = menuId;
	}
	
	public void setLayout(int layoutId){
		setLayoutId(layoutId);
	}
	
	public int getLayoutId() {
		return layoutId;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ReloadStatus = false;
		// Must run before the layout check below, because it copies the layout id, title and menu
		// id from the metadata.
		onCreateFromMetadata();
		
        requestCode = REQUEST_CODE_NORMAL_MODE;
 		Bundle bundle = getIntent().getExtras();
     	if (bundle != null){
     		// getInt returns 0 for a missing key, and 0 counts as not given, so the activity stays
     		// in normal mode.
     		int mode = bundle.getInt(REQUEST_CODE);
     		if (mode != 0)
     			requestCode = mode;
     	}
     	
        // With no layout id, the title bar and content are not built here, and onInitViews runs on
        // whatever content a subclass has set.
        if (getLayoutId() != 0){
			initializeContentWithTitleMenu();
        }

    	onInitViews(savedInstanceState);
	}
	
	/**
	 * Hidden by default; subclasses can override this to show the add button.
	 */
	protected void initializeAddMenuItem(ImageView menuAdd) {
		menuAdd.setVisibility(View.GONE);
	}
	
	protected void initializeAddMenuItemByBarCode(ImageView menuAdd) {
		menuAdd.setVisibility(View.GONE);
	}

	/**
	 * Builds a vertical LinearLayout with the custom_title bar above the inflated layout. Each
	 * title widget is optional and is set up only when it is found. Runs from onCreate and again
	 * after each configuration change.
	 */
	protected void initializeContentWithTitleMenu() {
		LinearLayout screenRootView = new LinearLayout(this);
		screenRootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		screenRootView.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		View toolBarMenu = inflater.inflate(R.layout.custom_title, null);
		View main = inflater.inflate(getLayoutId(),	null);
	
		TextView tvTitle = (TextView) toolBarMenu.findViewById(R.id.tvTitle);
		ImageView imgTitle = (ImageView) toolBarMenu.findViewById(R.id.ivTitleMenuImage);
		ImageView imgBack = (ImageView) toolBarMenu.findViewById(R.id.ivBackImage);
		ImageView imgAdd = (ImageView) toolBarMenu.findViewById(R.id.ivAddMenuImage);

		ImageView addByBarImage = (ImageView) toolBarMenu.findViewById(R.id.ivAddMenuByBarCode);
		if(addByBarImage != null) {
			initializeAddMenuItemByBarCode(addByBarImage);
		}
		
		if (imgAdd != null) {
			initializeAddMenuItem(imgAdd);
		}

		if (imgBack != null) {
			// On ThumbnailMenuActivity screens the back image is hidden but keeps its space; on
			// other screens tapping it finishes this activity.
			imgBack.setVisibility(((this instanceof ThumbnailMenuActivity ? View.INVISIBLE
					: View.VISIBLE)));
			imgBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		if (imgTitle != null) {
			// Shown only when the menu id is positive; tapping it opens the options menu through
			// openOptionsMenu below.
			imgTitle.setVisibility(menuId <= 0 ? View.INVISIBLE : View.VISIBLE);
			imgTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		}
	
		if (tvTitle != null)
			tvTitle.setText(getTitle());
	
		screenRootView.addView(toolBarMenu);
		screenRootView.addView(main);
		setContentView(screenRootView);
	}
	
	/**
	 * Keys for the metadata's name and type ordinal, which onCreateFromMetadata reads.
	 */
	protected static String EXTRA_METADATA_NAME = "metadata_name";
	protected static String EXTRA_METADATA_TYPE = "metadata_type";
	
	private ModelBase model;
	private MetadataBase metadata;

	/**
	 * Looks up the metadata named in the extras and creates the model only when the metadata has a
	 * model class. It then copies the layout, title and menu ids before any view exists. With no
	 * extras it does nothing and the metadata stays null; extras without a name throw
	 * IllegalArgumentException.
	 */
	protected void onCreateFromMetadata() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			String metadataName = bundle.getString(EXTRA_METADATA_NAME);
			if (metadataName == null)
				throw new IllegalArgumentException("Metadata is null");

			// The type arrives as its enum ordinal, so this extra must hold a valid index into
			// MetadataTypes.values().
			int metadataTyeOrdinal = bundle.getInt(EXTRA_METADATA_TYPE, -1);
			MetadataTypes metadataType = MetadataTypes.values()[metadataTyeOrdinal];

			metadata = LiteErp.getConfiguration().getMetadataManager()
					.getMetadata(metadataName, metadataType);

			if (metadata.getModelClass() != null) {
				model = MetadataHelper.createModelInstance(metadata);
			}

			setLayoutId(getMetadata().getLayout().getId());
			setTitle(getMetadata().getLayout().getTitleId());
			setMenu(getMetadata().getLayout().getMenuId());
			// Addons are bound after the layout values are set. A positive EXTRA_LAYOUT_ID then
			// replaces the metadata layout; for example, 0 keeps the metadata layout.
			initializeAddons();
			
			int layoutId =  bundle.getInt(EXTRA_LAYOUT_ID);
			if (layoutId > 0){
				setLayoutId(layoutId);
			}
		}
	}
	
	/**
	 * Gives each addon of the metadata a reference to this activity so it can act on it later, as
	 * in the menu hooks below.
	 */
	private void initializeAddons(){
		if (getMetadata().getAddons().size() == 0){
			return;
		}
			
		for (Addon addon: getMetadata().getAddons()){
			addon.getAddonInstance().setActivityToManage(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Subclass views are torn down before the platform's destroy runs.
		onDestroyViews();
		super.onDestroy();
		// Unless a reload is under way, closing the configured starting screen also finishes
		// LiteERPActivity's activity.
		if (!ReloadStatus)
		{
			if (this.getClass().equals(LiteErp.getConfiguration().getStartingClass()))
			{
				LiteERPActivity.getActivity().finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		
		// With menu id 0 nothing is inflated, and returning false tells the platform to show no
		// menu; otherwise addons can add items through onMenuCreated.
		if (menuId == 0)
			result = false;
		else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(menuId, menu);
			onMenuCreated(menu);
			result = true;
		}
		return result;
	}
	
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	    Configuration config = getResources().getConfiguration();
	    // on screens larger than "large" the menu is reopened with the size forced to "large"
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        // The shared configuration object is changed in place and restored right after the
	        // second open, so the forced size lasts only for that call.
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    }
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    // The platform handler runs first. Menu-type addons are asked, in list order, only when
	    // the item was not handled; the first one that returns true ends the loop.
	    boolean result = super.onOptionsItemSelected(item);
	    if (!result && getMetadata() != null && getMetadata().getAddons().size() > 0){
	    	for (Addon addon :getMetadata().getAddons()){
	    		if (addon.getAddonIntegrationType() == Addon.AddonIntegrationType.Menu){
	    			if (((IMenuAddonIntegrationManager)addon.getAddonInstance()).processOnOptioMenuItemSelected(item)){
	    				result = true;
	    				break;
	    			}
	    		}
	    	}
	    }
    	return result;
	}
	
	protected void onMenuCreated(Menu menu) {
		// Each menu-type addon can add its items to the newly inflated menu; a subclass that
		// overrides this without calling super skips that step.
		if (getMetadata() != null && getMetadata().getAddons().size() > 0){
	    	for (Addon addon :getMetadata().getAddons()){
	    		if (addon.getAddonIntegrationType() == Addon.AddonIntegrationType.Menu){
	    			((IMenuAddonIntegrationManager)addon.getAddonInstance()).processOnCreateMenu(menu);
	    		}
	    	}
	    }
	}

    /**
     * Override to initiate your views
     * @param savedInstanceState this instance can be null
     */
    protected void onInitViews(Bundle savedInstanceState) {        
    }
    
    /**
     * Override to destroy your views for
     * example: destroy adapters  
     */
    protected void onDestroyViews(){
    	
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On a configuration change the views are torn down and rebuilt by hand. onInitViews gets
		// null because there is no saved state here, and a layout id is required or the assertion
		// fails.
		onDestroyViews();
		super.onConfigurationChanged(newConfig);
		Assert.assertTrue(getLayoutId() != 0);
		initializeContentWithTitleMenu();
		onInitViews(null);
	}

	/**
	 * Callback for the one pending selection; a new selection replaces it, and onActivityResult
	 * clears it after a selected result.
	 */
	private TableActivityListener tableActivityCallback = null;
	

	/**
	 * Records which view asked and whom to call back, then opens the metadata's screen in select
	 * mode.
	 */
	private void selectFromTableActivity(View v, MetadataBase metadata, Bundle extra, TableActivityListener callBack) {
			
			if (v != null){
				this.tempViewId = v.getId();
			}
			
			this.tableActivityCallback = callBack;
			startActivityForResult(metadata, REQUEST_CODE_SELECT_MODE, extra);
	}
	

    public void selectFromReference(View v, Reference reference, TableActivityListener callBack) {
    	if (reference == null){
    		throw new IllegalArgumentException("reference is null");
    	}
    	selectFromTableActivity(v, reference, null, callBack);
    }
	
    /**
     * Looks up the reference by name among the configured references and throws when none matches.
     */
    public void selectFromReference(View v, String referenceName, TableActivityListener callBack) {

    	Reference reference = LiteErp.getConfiguration().getMetadataManager().getReferences().get(referenceName);
    	if (reference == null){
    		throw new IllegalArgumentException("Reference " + referenceName + " isn't found.");
    	}
    	selectFromReference(v, reference, callBack);
    }
    
	public void selectFromJournal(View v, Journal journal, Bundle extras, TableActivityListener callBack){
		selectFromTableActivity(v, journal, extras, callBack);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only selected results from a select-mode request, taking the record from the
		// EXTRA_TABLE_RECORD extra. With no extras the callback is skipped, but the pending view
		// id and callback are still reset.
		if (requestCode == REQUEST_CODE_SELECT_MODE && resultCode == RESULT_SELECTED){
			
			Bundle b = data.getExtras();
			if(b != null){
				EmptyTable record = (EmptyTable) b.getSerializable(EXTRA_TABLE_RECORD);
			
				if (tableActivityCallback != null){
					tableActivityCallback.onTableItemSelected(tempViewId, record);		
				}
			}
			tableActivityCallback = null;
			tempViewId = -1;
		}
	}

	
	/**
	 * Subclasses return a filter to force on the table; null means none, so the launch extras
	 * decide.
	 */
	protected FilterData getPredefinedFilterData()
	{
		return null;
	}
	

	public static void startActivity (MetadataBase metadata, Activity parent){
		startActivity(metadata, parent, null);
	}
	
	/**
	 * Adds the metadata's name and type ordinal to the extras, using a new Bundle when extras is
	 * null, so the started activity can look up the same metadata. It then starts the metadata's
	 * activity class through the environment.
	 */
	public static void startActivity (MetadataBase metadata, Activity parent, Bundle extras){
		
		if (extras == null){
			extras = new Bundle();
		}
        extras.putString(ReferenceActivity.EXTRA_METADATA_NAME, metadata.getName());
        extras.putInt(ReferenceActivity.EXTRA_METADATA_TYPE, metadata.getType().ordinal());
        
        LiteERPActivity.getEnvironment().startActivity(metadata.getActivityClass(), parent, extras);
	}
	
	public void startActivity (MetadataBase metadata){
		startActivity(metadata, this, null);
	}
	
	public void startActivity (MetadataBase metadata, Bundle extras){
		startActivity(metadata, this, extras);
	}
	
	public void startActivityForResult(MetadataBase metadata, int requestCode){
		startActivityForResult(metadata, requestCode, null);
	}
	
	/**
	 * Stores viewId so the later result can be matched to that view.
	 */
	public void startActivityForResult(MetadataBase metadata, int requestCode, Bundle extras, int viewId){
		this.tempViewId = viewId;
		startActivityForResult(metadata, requestCode, extras);
	}
	
	/**
	 * Packs the name and type ordinal the same way as the static startActivity; a bundle passed in
	 * is changed in place.
	 */
	public void startActivityForResult(MetadataBase metadata, int requestCode, Bundle extras){
		if (extras == null){
			extras = new Bundle();
		}
		
        extras.putString(ReferenceActivity.EXTRA_METADATA_NAME, metadata.getName());
        extras.putInt(ReferenceActivity.EXTRA_METADATA_TYPE, metadata.getType().ordinal());
        
        LiteErp.getEnvironment().startActivityForResult(metadata.getActivityClass(), this, requestCode, extras);
	}	

	@Deprecated
	public void setModel(ModelBase model){
		this.model = model;
	}
	
	/**
	 * Unchecked cast: because of erasure, a wrong TModel only shows up as a ClassCastException
	 * where the caller uses the value. The result is null when the metadata had no model class.
	 */
	@SuppressWarnings("unchecked")
	public TModel getModel() {
		return (TModel) model;
	}

	@SuppressWarnings("unchecked")
	public TMetadata getMetadata() {
		return (TMetadata) metadata;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
	
}

/*
 * Shows a grid menu of thumbnails, each an image and a caption resource. Thumbnails go into
 * mThumbs, either through addThumbnail or through addMetadataGroup, which adds one for each
 * metadata item whose icon is marked for the main menu. ThumbAdapter draws each grid cell from
 * mThumbs by position. On a click, the thumbnail's own listener runs if it has one, and otherwise
 * the deprecated Listener gets the thumbnail id. A metadata thumbnail first validates its related
 * references and starts the metadata activity only if they pass. After creation, a help dialog is
 * shown when the configuration supplies one.
 */
package com.obnoria.erp.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Icon;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.RelatedReferenceModel;

import java.util.ArrayList;
import java.util.Collection;

public class ThumbnailMenuActivity extends MetadataBaseActivity {
	
	@Deprecated
	public interface Listener {
		public void onItemClick(int id);
	}
	
    public static interface OnClickListener {
		public void onClick(Thumbnail currentThumbnail);
	}

	public static class Thumbnail { // Класс описывает параметры меню
        /**
         * Opaque payload; addMetadataGroup stores the MetadataBase here, and its click listener
         * casts it back.
         */
        private Object data;
    	@Deprecated
		int id;
        private int text;  // Наименование кнопки
        private int picture; // Картинка кнопки меню
        public OnClickListener onClickListener; // слушатель нажатия меню

        @Deprecated
        public Thumbnail(int id, int picture, int text) {
            this.id = id;
            this.picture = picture;
            this.text = text;
        }

        public Thumbnail(int picture, int text, OnClickListener clickListener) {
            this.picture = picture;
            this.text = text;
            this.onClickListener = clickListener;
        }

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public int getText() {
			return text;
		}

		public int getPicture() {
			return picture;
		}        
    }

    /**
     * Called only for thumbnails that have no onClickListener.
     */
    protected Listener listener;

    protected int getMenu() {
    	return R.layout.thumbnail_menu;
    }
    
    /**
     * Insertion order is display order: list index equals grid position.
     */
    protected ArrayList<Thumbnail> mThumbs = new ArrayList<Thumbnail>();
    
    public ThumbnailMenuActivity() {
		super();
		// getMenu is overridable and runs during construction, before any subclass fields are
		// initialized, so an override must not depend on them.
		setLayout(getMenu());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is looked up by a fixed key and shown only if the manager returns one.
		showStartHelpDialog();
	}
	
	protected void showStartHelpDialog(){
		final Dialog dialog = LiteErp.getConfiguration().getAssistenDialogManager().getDialog("ON_SHOW_ABOUT_PROGRAM_HELP", this, null);
		if(dialog != null){
			dialog.show();
		}
	}
    
    protected void addMetadataGroup(Collection<?> metadata){
		for(Object m : metadata){
			// Every element must be a MetadataBase, or the cast throws ClassCastException.
			MetadataBase md = ((MetadataBase)m);
			Icon icon = md.getIcon();
			// Items with no icon, or with an icon not flagged for the main menu, get no thumbnail.
			if(icon != null && icon.isShowInMainMenu()){    				
				Thumbnail tn = new Thumbnail(icon.getImageId(), icon.getTextId(), new com.obnoria.erp.activities.ThumbnailMenuActivity.OnClickListener() {
					@Override
					public void onClick(Thumbnail currentThumbnail) {
						MetadataBase md = (MetadataBase)currentThumbnail.getData();
						if (isValid(md)) {
							MetadataBaseActivity.startActivity(md, ThumbnailMenuActivity.this);
						}
					}
				});
				// The data is attached after construction so the listener can read the
				// MetadataBase back from the clicked thumbnail.
				tn.setData(md);
				addThumbnail(tn);
			}
		}
	}

	protected boolean isValid(MetadataBase md) {
		// Looks up a reference by the metadata name; metadata that is not a reference gets null
		// here and passes.
		final Reference refKey = LiteErp.getConfiguration().getMetadataManager().getReferences().get(md.getName());
		if(refKey != null){
			try
			{
				RelatedReferenceModel.validateRelatedReference(refKey);
			} catch (ValidateException e)
			{
				// A validation failure shows its message in an alert and returns false, so no
				// activity is started.
				final Dialog d = AlertHelper.simpleAlertText(this, e.getMessage(), null);
				d.show();
				return false;
			}
		}
		return true;
	}
    
    public void setListener(Listener listener){
    	this.listener = listener;
    }
    
    public void addThumbnail(Thumbnail thumbnail){
    	mThumbs.add(thumbnail);
    }
    
    public int getCount(){
    	return mThumbs.size();
    }
    
    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public Thumbnail getThumbnail(int pos){
    	return mThumbs.get(pos);
    }

	@Override
	protected void onInitViews(final Bundle savedInstanceState) {
		GridView mainMenu = (GridView) findViewById(R.id.menu);
		mainMenu.setAdapter(new ThumbAdapter());
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position indexes mThumbs directly, matching the adapter.
				Thumbnail thumbnail = mThumbs.get(position); 
				if(thumbnail.onClickListener != null){
					thumbnail.onClickListener.onClick(thumbnail);
				} else
				if(listener != null){
				    // For thumbnails built without an id, this passes 0.
				    listener.onItemClick(thumbnail.id);
				}
			}
		});
	}
	
	class ThumbAdapter extends BaseAdapter {
			
		Context mContext = ThumbnailMenuActivity.this;
		
		/**
		 * Used when a thumbnail's picture resource is 0.
		 */
		protected static final int DEFAULT_IMAGE_RESOURCE_ID = android.R.drawable.ic_menu_compass;		
		
		@Override
		public int getCount() {
			return ThumbnailMenuActivity.this.getCount();
		}
		
		@Override
        public Object getItem(int position) {
            // No items or ids are exposed; the click handler reads mThumbs itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    	
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	LinearLayout itemLayout = null;
        	// A recycled cell is reused, and a new layout is inflated only when none is passed in.
        	if (convertView == null) { 
        		// if it's not recycled, initialize some attributes
        		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    itemLayout = (LinearLayout) inflater.inflate(R.layout.thumbnail_menu_item, null);
            } else {
            	itemLayout = (LinearLayout) convertView;
            }
        	ImageView imageView = (ImageView)itemLayout.findViewById(R.id.image);
        	TextView text = (TextView)itemLayout.findViewById(R.id.text);
        	
        	Thumbnail thumb = getThumbnail(position);
        	
        	if(thumb.picture == 0){
        		imageView.setImageResource(DEFAULT_IMAGE_RESOURCE_ID);
        	} else {
        		imageView.setImageResource(thumb.picture);
        	}
        	
        	// text holds a string resource id, so setText(int) loads the string for it.
        	text.setText(thumb.text);     	
        	
			return itemLayout;
        }
        
	}
}

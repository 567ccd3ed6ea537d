/*
 * Renders an array of thumbnails as cells of an icon over a label; the accordion menu adapter
 * creates one per tab for its grid. Positions index the array directly, and row ids equal
 * positions.
 */
package com.obnoria.erp.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.activities.ThumbnailMenuActivity;

public class MainMenuThumbAdapter extends BaseAdapter {

	/**
	 * Platform compass icon, shown for any thumbnail whose picture id is 0.
	 */
	protected static final int DEFAULT_IMAGE_RESOURCE_ID = android.R.drawable.ic_menu_compass;
	Context context;
	ThumbnailMenuActivity.Thumbnail[] items;
	public MainMenuThumbAdapter(Context context, ThumbnailMenuActivity.Thumbnail[] items)
	{
		this.context = context;
		this.items = items;
	}
	
	public int getCount() {
		return items.length;
	}

	public ThumbnailMenuActivity.Thumbnail getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}
			
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		if(convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflate.inflate(R.layout.thumbnail_menu_item, null);
		}
		else {
			// A recycled view is reused as is; the inflated layout's root must be a LinearLayout
			// for either cast to hold.
			layout = (LinearLayout) convertView;
		}

		ImageView imageView = (ImageView) layout.findViewById(R.id.image);			
		TextView textView = (TextView) layout.findViewById(R.id.text);
		
		ThumbnailMenuActivity.Thumbnail thumb = getItem(position);
		if (thumb.getPicture() == 0)
			imageView.setImageResource(DEFAULT_IMAGE_RESOURCE_ID);
		else
			imageView.setImageResource(thumb.getPicture());
		
		textView.setText(thumb.getText());
		return layout;
	}
	
	/**
	 * A ListView subclass that adds only a Context constructor.
	 */
	public static class MyListView extends ListView {
		public MyListView(Context context) {
			super(context);
		}
	}
}

/*
 * Shows a list of menu tabs, sorted by SortId, each as a header with an icon and title above a
 * thumbnail grid that starts hidden. Tapping the header either runs the tab's only thumbnail
 * directly or, via the parent AccordionView, toggles the tab's grid. Tapping a grid cell runs that
 * thumbnail's listener. Each grid gets its own MainMenuThumbAdapter over the tab's Items.
 */
package com.obnoria.erp.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.ExpandableHeightGridView;

import java.util.Arrays;

public class MainMenuAccordionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	protected Context context;

	public static class AccordionTab implements Comparable<AccordionTab>
	{
		public AccordionTab(String title,
				ThumbnailMenuActivity.Thumbnail[] items, int iconId,int sortId)
		{
			Items = items;
			Title = title;
			SortId = sortId;
			ImageId = iconId;
		}

		public int ImageId;
		public String Title;
		public ThumbnailMenuActivity.Thumbnail[] Items;
		public int SortId;
		/**
		 * When true and the tab has exactly one thumbnail, tapping the header runs that thumbnail
		 * instead of opening the grid.
		 */
		public boolean RunByTabIfHasOneThumb;
		public AccordionTab setRunByTabIfHasOneThumb(boolean val)
		{
			RunByTabIfHasOneThumb = val;
			return this;
		}
		@Override
		public int compareTo(AccordionTab another) {
			// Orders by ascending SortId; e.g. SortId 2 against 5 gives -1, so the tab with 2
			// comes first, and equal ids give 0.
			return (SortId < another.SortId) ? -1: (SortId == another.SortId)? 0 : 1;
		}
		
	}

	protected AccordionTab[] tabs;

	public MainMenuAccordionListAdapter(Context context, AccordionTab[] tabs)
	{
		mInflater = LayoutInflater.from(context);
		this.tabs = tabs;
		// Sorts the passed array itself, so the caller's array is reordered too.
		Arrays.sort(this.tabs);
		this.context = context;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public ThumbnailMenuActivity.Thumbnail[] getItem(int position) {
		return tabs[position].Items;
	}

	public int getItemKey(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup accordionParent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.main_menu_tub_item, null);
		}

		final AccordionTab tab = tabs[position];
		final ExpandableHeightGridView gvTabItems = (ExpandableHeightGridView)convertView.findViewById(R.id.gvTabItems);
		MainMenuThumbAdapter thumbAdapter = new MainMenuThumbAdapter(context, tab.Items);
		gvTabItems.setAdapter(thumbAdapter);
		gvTabItems.setExpanded(true);

		final TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTabTitle);
		tvTitle.setText(tab.Title);

		// The grid is hidden on every bind, so a recycled row always starts collapsed.
		gvTabItems.setVisibility(View.GONE);

		final ImageView tabImage = (ImageView)convertView.findViewById(R.id.ivTabImage);
		// An ImageId of 0 or below falls back to the default documents icon.
		tabImage.setImageResource(tab.ImageId > 0 ? tab.ImageId: R.drawable.ic_launcher_documents);

		
		View.OnClickListener accordionItemClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A header with any other thumbnail count, or with the flag off, toggles the grid
				// instead. The cast there requires this list's parent to be an AccordionView,
				// which is given this grid before the toggle.
				if (tab.Items.length == 1 && tab.RunByTabIfHasOneThumb ){
					ThumbnailMenuActivity.Thumbnail thumbnail = tab.Items[0];
					if (thumbnail.onClickListener != null)
					{
						thumbnail.onClickListener.onClick(thumbnail);
					}
				}
				else{
					((AccordionView)accordionParent).HideAllGridsViews(gvTabItems);
					// GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
					gvTabItems.setVisibility((gvTabItems.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
				}
			}
		};
		tvTitle.setOnClickListener(accordionItemClick);
		tabImage.setOnClickListener(accordionItemClick);

		gvTabItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Here position is the cell index within the tab's grid, not the tab position.
				ThumbnailMenuActivity.Thumbnail thumbnail = tab.Items[position];
				if (thumbnail.onClickListener != null)
				{
					thumbnail.onClickListener.onClick(thumbnail);
				}
			}            			
		});

		return convertView;
	}


}

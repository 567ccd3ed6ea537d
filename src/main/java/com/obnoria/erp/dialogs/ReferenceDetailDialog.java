/*
 * Shows one reference record as a dialog: show(Cursor, List) turns the cursor's current row into
 * "Display name: value" lines, skips excluded column names, and puts that text and an optional
 * item image into a card layout. The first show inflates the layout, wires the OK button and keeps
 * the layout; later shows reuse it and only refresh the text and image. The image is looked up by
 * the row's "code" column under the folder and extensions from ReferenceImageSettings, and is
 * scaled to the display width when it is wider.
 */
package com.obnoria.erp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.ReferenceImageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferenceDetailDialog extends Dialog {

	private String strFormatData;
	private View layout;
	private ReferenceImageSettings imageInfo = null;
	/**
	 * Column names that never appear in the text. Duplicates do no harm because isBadField only
	 * looks for a match.
	 */
	private ArrayList<String> badFields = new ArrayList<String>(
			Arrays.asList( "parent", "group", "_id" ));
	
	public ReferenceDetailDialog(Activity activity,
			List<ColumnSettings> referenceSettings) {
		super(activity, R.style.DialogLightTheme);
	}

	/**
	 * The added names apply from the next show call on. A null list throws, as ArrayList.addAll
	 * does.
	 */
	public void appendBadFields(ArrayList<String> fields){
		badFields.addAll(fields);
	}
	
	private void formatCursorData(Cursor data,
			List<ColumnSettings> columnSetttings) {
		// On a null or closed cursor, or with no settings, strFormatData keeps its earlier value.
		// That earlier value is the previous call's text, or null before any call has formatted
		// one.
		if (data == null 
				|| data.isClosed()
				|| columnSetttings == null) {
			return;
		}

		StringBuilder builder = new StringBuilder();

		for (ColumnSettings columnSettings : columnSetttings) {
			// getColumnIndex returns -1 for a column the cursor lacks, so such settings are
			// skipped, as are excluded names.
			int columnIdx = data.getColumnIndex(columnSettings.getColumnName());
			if(columnIdx != -1 && !isBadField(columnSettings.getColumnName())){
				String value = Utils.getFormatData(columnSettings, data, columnIdx);
                // A null formatted value drops the whole line, label included.
                if (value == null)
                    continue;
				builder.append(columnSettings.getDisplayName());
				builder.append(": ");
				builder.append(value);
				builder.append("\n");
			}
		}
		// Each kept column adds one line ending in a newline, so two columns with values "Nut" and
		// "2.5" give "<name1>: Nut\n<name2>: 2.5\n".
		strFormatData = builder.toString();
	}

	public void setImageInfo(ReferenceImageSettings imageInfo){
		this.imageInfo = imageInfo;
	}
	
	@Override
	public void show() {
		// Passes a null cursor and null settings, so the text keeps its last formatted value and
		// no image is shown.
		Logger.error("Called simple show method from ReferenceDetailDialog. Nothing to show");
		show(null, null);
	}
	
	public void show(Cursor data, List<ColumnSettings> columnSetttings) {
		formatCursorData(data, columnSetttings);
		// The layout exists only after a first show, so the content view and the OK listener are
		// already set.
		if (layout != null) {
			super.show();
			((TextView) layout.findViewById(R.id.tv_reference_detail_info))
					.setText(strFormatData);
			processImage(data);
		} else {
			// processImage looks up imgvDetail inside layout, so the layout has to be inflated and
			// stored before that call.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (ViewGroup) inflater.inflate(R.layout.reference_card_dialog, null);
			setContentView(layout);
			setTitle(getContext().getResources().getText(R.string.reference_card));
			processImage(data);
			super.show();
			((TextView) layout.findViewById(R.id.tv_reference_detail_info))
					.setText(strFormatData);
			((Button) layout.findViewById(R.id.btn_ok))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReferenceDetailDialog.this.dismiss();
						}
					});
		}
	}

	private void processImage(Cursor data){
		ImageView img = (ImageView)layout.findViewById(R.id.imgvDetail);
		// Clearing first keeps a previous record's picture from staying when no file matches this
		// record.
		img.setImageBitmap(null);
		if(data == null || imageInfo == null || !imageInfo.showImagesForItemReference)
			return;
		// The code column names the image file, so a row without it gets no image.
		int columnIdx = data.getColumnIndex("code");
		if(columnIdx != -1){
			String code = data.getString(columnIdx);
			// allowedExtensions is a ';'-separated list tried in order, and the first file that
			// exists and decodes wins. For example, "jpg;png" with code A1 tries <path>/A1.jpg,
			// then <path>/A1.png.
			String[] extensions = imageInfo.allowedExtensions.split(";");
			if(extensions == null || extensions.length <= 0)
				return;
			for (String item : extensions) {
				String imgFile = imageInfo.pathToItemsImages + "/" + code + "." + item;
				File file = new File(imgFile);
				if(file != null && file.exists()){
					Bitmap imageToShow = BitmapFactory.decodeFile(imgFile);
					if(imageToShow != null)
					{
						img.setImageBitmap(scaleBitmap(imageToShow));
						img.setVisibility(View.VISIBLE); 
						return;
					}
				}					
			}
		}
	}
	
	private Bitmap scaleBitmap(Bitmap bitmapToScale){		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Only bitmaps wider than the display are scaled, and the height shrinks by the same share
		// as the width to keep the aspect ratio. For example, a 1000x600 bitmap on an 800-pixel
		// display gives leftSize 200, which is 20%, so leftHeight is 120 and the result is
		// 800x480.
		if(bitmapToScale.getWidth()>display.getWidth()){
			int leftSize = bitmapToScale.getWidth() - display.getWidth(); 
			double leftProcent = ((double)leftSize / (double)bitmapToScale.getWidth()) * 100.0d;
			int leftHeight = (int)(bitmapToScale.getHeight()*leftProcent / 100.0d); 
			int newHeight = bitmapToScale.getHeight() - leftHeight;
			bitmapToScale = Bitmap.createScaledBitmap(bitmapToScale, display.getWidth(), newHeight, false);
		}
		
		return bitmapToScale;
	}
	
	/**
	 * Exact, case-sensitive match against every excluded name.
	 */
	private boolean isBadField(String fieldName){		
		for (String badField : badFields) {
			if(badField.equals(fieldName))
				return true;
		}
		
		return false;
	}
}

/*
 * Holds the shared drawing resources for a table tree widget: two checkbox drawables and five
 * Paint objects built once per Context, plus display densities for turning dp and sp into pixels.
 * The getters hand out the same Paint instances, so a change to one, such as a color on the
 * background paint, reaches every later user of this style object.
 */
package com.obnoria.erp.widgets.tabletree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.obnoria.erp.R;

public class TableTreeStyle {
	private static final int TEXT_SIZE_SP = 14;
	public static final int LINE_WIDTH_PX = 1;
	private Drawable drawableCheckBoxOn;
	private Drawable drawableCheckBoxOff;
	/**
	 * Pixels per dp, for example 2.0 where one dp spans two pixels.
	 */
	protected float scale;
	protected float fontScale;
	public static final int NO_COLOR = 0;

	private Paint dynamicTextPaint;
	private Paint dynamicBgPaint;
	private Paint lineCellPaint;
	private Paint blackLinePaint;
	private Paint lineViewPaint;

	public TableTreeStyle(Context context) {
		drawableCheckBoxOn = context.getResources().getDrawable(
				R.drawable.btn_check_on);
		drawableCheckBoxOff = context.getResources().getDrawable(
				R.drawable.btn_check_off);
		scale = context.getResources().getDisplayMetrics().density;
		fontScale = context.getResources().getDisplayMetrics().scaledDensity;

		dynamicTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dynamicTextPaint.setColor(Color.BLACK);
		// Size is sp times scaledDensity, which follows the user's font setting, so 14 sp at
		// scaledDensity 3.0 gives 42 px.
		dynamicTextPaint.setTextSize(TEXT_SIZE_SP * fontScale);

		// No color is set here; the color comes from whoever sets it.
		dynamicBgPaint = new Paint();

		lineCellPaint = new Paint();
		lineCellPaint.setColor(Color.DKGRAY);
		// Stroke width is raw pixels, not scaled by density, so cell lines stay one pixel thick on
		// every screen.
		lineCellPaint.setStrokeWidth(LINE_WIDTH_PX);

		blackLinePaint = new Paint();
		blackLinePaint.setColor(Color.BLACK);
		blackLinePaint.setStrokeWidth(LINE_WIDTH_PX);

		lineViewPaint = new Paint();
		lineViewPaint.setColor(Color.BLACK);
		lineViewPaint.setStrokeWidth(LINE_WIDTH_PX);
	}

	public static int getLineWidthPx() {
		return LINE_WIDTH_PX;
	}

	public static int getTextSizeSp() {
		return TEXT_SIZE_SP;
	}

	public Drawable getDrawableCheckBoxOn() {
		return drawableCheckBoxOn;
	}

	public Drawable getDrawableCheckBoxOff() {
		return drawableCheckBoxOff;
	}

	public float getScale() {
		return scale;
	}

	public float getFontScale() {
		return fontScale;
	}

	public Paint getDynamicTextPaint() {
		return dynamicTextPaint;
	}

	public Paint getDynamicBgPaint() {
		return dynamicBgPaint;
	}

	public Paint getLineCellPaint() {
		return lineCellPaint;
	}

	public Paint getLineViewPaint() {
		return lineViewPaint;
	}

	public Paint getBlackLinePaint() {
		return blackLinePaint;
	}

	public static int getDefaultTextColor() {
		return Color.BLACK;
	}

	public static int getDefaultMarkedColor() {
		// Opaque color from the RGB channels 80, 116, 152.
		return Color.rgb(80, 116, 152);
	}

}

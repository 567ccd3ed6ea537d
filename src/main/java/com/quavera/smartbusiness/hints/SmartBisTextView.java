/*
 * Styles the framework's text view hint with the SmartBisLink style and a sans-serif typeface.
 */
package com.quavera.smartbusiness.hints;

import android.content.Context;
import android.graphics.Typeface;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.dynamicsdata.Text_View;

/**
 * 
 * @typeInfo Text_View
 * @docType hint 
 * @displayName SmartBis текстовое  вью
 */

public class SmartBisTextView extends Text_View{

	@Override
	public void setContext(Context cntxt) {
		super.setContext(cntxt);
		 // super.setContext runs first because it creates the view that is styled here.
		 view.setTextAppearance(cntxt, R.style.SmartBisLink);
		 view.setTypeface(Typeface.SANS_SERIF, R.style.SmartBisLink);
	}
	
}

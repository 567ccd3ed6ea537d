/*
 * Wraps a NumberPicker layout in an AlertDialog that is built once in the constructor and reused.
 * showDialog records the starting value and shows the dialog. Cancel closes it, while the OK
 * behaviour comes only from setOkListener. isStartValueChanged compares the current picker value
 * with the recorded start value.
 */
package com.obnoria.erp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnoria.erp.R;
import com.obnoria.erp.widgets.NumberPicker;

public class NumberPickerDialog {

	private NumberPicker numPicker;	
	private View layout;	
	private AlertDialog alertDialog;
	/**
	 * Holds the value passed to the most recent showDialog call, and stays 0 until the first call.
	 */
	private double startValue;
	
	public NumberPickerDialog(Activity activity) {
		super();
			
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.number_picker_dialog, null);
						
		numPicker = (NumberPicker)layout.findViewById(R.id.dialog_number_picker);
		numPicker.setFormatter(NumberPicker.THREE_DOUBLE_DIGIT_FORMATTER);
		
		// Writes each new value back through setValue, which keeps the picker's current value in
		// step.
		numPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			
			@Override
			public void onChanged(NumberPicker picker, double oldVal, double newVal) {
				setValue(newVal);
			}
		});
		
		
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setView(layout);
		
		alertDialog = builder.create();
	}
	
	/**
	 * A null value throws on unboxing into startValue before anything is shown.
	 */
	public void showDialog(Double value){
		startValue = value;
		setValue(value);
		alertDialog.show();
	}
	
	public NumberPicker getNumberPicker(){
		return numPicker;
	}
	
	/**
	 * A null listener leaves any earlier one in place. The OK button does not close the dialog
	 * itself, so the listener must call closeDialog.
	 */
	public void setOkListener(View.OnClickListener okListener){
        Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
        if(okListener != null){
        	btnOk.setOnClickListener(okListener);
        }
	}
	
	public void setValue(Double value){
		numPicker.setCurrent(value);
	}
	
	public AlertDialog getDialog(){
		return alertDialog;
	}
	
	public double getValue(){
		return numPicker.getCurrent();
	}
	
	public void closeDialog(){
		alertDialog.cancel();
	}
	
	/**
	 * Uses exact double comparison: for example, a start of 1.5 with the picker still at 1.5 gives
	 * false.
	 */
	public boolean isStartValueChanged(){
		return (startValue != getValue()) ? true : false;
	}

}

package com.obnoria.erp.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnoria.erp.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Picker of a non-negative decimal value: an up button, an editable field and a down button
 * (layout number_picker). The buttons change the value by one; a value typed into the field is
 * taken as soon as it parses. Only changes made by the user reach the OnChangedListener.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Called when the user changes the value.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, double oldVal, double newVal);
	}

	/**
	 * Converts the value to the text shown in the field.
	 */
	public interface Formatter {
		String toString(double value);
	}

	/**
	 * Up to three fraction digits, without trailing zeros and with a point as separator, e.g.
	 * 2 -> "2", 1.25 -> "1.25", 0.3333 -> "0.333".
	 */
	public static final Formatter THREE_DOUBLE_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String toString(double value) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			return new DecimalFormat("0.###", symbols).format(value);
		}
	};

	/**
	 * The buttons change the value by exactly this step, so a fractional part is kept, e.g. 1.25
	 * up gives 2.25.
	 */
	private static final double STEP = 1;
	/**
	 * Button changes below this are clamped to it, and typed values below it are ignored.
	 */
	private static final double MIN_VALUE = 0;

	private final EditText text;
	private Formatter formatter;
	private OnChangedListener listener;
	private double current;
	/**
	 * Value before the last change, passed to the listener as oldVal.
	 */
	private double previous;
	/**
	 * True while the field is filled from code, so the text watcher ignores it.
	 */
	private boolean updatingText = false;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		text = (EditText) findViewById(R.id.timepicker_input);

		View increment = findViewById(R.id.increment);
		increment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus first makes the focus listener rewrite any half-typed text from
				// the current value before the step is applied.
				text.clearFocus();
				changeCurrent(current + STEP);
			}
		});
		View decrement = findViewById(R.id.decrement);
		decrement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.clearFocus();
				changeCurrent(current - STEP);
			}
		});

		// Decimal input without the signed flag, so the keyboard offers no minus sign.
		text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text set by updateView would otherwise be parsed back and reported as a user
				// change.
				if (updatingText) {
					return;
				}
				Double value = parse(s.toString());
				// Unparsable or empty text, negative values and an unchanged value are ignored.
				// Typing "12" reports 1 and then 12, since each parsable prefix is taken.
				if (value != null && value >= MIN_VALUE && value != current) {
					previous = current;
					current = value;
					// The field is not rewritten here, so the text stays as typed while the user
					// edits.
					notifyChange();
				}
			}
		});
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// an empty or invalid input is replaced by the current value
				if (!hasFocus) {
					updateView();
				}
			}
		});
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		updateView();
	}

	/**
	 * Sets the shown value without calling the listener.
	 */
	public void setCurrent(double current) {
		this.current = current;
		this.previous = current;
		updateView();
	}

	public double getCurrent() {
		return current;
	}

	private void changeCurrent(double value) {
		// E.g. at 0.5 the down button gives -0.5, which is clamped to 0.
		if (value < MIN_VALUE) {
			value = MIN_VALUE;
		}
		previous = current;
		current = value;
		updateView();
		notifyChange();
	}

	private void notifyChange() {
		if (listener != null) {
			listener.onChanged(this, previous, current);
		}
	}

	private void updateView() {
		// Without a formatter the plain double text is shown, e.g. "2.0".
		String value = formatter != null ? formatter.toString(current) : String.valueOf(current);
		updatingText = true;
		text.setText(value);
		// Puts the cursor after the new text.
		text.setSelection(value.length());
		updatingText = false;
	}

	private static Double parse(String value) {
		try {
			// Comma and point are both taken as the decimal separator, and surrounding spaces are
			// ignored: " 1,5" gives 1.5.
			return Double.parseDouble(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

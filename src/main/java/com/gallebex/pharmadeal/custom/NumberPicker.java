/*
 * Inflates number_picker into itself and keeps the count in number, mirrored in the input text.
 * The buttons read the current value through getNumber, which first re-parses the text so typed
 * values are honoured, then step and clamp it. setNumber, setMin and setMax store values as given;
 * the range is applied only when getNumber is called.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallebex.pharmadeal.R;

/**
 * A quantity field with + and - buttons. The buttons step the number by the increment and keep
 * it within min..max.
 */
public class NumberPicker extends LinearLayout {

	private TextView input;
	private int number;
	private int min = 0;
	private int max = Integer.MAX_VALUE;
	private int increment = 1;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (TextView) findViewById(R.id.reva_numberpicker_input);
		View incrementButton = findViewById(R.id.increment);
		View decrementButton = findViewById(R.id.decrement);
		incrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: min 0, max 10, increment 3, showing 9: 9 + 3 = 12 is cut to 10.
				setNumber(Math.min(getNumber() + increment, max));
			}
		});
		decrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumber(Math.max(getNumber() - increment, min));
			}
		});
		// Shows the initial 0 so the field is never empty.
		setNumber(number);
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void setNumber(int number) {
		this.number = number;
		input.setText(String.valueOf(number));
	}

	/**
	 * The number shown, as typed if the field is editable. Text that is not a number leaves the
	 * last value; the result is kept within min..max.
	 */
	public int getNumber() {
		try {
			number = Integer.parseInt(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			// keep the last valid number
		}
		// Clamped after parsing, so typed text above the range, such as 50 with max 10, returns
		// and stores 10 but leaves 50 on screen.
		number = Math.max(min, Math.min(number, max));
		return number;
	}
}

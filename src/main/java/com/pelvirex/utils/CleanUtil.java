/*
 * Links a clear icon to an EditText. The icon shows while the field holds text and has focus or is
 * tapped, and it hides when focus leaves or the text becomes empty; tapping the icon empties the
 * field.
 */
package com.pelvirex.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class CleanUtil {
	public static void setCleanEvent(final EditText et_check, final ImageView iv_code_clean) {
		et_check.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(et_check.getText().toString().length() > 0) {
					iv_code_clean.setVisibility(View.VISIBLE);
				}
			}
		});
		et_check.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(et_check.getText().toString().length() > 0) {
						iv_code_clean.setVisibility(View.VISIBLE);
					}
				} else {
					// Losing focus hides the icon even when text remains.
					iv_code_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_check.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the icon's visibility in step with every edit, including changes made in
				// code.
				if(s.length() > 0) {
					iv_code_clean.setVisibility(View.VISIBLE);
				} else {
					iv_code_clean.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		iv_code_clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, which hides the
				// icon.
				et_check.setText("");
			}
		});
	}
}

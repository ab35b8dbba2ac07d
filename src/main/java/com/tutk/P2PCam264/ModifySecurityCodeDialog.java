/*
 * An alert dialog whose body is the modify_security_code layout and whose title is the given
 * string.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calterel.R;

public class ModifySecurityCodeDialog extends AlertDialog{

	protected ModifySecurityCodeDialog(Context context, String title) {
		super(context);
		
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(
				 Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the view is attached only through setView.
		View view = factory.inflate(R.layout.modify_security_code, null);
		this.setView(view);
		this.setTitle(title);
	}


}

/*
 * Lets the user type a host address, stores it in the static Utils.host_ip field and then opens
 * ScreenReceiverActivity; a blank entry leaves any earlier host_ip value unchanged.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvaria.vnc.utills.Utils;

public class AndroidFRD extends Activity implements View.OnClickListener {
private Button connectButton;
private EditText hostEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frd_newhost_ui);
		
		hostEditText = (EditText)findViewById(R.id.frd_editText_host);
		connectButton = (Button)findViewById(R.id.button_connect);
		connectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The host is saved before the switch, so it is written on every click routed here, ahead
		// of starting the next activity.
		persistCredentials();
		switch (v.getId()) {
		case R.id.button_connect:{
			Intent i = new Intent(getApplicationContext(), ScreenReceiverActivity.class);
			startActivity(i);
			break;
		}
		default:
			break;
		}
	}

	private void persistCredentials()
	{
		 String host = hostEditText.getText().toString();
		 // Only empty text is skipped, so an earlier host survives; text made of spaces is not
		 // empty and is stored as typed.
		 if (!host.equals(""))
			  Utils.host_ip = host;
	}
}

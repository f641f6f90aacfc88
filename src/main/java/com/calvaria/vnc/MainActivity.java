/*
 * Start screen with two buttons: one opens AndroidFRD for entering a host address, the other opens
 * the androidVNC activity. Each click builds an explicit intent from the application context, and
 * this screen is not finished, so it stays on the back stack.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvaria.vnc.androidVNC.androidVNC;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button useFRDButton,useVNCButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ui);
		
		useFRDButton = (Button)findViewById(R.id.button_frd);
		useVNCButton = (Button)findViewById(R.id.button_vnc);
		
		useFRDButton.setOnClickListener(this);
		useVNCButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Only the two buttons get this listener in onCreate; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.button_frd: {
			Intent i = new Intent(getApplicationContext(), AndroidFRD.class);
			startActivity(i);
			break;
		}
		case R.id.button_vnc: {
			Intent i = new Intent(getApplicationContext(), androidVNC.class);
			startActivity(i);
			break;
		}

		default:
			break;
		}
	}

}

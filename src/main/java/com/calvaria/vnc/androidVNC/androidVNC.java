package com.calvaria.vnc.androidVNC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvaria.vnc.R;

/**
 * The add-host screen: GO saves the host in VncDatabase and connects to it.
 */
public class androidVNC extends Activity {

	private EditText textNickname, textIP, textPORT, textPASSWORD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		textNickname = (EditText) findViewById(R.id.textNickname);
		textIP = (EditText) findViewById(R.id.textIP);
		textPORT = (EditText) findViewById(R.id.textPORT);
		textPASSWORD = (EditText) findViewById(R.id.textPASSWORD);
		findViewById(R.id.buttonGO).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
	}

	private void connect() {
		ConnectionBean connection = new ConnectionBean();
		connection.setNickname(textNickname.getText().toString());
		connection.setAddress(textIP.getText().toString());
		// An empty port keeps the default, 5900.
		if (textPORT.getText().length() > 0)
			connection.setPort(Integer.parseInt(textPORT.getText().toString()));
		connection.setPassword(textPASSWORD.getText().toString());
		VncDatabase database = new VncDatabase(this);
		connection.Gen_insert(database.getWritableDatabase());
		database.close();
		Intent intent = new Intent(this, VncCanvasActivity.class);
		intent.putExtra("android.androidVNC.CONNECTION", connection.Gen_getValues());
		startActivity(intent);
	}
}

/*
 * Reads the nickname, address, port and password fields into a new ConnectionBean and inserts it
 * as a new row. It then starts VncCanvasActivity with the bean's values, which by then include the
 * new row id. readForm is shared with the edit screen.
 */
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

	/** Sets the connection from a host form; an empty port keeps its port (5900 for a new one). */
	public static void readForm(ConnectionBean connection, EditText nickname, EditText address, EditText port, EditText password) {
		connection.setNickname(nickname.getText().toString());
		connection.setAddress(address.getText().toString());
		// A non-numeric port makes parseInt throw NumberFormatException.
		if (port.getText().length() > 0)
			connection.setPort(Integer.parseInt(port.getText().toString()));
		connection.setPassword(password.getText().toString());
	}

	private void connect() {
		// Every press inserts a new row, even for a host that is already saved.
		ConnectionBean connection = new ConnectionBean();
		readForm(connection, textNickname, textIP, textPORT, textPASSWORD);
		VncDatabase database = new VncDatabase(this);
		connection.Gen_insert(database.getWritableDatabase());
		database.close();
		Intent intent = new Intent(this, VncCanvasActivity.class);
		// Gen_getValues runs after Gen_insert, so the passed values carry the assigned _id.
		intent.putExtra("android.androidVNC.CONNECTION", connection.Gen_getValues());
		startActivity(intent);
	}
}

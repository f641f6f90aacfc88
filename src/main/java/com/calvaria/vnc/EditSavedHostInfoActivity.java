/*
 * Loads one saved host from the intent's ContentValues into a ConnectionBean and fills the four
 * text fields from it. On Save it reads the fields back into the same bean and updates its
 * database row. The bean keeps the _id that came in the intent, and Gen_update finds the row by
 * that _id, so only that row changes.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvaria.vnc.androidVNC.ConnectionBean;
import com.calvaria.vnc.androidVNC.VncDatabase;
import com.calvaria.vnc.androidVNC.androidVNC;

/**
 * Edits a saved host, given as ConnectionBean values under "android.androidVNC.CONNECTION"; Save
 * updates its row and closes the screen.
 */
public class EditSavedHostInfoActivity extends Activity {

	private EditText textNickname, textIP, textPORT, textPASSWORD;
	private final ConnectionBean connection = new ConnectionBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_savedhost_ui);
		// The extra must carry _id and PORT, because Gen_populate unboxes them and a missing one
		// throws.
		connection.Gen_populate((ContentValues) getIntent().getParcelableExtra("android.androidVNC.CONNECTION"));
		textNickname = (EditText) findViewById(R.id.edit_savedhost_textNickname);
		textIP = (EditText) findViewById(R.id.edit_savedhost_textIP);
		textPORT = (EditText) findViewById(R.id.edit_savedhost_textPORT);
		textPASSWORD = (EditText) findViewById(R.id.edit_savedhost_textPASSWORD);
		textNickname.setText(connection.getNickname());
		textIP.setText(connection.getAddress());
		textPORT.setText(Integer.toString(connection.getPort()));
		textPASSWORD.setText(connection.getPassword());
		findViewById(R.id.edit_savedhost_buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// An empty port field leaves the loaded port as it was.
		androidVNC.readForm(connection, textNickname, textIP, textPORT, textPASSWORD);
		VncDatabase database = new VncDatabase(this);
		connection.Gen_update(database.getWritableDatabase());
		database.close();
		finish();
	}
}

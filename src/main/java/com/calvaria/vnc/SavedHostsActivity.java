/*
 * Shows the saved VNC connections as a list and lets the user connect to, edit, delete or add a
 * host from it. onResume calls loadSavedHosts, which reads the CONNECTION_BEAN rows through
 * fetchSavedConnections, filters and sorts them, and installs either an empty adapter or a
 * SavedHostsListAdapter. Row listeners open VncCanvasActivity or EditSavedHostInfoActivity, or
 * delete through the database field left open by the last fetch and then reload. onStart and
 * onStop bracket a Flurry analytics session.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calvaria.vnc.androidVNC.ConnectionBean;
import com.calvaria.vnc.androidVNC.VncCanvasActivity;
import com.calvaria.vnc.androidVNC.VncDatabase;
import com.calvaria.vnc.androidVNC.androidVNC;
import com.calvaria.vnc.utills.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class SavedHostsActivity extends Activity{

	private static final String TAG = "SavedHostsActivity";

	private ListView saveHostsList;
	private Button addNewHostButton;
	private Context context;
	private VncDatabase database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedhosts_ui);
	
		
		Utils.printLog(TAG, "onCreate()");
		
		context = this;

		saveHostsList = (ListView)findViewById(R.id.savedhost_list);

		addNewHostButton = (Button)findViewById(R.id.buttonAddNewHost);
		// The header button and the options menu item both open androidVNC to add a host; the list
		// itself is filled in onResume, not here.
		addNewHostButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.logEventToFlurry("Add Host Requested");
				Intent remoteDesktopScreenIntent = new Intent(getApplicationContext(),androidVNC.class);
				startActivity(remoteDesktopScreenIntent);
				
			}
		});

	}

	
	/**
	 * Rebuilds the adapter from a fresh fetch; it runs on every resume and after each delete, so
	 * coming back from the add or edit screens shows current data.
	 */
	private void loadSavedHosts() {		
		ArrayList<ConnectionBean> savedHostList = fetchSavedConnections();
		printConnections(savedHostList);

		// With nothing usable saved, an empty String adapter replaces any earlier one, so old rows
		// disappear, for example right after the last host is deleted.
		if(savedHostList.size() == 0){
			Toast.makeText(context, "No Host is saved. Press add Host button to connect a Host", Toast.LENGTH_LONG).show();
			ArrayAdapter<String> savedHostsAdapter = new ArrayAdapter<String>(this, R.layout.savedhosts_list_row, new String[]{});
			saveHostsList.setAdapter(savedHostsAdapter);
		}
		else{
			SavedHostsListAdapter savedHostsAdapter = new SavedHostsListAdapter(context, R.layout.savedhosts_list_row, savedHostList);
			saveHostsList.setAdapter(savedHostsAdapter);

		}
	}


	private ArrayList<ConnectionBean> fetchSavedConnections() {
		// The database field is replaced on each fetch, the previous one closed. deleteSavedHost
		// relies on it, so the list must have loaded at least once first, which onResume does.
		if (database != null)
			database.close();
		database = new VncDatabase(this);
		ArrayList<ConnectionBean> savedConnections = new ArrayList<ConnectionBean>();

		ConnectionBean.getAll(database.getReadableDatabase(), "CONNECTION_BEAN",
				savedConnections, ConnectionBean.newInstance);

		// Skip entries without a usable address
		ArrayList<ConnectionBean> usableConnections = new ArrayList<ConnectionBean>();
		if (savedConnections.size() > 0) {
			for (int i = 0; i < savedConnections.size(); i++) {
				ConnectionBean connectionBean = savedConnections.get(i);
				// The contains test covers the equals test as well, so every bean whose toString
				// holds "::" anywhere is dropped and all others are kept.
				if(!connectionBean.toString().equals("::5900") && !connectionBean.toString().contains("::"))
					usableConnections.add(connectionBean);
			}
		}
		// Uses ConnectionBean's natural ordering, so its compareTo decides the order of rows on
		// screen.
		Collections.sort(usableConnections);
		return usableConnections;
	}

	/**
	 * Inflates a footer whose own add button opens androidVNC just like the header button; the
	 * caller has to attach the returned view to a list.
	 */
	View buildListFooterView() {
		LayoutInflater layoutInflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflator.inflate(R.layout.savedhosts_list_footer,null);
		Button addNewHostButton = (Button)footerView.findViewById(R.id.button_add_newhost);
		addNewHostButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent remoteDesktopScreenIntent = new Intent(getApplicationContext(),androidVNC.class);
				startActivity(remoteDesktopScreenIntent);				
			}
		});
		return footerView;
	}


	/**
	 * Binds each ConnectionBean to one row and attaches tap, long-press and edit-button actions
	 * for that host.
	 */
	public class SavedHostsListAdapter extends ArrayAdapter<ConnectionBean>
	{
		Context context;
		ArrayList<ConnectionBean> hosts;
		int rowLayoutResourceId;

		public SavedHostsListAdapter(Context context, int rowLayoutResourceId,
				ArrayList<ConnectionBean> hosts) {
			super(context, rowLayoutResourceId,  hosts);
			this.context = context;
			this.hosts = hosts;
			this.rowLayoutResourceId = rowLayoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so a view is inflated only when none is passed in, and every
			// listener below is set again on each call so it acts on this position's host rather
			// than the one the view last showed.
			if (convertView == null) 
			{
				LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflator.inflate(rowLayoutResourceId, null);
			}

			final ConnectionBean selectedHost = hosts.get(position);

			TextView rowTextView = (TextView)convertView.findViewById(R.id.discoverhost_list_row_textveiw_hostname);
			rowTextView.setText(selectedHost.getNickname()+ ":" +selectedHost.getAddress());

			final ImageButton rowEditButton =(ImageButton)convertView.findViewById(R.id.discoverhost_list_row_imagebutton_edit);

			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(SavedHostsActivity.this.context, VncCanvasActivity.class);
					// The connection's values travel under the "android.androidVNC.CONNECTION"
					// key; the edit button sends the same key and payload to the edit screen.
					intent.putExtra("android.androidVNC.CONNECTION", selectedHost.Gen_getValues());
					startActivity(intent);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Utils.printLog(TAG, "onLongClick(View v)");
					// The host is deleted only on the yes branch; the no branch just cancels the
					// dialog.
					com.calvaria.vnc.androidVNC.Utils.showYesNoPrompt(SavedHostsActivity.this, "Delete Host", "Do you want to delete " + selectedHost.getNickname() + " ?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Utils.printLog(TAG, "onLongClick(View v)====>YES");
							deleteSavedHost(selectedHost);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.printLog(TAG, "onLongClick(View v)====>NO");
							dialog.cancel();
						}
					});
					// Returning true consumes the long press, so the row's ordinary click does not
					// also open a connection.
					return true;
				}
			});

			rowEditButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(SavedHostsActivity.this.context, EditSavedHostInfoActivity.class);
					intent.putExtra("android.androidVNC.CONNECTION", selectedHost.Gen_getValues());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private void printConnections(ArrayList<ConnectionBean> savedConnections) {
		for (int i = 0; i < savedConnections.size(); i++) {
			Utils.printLog(TAG, savedConnections.get(i).toString());
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.savehostsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is reported as handled, including items other than itemAddNewHost.
		switch (item.getItemId()) {
		case R.id.itemAddNewHost:
			Intent addHostIntent = new Intent(getApplicationContext(), androidVNC.class);
			startActivity(addHostIntent);
			break;
		}
		return true;
	}

	/**
	 * Deletes through the database opened by the latest fetch, then reloads, which closes that
	 * database and opens a new one.
	 */
	private void deleteSavedHost(ConnectionBean selectedHost) {
		Utils.printLog(TAG, "deleteSavedHost()=>"+selectedHost.toString());
		selectedHost.Gen_delete(database.getWritableDatabase());
		loadSavedHosts();
	}

	
	@Override
	protected void onPause() {
		Utils.printLog(TAG, "onPause()");
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the list each time the activity comes
		// back to the front.
		loadSavedHosts();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The flag is static and set by SplashActivity from preferences; when true, back calls
		// Utils.callAppExitProcess, otherwise the default back behaviour applies.
		if(SplashActivity.doNotShowLinkScreen)
			Utils.callAppExitProcess(this);
		else
			super.onBackPressed();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that onStop ends, so the two must stay paired.
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		Utils.logEventToFlurry("SavedHostsActivity Started");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.printLog(TAG, "onStop()");
		FlurryAgent.logEvent("SavedHostsActivity Stopped");
		FlurryAgent.onEndSession(this);
	}

}

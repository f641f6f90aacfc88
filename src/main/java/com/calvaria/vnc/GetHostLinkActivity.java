/*
 * Offers two paths: send a host download link to an email address, or go straight to the saved
 * hosts list. A valid email starts SendHostLinkAsyncTask, which shows a progress dialog, runs the
 * HTTP GET off the UI thread through sendHostLinkEmail, and reports the outcome in an alert whose
 * flag decides whether closing it opens SavedHostsActivity. The remember checkbox is stored under
 * doNotShowHostLinkScreen in the default shared preferences and restored in onCreate. Analytics
 * sessions open in onStart and close in onStop.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.calvaria.vnc.utills.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetHostLinkActivity extends Activity implements View.OnClickListener
{
	private Button alreadyinstalledButton,sendLinkButton;	
	private CheckBox rememberCheckBox;	
	private EditText emailEditText;
	
	private static final String TAG = "GetHostActivity";	
	private Context context;
	/**
	 * Assigned in onCreate; setAppPreferences reads this field, so it must be set before any
	 * checkbox click.
	 */
	SharedPreferences sharedPreference ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gethostlink_ui);		
		Utils.printLog(TAG, "onCreate()");		
		context = this;	
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);		
		emailEditText = (EditText)findViewById(R.id.gethostlink_editText_email);		
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);				
		rememberCheckBox	 = ((CheckBox)findViewById(R.id.gethostlink_show_checkBox));		
		rememberCheckBox.setOnClickListener(this);		
		sendLinkButton = ((Button)findViewById(R.id.button_sendme_link));		
		alreadyinstalledButton = ((Button)findViewById(R.id.button_already_installed));	
		alreadyinstalledButton.requestFocus();		
		sendLinkButton.setOnClickListener(this);		
		alreadyinstalledButton.setOnClickListener(this);		
		// Runs after rememberCheckBox is found, so the stored choice shows at once; a missing key
		// yields an unchecked box.
		getAppPreferences(sharedPreference);		
	}

	@Override
	public void onClick(View v) {	
		switch(v.getId())
		{   									
			case R.id.gethostlink_show_checkBox: 
				// Each tap writes the box's new state immediately, so the preference tracks the
				// checkbox without a separate save step.
				setAppPreferences();						
				break;			
			case R.id.button_already_installed:
				Utils.logEventToFlurry("Installed Host Button Clicked");
				Intent intent = new Intent(getApplicationContext(), SavedHostsActivity.class);			
				startActivity(intent);	
				// The saved-hosts screen is started either way; only with the box ticked is the
				// static flag raised and this screen finished, so otherwise back returns here.
				if (rememberCheckBox.isChecked()) {
					SplashActivity.doNotShowLinkScreen = true;		
					finish();
				}
				break;			
			case R.id.button_sendme_link:
				requestHostDownloadLink(emailEditText.getText().toString());					
				Utils.logEventToFlurry("Get Host Button Clicked");
				break;			
		}		
	}
	
	private void requestHostDownloadLink(String email)
	{
		Utils.printLog(TAG, "sendHostDownloadLink()");
		
		// Invalid addresses never reach the network; the alert uses flag 0, which only dismisses.
		if(Utils.isValidEmail(email))	
		{								
			// The execute argument is ignored by doInBackground; the address travels in through
			// the task's constructor.
			new SendHostLinkAsyncTask(email).execute("");
		}
		else
			showAlert("Error","Please input valid email",0);
	}
	
	private boolean sendHostLinkEmail(String email)
	{
		// Stays false unless the body is exactly "1", so an exception, a non-200 status or any
		// other body all read as not sent.
		boolean status = false;		
		
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Bounds connection setup and each wait for the answer, at 10000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);			 
			// URL-encoding as UTF-8 turns characters such as + and @ into %2B and %40, so they
			// cannot break the query string.
			HttpGet request = new HttpGet("http://www.host-link.example/service/controller/frd.php?task=send_email&host=vnc&email="+URLEncoder.encode(email, "UTF-8"));			 			 
			HttpResponse response = httpclient.execute(request);			 
			StatusLine statusLine = response.getStatusLine();				 
			// A non-200 reply has its body stream closed before throwing; the catch below turns
			// the exception into a false result.
			if(statusLine.getStatusCode() != HttpStatus.SC_OK){
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}			 			 
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			response.getEntity().writeTo(output);	 	    
			output.close();
			
			// Decoded with the platform default charset; a body such as "1" followed by a newline
			// does not match and counts as failure.
			String responseString = output.toString();			 		 
			Utils.printLog(TAG, responseString);
			
			if(responseString.equals("1"))
				status = true;
			else if(responseString.equals("0"))
				status = false;	
			 
		} catch (Exception e) {			
			e.printStackTrace();
		}
			
		return status;
	}
	
	private void getAppPreferences(SharedPreferences prefs)
	{			
		rememberCheckBox.setChecked(prefs.getBoolean("doNotShowHostLinkScreen",false));
	}
	
	private void setAppPreferences()
	{	
		SharedPreferences.Editor prefsPrivateEditor = sharedPreference.edit();
		
		if(rememberCheckBox.isChecked())
		{
			prefsPrivateEditor.putBoolean("doNotShowHostLinkScreen", true);
			prefsPrivateEditor.commit();
		}	
		else
		{
			prefsPrivateEditor.putBoolean("doNotShowHostLinkScreen", false);
			prefsPrivateEditor.commit();
		}		
	}
	
	private void showAlert(String title,String msg,final int flag)
	{
		AlertDialog alertDialog =  new AlertDialog.Builder(this).setTitle(title)
			    .setMessage(msg)
			    .setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{						
						dialog.dismiss();
						// Only flag 1, passed after a successful send, opens the saved hosts list
						// once OK is tapped.
						if(flag==1)
						{
							Intent intent = new Intent(getApplicationContext(), SavedHostsActivity.class);							
							context.startActivity(intent);
						}
					}
				}).create();
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {		
		// Back is handed to Utils.callAppExitProcess instead of the default behaviour of finishing
		// this screen.
		Utils.callAppExitProcess(this);
	}
	
	@Override
	protected void onPause() {				
		Utils.printLog(TAG, "onPause()");			
		super.onPause();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();			
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		Utils.logEventToFlurry("GetHostActivity Started");
	}
	
	@Override
	protected void onStop() {
		super.onStop();	
		Utils.printLog(TAG, "onStop()");			
		FlurryAgent.logEvent("GetHostActivity Stopped");
		// Closes the analytics session opened in onStart, after logging the stop event.
		FlurryAgent.onEndSession(this);
	}
	
	class SendHostLinkAsyncTask extends AsyncTask<String, String, Boolean> {
		ProgressDialog progressDialog;	
		private String email;
		
		public SendHostLinkAsyncTask(String email) {
			
			this.email = email;
			// The dialog is built in the constructor, which runs on the UI thread because
			// requestHostDownloadLink creates the task from a click.
			initProgressDialog();
		}

		private void initProgressDialog(){
			progressDialog = new ProgressDialog(GetHostLinkActivity.this);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please wait");
			progressDialog.setMessage("Contacting Server...");
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setIndeterminate(true);
		}			

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {		

			// The text is posted to the UI thread through onProgressUpdate, replacing the initial
			// "Contacting Server..." message.
			publishProgress("Requesting for VNC host link...");
			return sendHostLinkEmail(email);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean isSent) {
			// Runs on the UI thread; the result alert is created and shown before the progress
			// dialog is dismissed.
			if (isSent)	{	
				showAlert(getResources().getString(R.string.app_name),"Download link sent to "+email,1);				
			}		
			else {		
				showAlert(getResources().getString(R.string.app_name),"Link not sent, please try again",0);				
			}
			progressDialog.dismiss();
		}
	}
}

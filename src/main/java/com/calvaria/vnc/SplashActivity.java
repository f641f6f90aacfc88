/*
 * Shows a splash image that grows from nothing to full size over 1200 ms, then after a further
 * 1000 ms starts the next screen and finishes itself. Before that, onCreate stores the display
 * size and device ID in Utils static fields. It also loads the doNotShowHostLinkScreen preference
 * into a static flag, which selects SavedHostsActivity or GetHostLinkActivity and which
 * SavedHostsActivity reads again when back is pressed.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.flurry.android.FlurryAgent;
import com.calvaria.vnc.utills.Utils;

public class SplashActivity extends Activity {

	private static final String TAG = "FastRemoteDesktopActivity";

	public static TelephonyManager tManager;
	private Context context;
	private SharedPreferences sharedPreference;
	
	/**
	 * Starts as true but is overwritten in onCreate from preferences, where the default is false;
	 * package-private so SavedHostsActivity can read it.
	 */
	static boolean doNotShowLinkScreen = true;
	
	// Splash Screen Display Time in ms
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.splash_ui);

		Utils.printLog(TAG, "onCreate()");
		
		context = this;

		Utils.CLIENT_SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		Utils.CLIENT_SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		
		tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Utils.DEVICE_ID = tManager.getDeviceId();
		
		Utils.printLog(TAG, Utils.DEVICE_ID);
		
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		doNotShowLinkScreen = sharedPreference.getBoolean("doNotShowHostLinkScreen", false);

		// Scales from 0 to 1 on both axes, pivoting on the view's own centre (0.5 of its width and
		// height).
		ScaleAnimation growAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		growAnim.setDuration(1200);
			
		growAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation happens 1200 ms of animation plus this 1000 ms delay after start;
				// finish keeps the splash out of the back stack.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						Intent it = new Intent();
						if(doNotShowLinkScreen)
							it.setClass(getApplicationContext(), SavedHostsActivity.class);
						else
							it.setClass(context, GetHostLinkActivity.class);
						startActivity(it);
						finish();
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		});
		
		findViewById(R.id.splash_image).startAnimation(growAnim);
		

	}

	

	@Override
	protected void onResume() {
		super.onResume();	
	}

		
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		Utils.logEventToFlurry("Splash Entered");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.logEvent("Splash Exit");
		FlurryAgent.onEndSession(this);
	}

}

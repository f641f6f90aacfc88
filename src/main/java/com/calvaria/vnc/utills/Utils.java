package com.calvaria.vnc.utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;

import com.flurry.android.FlurryAgent;
import com.calvaria.vnc.R;

/**
 * This class is static Utils method collection.
 *
 */
public class Utils {
    
    /** Analytics Flurry App Id. */
    public static final String FLURRY_APP_ID = "FLURRY_APP_ID_PLACEHOLDER";
    
    /** RevMob App Id. */
    public static final String REVMOB_APPID = "REVMOB_APP_ID_PLACEHOLDER";
    
    /** Set Development Mode. */
    public static final boolean DEV_MODE = false;

    /** VDI Host Connection Local Server IP Address. */
    public static String host_ip = "192.168.3.250";

    /** VDI Host Connection Local Server Port. */
    public static int host_port = 5555;

    /** Mobile Client Device Screen Height Value */
    public static int CLIENT_SCREEN_HEIGHT = 0;

    /** Mobile Client Device Screen Width Value */
    public static int CLIENT_SCREEN_WIDTH = 0;

    /** VDI Host Server Device Screen Height Value */
    public static int HOST_SCREEN_HEIGHT = 0;

    /** VDI Host Server Device Screen Width Value */
    public static int HOST_SCREEN_WIDTH = 0;

    /** Mobile Client Device Id Value */
    public static String DEVICE_ID;

    /**
     * Logging hook; does nothing in this build.
     * 
     * @param tag
     *            log tag value.
     * @param logValue
     *            log display value.
     * */
     public static void printLog(String tag, String logValue) {
     }

     /**
     * Checks whether the given text is a valid e-mail address.
     * Returns false for null input.
     * */
     public final static boolean isValidEmail(CharSequence target) {
         // The initial true is never returned; every path overwrites it with the match result or
         // false.
         boolean isValid = true;
         try {
             // A null target makes Pattern.matcher throw NullPointerException, so the catch below
             // is what turns null into false.
             isValid = Patterns.EMAIL_ADDRESS
                     .matcher(target).matches();
         } catch (NullPointerException e) {
             isValid = false;
             return isValid;
         }
         return isValid;
     }

     /**
     * Shows the exit confirmation dialog.
     * 
     * @param activityObj
     *            activity to finish when the user confirms.
     * */
     public static void callAppExitProcess(final Activity activityObj) {

         final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                 activityObj);

         // set dialog message
         alertDialogBuilder
                 .setMessage(
                         "Do you really want to exit the application ?")
                 .setCancelable(false)
                 .setPositiveButton("Yes",
                         new DialogInterface.OnClickListener() {
                             // finish() only schedules the activity's teardown, so activityObj is
                             // still usable as a context for the Flurry call and the exit-ad hook
                             // that follow.
                             public void onClick(DialogInterface dialog, int id) {
                                 activityObj.finish();
                                 FlurryAgent.onEndSession(activityObj);
                                 callToAppExitAd(activityObj);
                             }
                         })
                 .setNegativeButton("No", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         // Only the dialog closes here; the activity stays open.
                         dialog.cancel();
                     }
                 });
         // create alert dialog
         final AlertDialog alertDialog = alertDialogBuilder.create();
         // show it
         alertDialog.setTitle(R.string.app_name);
         alertDialog.setIcon(R.drawable.ic_launcher);
         alertDialog.show();
     }

     /**
      * Exit-ad hook for the confirmed exit; it forwards to a method that does nothing in this
      * build.
      */
     private static void callToAppExitAd(Activity activity) {
         callToStartAppExitAd(activity);
     }

     // No exit ad is shown in this build.
     private static void callToStartAppExitAd(Activity activity) {
     }

     /**
      * The event is logged before the user id is set. DEVICE_ID has no initializer, so it stays
      * null until something assigns it.
      */
     public static void logEventToFlurry(String eventNameString) {
         FlurryAgent.logEvent(eventNameString);
         FlurryAgent.setUserId(Utils.DEVICE_ID);
     }

}

/*
 * Robolectric tests of SavedHostsActivity against the real VncDatabase. Rows saved through
 * ConnectionBean.Gen_insert before the activity starts must be listed sorted, deleted by long
 * press, edited through EditSavedHostInfoActivity and added through androidVNC. Helpers read rows
 * straight from the list adapter and count rows with ConnectionBean.getAll.
 */
package com.calvaria.vnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvaria.vnc.androidVNC.ConnectionBean;
import com.calvaria.vnc.androidVNC.VncCanvasActivity;
import com.calvaria.vnc.androidVNC.VncDatabase;
import com.calvaria.vnc.androidVNC.androidVNC;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedHostsActivityTest {

	/**
	 * Inserts a row directly, with the default port 5900, so the activity finds it when it loads.
	 */
	private static void save(String nickname, String address) {
		ConnectionBean host = new ConnectionBean();
		host.setNickname(nickname);
		host.setAddress(address);
		host.setPassword("secret");
		host.Gen_insert(new VncDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase());
	}

	private static String rowText(SavedHostsActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.discoverhost_list_row_textveiw_hostname)).getText().toString();
	}

	private static View row(SavedHostsActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.savedhost_list);
		// Asks the adapter for a fresh row view with no recycled view, so it shows the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static ListAdapter adapter(SavedHostsActivity activity) {
		return ((ListView) activity.findViewById(R.id.savedhost_list)).getAdapter();
	}

	private static int savedCount() {
		ArrayList<ConnectionBean> all = new ArrayList<ConnectionBean>();
		// Reads the table directly, to check the database and not just the list.
		ConnectionBean.getAll(new VncDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase(), "CONNECTION_BEAN", all, ConnectionBean.newInstance);
		return all.size();
	}

	@Test
	public void listsHostsSortedAndLeavesOutOneWithoutAddress() {
		save("office", "10.0.0.2");
		// A host with an empty address is saved but must not be listed.
		save("", "");
		save("home", "10.0.0.1");
		SavedHostsActivity activity = Robolectric.setupActivity(SavedHostsActivity.class);
		assertEquals(2, adapter(activity).getCount());
		// Rows show nickname:address with no port, sorted so home comes before office although it
		// was saved after it.
		assertEquals("home:10.0.0.1", rowText(activity, 0));
		assertEquals("office:10.0.0.2", rowText(activity, 1));
	}

	@Test
	public void noHostsShowsToastAndEmptyList() {
		SavedHostsActivity activity = Robolectric.setupActivity(SavedHostsActivity.class);
		assertEquals(0, adapter(activity).getCount());
		// With no rows, the activity also shows this toast.
		assertEquals("No Host is saved. Press add Host button to connect a Host", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToExitOnlyWhenLinkScreenSkipped() {
		// The static flag is set before each activity is built, and both values are tried in this
		// one test.
		SplashActivity.doNotShowLinkScreen = true;
		SavedHostsActivity skipped = Robolectric.setupActivity(SavedHostsActivity.class);
		skipped.onBackPressed();
		assertEquals("Do you really want to exit the application ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The prompt is shown, but the activity stays open until Yes.
		assertFalse(skipped.isFinishing());

		SplashActivity.doNotShowLinkScreen = false;
		SavedHostsActivity fromLinkScreen = Robolectric.setupActivity(SavedHostsActivity.class);
		fromLinkScreen.onBackPressed();
		// Without the flag, back finishes the activity at once.
		assertTrue(fromLinkScreen.isFinishing());
	}

	@Test
	public void longPressAndYesDeletesHost() {
		save("home", "10.0.0.1");
		SavedHostsActivity activity = Robolectric.setupActivity(SavedHostsActivity.class);
		// performLongClick returns true only if a long-click handler took the click.
		assertTrue(row(activity, 0).performLongClick());
		assertEquals("Do you want to delete home ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the deletion posted by Yes before checking the database and the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, savedCount());
		// Both the table and the adapter must lose the row.
		assertEquals(0, adapter(activity).getCount());
	}

	@Test
	public void editButtonOpensEditorAndSavedChangeShowsOnReturn() {
		save("home", "10.0.0.1");
		ActivityController<SavedHostsActivity> hosts = Robolectric.buildActivity(SavedHostsActivity.class).setup();
		row(hosts.get(), 0).findViewById(R.id.discoverhost_list_row_imagebutton_edit).performClick();
		Intent edit = shadowOf(hosts.get()).getNextStartedActivity();
		assertEquals(EditSavedHostInfoActivity.class.getName(), edit.getComponent().getClassName());

		// Pauses and stops the list as if the editor covered it.
		hosts.pause().stop();
		EditSavedHostInfoActivity editor = Robolectric.buildActivity(EditSavedHostInfoActivity.class, edit).setup().get();
		EditText nickname = (EditText) editor.findViewById(R.id.edit_savedhost_textNickname);
		assertEquals("home", nickname.getText().toString());
		nickname.setText("study");
		((EditText) editor.findViewById(R.id.edit_savedhost_textIP)).setText("10.0.0.9");
		editor.findViewById(R.id.edit_savedhost_buttonSave).performClick();
		// Save must also close the editor.
		assertTrue(editor.isFinishing());

		// Returning to the list must reload it from the database.
		hosts.restart().resume();
		assertEquals(1, adapter(hosts.get()).getCount());
		assertEquals("study:10.0.0.9", rowText(hosts.get(), 0));
	}

	@Test
	public void addButtonAndMenuOpenAddScreenWhoseGoSavesAndConnects() {
		SavedHostsActivity hosts = Robolectric.setupActivity(SavedHostsActivity.class);
		// The options menu and the add button must both open the add screen.
		shadowOf(hosts).clickMenuItem(R.id.itemAddNewHost);
		assertEquals(androidVNC.class.getName(), shadowOf(hosts).getNextStartedActivity().getComponent().getClassName());
		hosts.findViewById(R.id.buttonAddNewHost).performClick();
		Intent add = shadowOf(hosts).getNextStartedActivity();
		assertEquals(androidVNC.class.getName(), add.getComponent().getClassName());

		// Started with the intent the list sent.
		androidVNC addScreen = Robolectric.buildActivity(androidVNC.class, add).setup().get();
		((EditText) addScreen.findViewById(R.id.textNickname)).setText("lab");
		((EditText) addScreen.findViewById(R.id.textIP)).setText("127.0.0.1");
		((EditText) addScreen.findViewById(R.id.textPORT)).setText("5901");
		((EditText) addScreen.findViewById(R.id.textPASSWORD)).setText("secret");
		addScreen.findViewById(R.id.buttonGO).performClick();

		Intent connect = shadowOf(addScreen).getNextStartedActivity();
		assertEquals(VncCanvasActivity.class.getName(), connect.getComponent().getClassName());
		// The values passed to the session must rebuild the same host, password included.
		ContentValues values = connect.getParcelableExtra("android.androidVNC.CONNECTION");
		ConnectionBean sent = new ConnectionBean();
		sent.Gen_populate(values);
		assertEquals("lab:127.0.0.1:5901", sent.toString());
		assertEquals("secret", sent.getPassword());
		// GO also saved exactly one row.
		assertEquals(1, savedCount());
	}
}

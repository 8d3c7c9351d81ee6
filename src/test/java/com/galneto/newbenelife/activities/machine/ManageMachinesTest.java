/*
 * Exercises renaming, icon choice, deletion and named binding of purifiers, both from the list's
 * edit dialog and from MenuActivity. Each test binds machines on the server through api. It then
 * opens a fresh list with list(count), which waits for the application's machines to reload.
 * Dialog items are reached with ShadowDialog.getLatestDialog and found by their visible text. A
 * dialog must therefore already be showing before choose or enterName runs. Results are checked on
 * the server through api and ApiStandIn, and locally through AppTools.getMachineList.
 */
package com.galneto.newbenelife.activities.machine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.newbenelife.StartedAppTest;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.StandInRunner;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.webInterface.BindMachineService;
import com.galneto.newbenelife.webInterface.OldBindMachineService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ApiStandIn;

import static com.galneto.newbenelife.StandInRunner.api;
import static com.galneto.newbenelife.StandInRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageMachinesTest extends StartedAppTest {

	private void bind(String id16) throws Exception {
		// Binds directly on the server under this app's id, skipping the add screens.
		api("user/addApparatus.do?u=" + application.getAppId() + "&a=" + id16);
	}

	/** The list, once it has reloaded its machines from the server (the local table keeps no icVer). */
	private NewMachineListActivity list(int count) throws Exception {
		// A new list each call, so every check sees a fresh reload rather than an earlier screen's
		// state.
		NewMachineListActivity list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		await(() -> {
			List<Machine> machines = application.getMachines();
			// A machine with icVer set proves the list came from the server. With count 0 only the
			// size is checked, since there is no first machine.
			return machines != null && machines.size() == count && (count == 0 || machines.get(0).getIcVer() != null);
		});
		return list;
	}

	private static View row(NewMachineListActivity list, int position) {
		ListView listView = list.findViewById(R.id.list_view);
		// A null convertView makes the adapter build a fresh row holding current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** The edit dialog of the row, as the edit button and a tap on the row open it. */
	private static Dialog editDialog(NewMachineListActivity list, int position) {
		// The edit button puts the list in edit mode, and only then does a row tap open the
		// dialog.
		list.findViewById(R.id.edit_button).performClick();
		row(list, position).findViewById(R.id.item_layout).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search that returns the first TextView whose text matches exactly, or null when
	 * none does.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void choose(Dialog dialog, int textId) {
		// The label is resolved through the dialog's own context, the same way the dialog's
		// resources are read.
		withText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textId)).performClick();
	}

	/** Types the name into the input dialog that is showing and confirms it. */
	private static void enterName(String name) {
		// The latest dialog must be the name input. Calling this with another dialog showing finds
		// no input field.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_input)).setText(name);
		input.findViewById(R.id.dialog_confim_button).performClick();
	}

	private MenuActivity menuFor(Machine machine) {
		// MenuActivity is given the machine both through the application and as the "machine"
		// extra.
		application.setMachine(machine);
		return Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("machine", machine)).setup().get();
	}

	private static String name(NewMachineListActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.name_text_view)).getText().toString();
	}

	@Test
	public void renameFromTheEditDialogAndFromTheMenu() throws Exception {
		bind("REN000000001" + "1234");
		NewMachineListActivity list = list(1);
		choose(editDialog(list, 0), R.string.rename);
		enterName("Kitchen");
		assertEquals("Kitchen", AppTools.getMachineList(list).get(0).getName());
		// The name is checked in the local table and again in a row of a freshly reloaded list.
		assertEquals("Kitchen", name(list(1), 0));

		menuFor(application.getMachines().get(0)).findViewById(R.id.menu_rename).performClick();
		enterName("Hall");
		assertEquals("Hall", AppTools.getMachineList(list).get(0).getName());
		assertEquals("Hall", name(list(1), 0));

		// a purifier no longer listed: nothing to rename
		Machine gone = new Machine();
		gone.setMachineID16("REN000000002" + "1234");
		// This machine's id is not in the list, so the rename below leaves the stored name at
		// "Hall".
		menuFor(gone).findViewById(R.id.menu_rename).performClick();
		enterName("Gone");
		assertEquals("Hall", AppTools.getMachineList(list).get(0).getName());
	}

	@Test
	public void changeIconPicksOneOfTheFiveAndSavesIt() throws Exception {
		bind("ICO000000001" + "1234");
		NewMachineListActivity list = list(1);
		choose(editDialog(list, 0), R.string.change_icon);
		// Choosing the item starts ChangeIconActivity. The request is kept so the result can be
		// delivered to the list.
		Intent request = shadowOf(list).getNextStartedActivity();
		ChangeIconActivity icons = Robolectric.buildActivity(ChangeIconActivity.class, request).setup().get();
		ListView iconList = icons.findViewById(R.id.list_view);
		assertEquals(5, iconList.getAdapter().getCount());
		// Position 2 is the third of the five icons, hence device_list_purifier_icon_3 below.
		iconList.getAdapter().getView(2, null, iconList).findViewById(R.id.item_layout).performClick();
		icons.findViewById(R.id.right_btn).performClick();
		assertEquals(1000, shadowOf(icons).getResultCode());
		// Result code 1000 and the icon's intent go to the list by hand, as Robolectric does not
		// route it.
		shadowOf(list).receiveResult(request, 1000, shadowOf(icons).getResultIntent());

		assertEquals("device_list_purifier_icon_3", AppTools.getMachineList(list).get(0).getIconName());
		View row = row(list(1), 0);
		assertEquals(R.drawable.device_list_purifier_icon_3, shadowOf(row.findViewById(R.id.icon_image_view).getBackground()).getCreatedFromResId());
		// The machine was bound without a name, and after the icon change its row shows the
		// bedroom string.
		assertEquals(list.getString(R.string.bedroom), ((TextView) row.findViewById(R.id.name_text_view)).getText().toString());
	}

	@Test
	public void deleteFromTheEditDialogAndFromTheMenu() throws Exception {
		bind("DEL000000001" + "1234");
		bind("DEL000000002" + "5678");
		NewMachineListActivity list = list(2);
		choose(editDialog(list, 0), R.string.delete);
		// Deletion finishes on the server and locally only after the dialog returns, so the test
		// waits for both.
		await(() -> ApiStandIn.machineIds(application.getAppId()).size() == 1 && AppTools.getMachineList(application).size() == 1);

		list(1);
		menuFor(application.getMachines().get(0)).findViewById(R.id.menu_delete_machine).performClick();
		// Deleting from the menu asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_button).performClick();
		await(() -> ApiStandIn.machineIds(application.getAppId()).isEmpty() && AppTools.getMachineList(application).isEmpty());
		// With no machine left, the reloaded list shows its empty layout.
		assertEquals(View.VISIBLE, list(0).findViewById(R.id.not_data_layout).getVisibility());
	}

	@Test
	public void bindingWithANameSendsTheName() throws Exception {
		// run() is called directly, so each bind has finished before the checks below.
		new BindMachineService(application, application.getAppId(), "NAM000000001" + "1234", "", "Bedroom", null).run();
		new OldBindMachineService(application, application.getAppIdOld(), "NAM000000002" + "1234", "", "Bedroom", null).run();
		for (String appId : new String[] {application.getAppId(), application.getAppIdOld()}) {
			// Each server's machine list, under its own app id, carries the name in field "n" of
			// its first entry.
			assertEquals("Bedroom", api("user/getApparatus.do?u=" + appId).getJSONObject("d").getJSONArray("list").getJSONObject(0).getString("n"));
		}
	}

	@Test
	public void backClosesTheEditDialogAndWithoutMachinesTheListSaysSo() throws Exception {
		NewMachineListActivity empty = list(0);
		empty.findViewById(R.id.edit_button).performClick();
		// With no machines, the edit button shows a toast instead of opening edit mode.
		assertEquals(empty.getString(R.string.no_machine_can_edit), ShadowToast.getTextOfLatestToast());

		bind("BAK000000001" + "1234");
		NewMachineListActivity list = list(1);
		Dialog dialog = editDialog(list, 0);
		// While the dialog is open the edit button reads "back". Choosing back closes the dialog,
		// restores the label and keeps the machine.
		assertEquals(list.getString(R.string.back), ((TextView) list.findViewById(R.id.edit_button)).getText().toString());
		choose(dialog, R.string.back);
		assertFalse(dialog.isShowing());
		assertEquals(list.getString(R.string.edit), ((TextView) list.findViewById(R.id.edit_button)).getText().toString());
		assertTrue(AppTools.getMachineList(list).size() == 1);
	}
}

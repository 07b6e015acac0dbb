/*
 * Drives Main's dialogs by delivering engine messages through MainRun.deliver, then reads the
 * shown AlertDialog, clicks its buttons and checks what reached the engine. Each message is a
 * tab-separated string whose first field is usually a reply key. Replies go back as the key and a
 * value joined by a newline, through calls such as Main.SetNativeDataString. idle runs the main
 * looper after a click so that replies posted to it reach the engine before last reads them.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class DialogsTest extends MainRun {
	/**
	 * Robolectric keeps the most recently shown AlertDialog, so right after deliver this is the
	 * dialog the message opened.
	 */
	static AlertDialog shown() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void textEntryHandsTheTypedTextOnOkAndEmptyOnCancel() {
		// Message 8 fields are key, title, field label, initial value and a type name that picks
		// the input type; int gives a plain number field.
		deliver(8, "C8\tName\tHeight\t12\tint");
		AlertDialog dialog = shown();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Height", text(dialog, R.id.TextEntryField));
		EditText value = dialog.findViewById(R.id.TextEntryValue);
		assertEquals("12", value.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, value.getInputType());
		value.setText("15");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK hands back key C8 and the edited text, joined by a newline.
		assertEquals("C8\n15", last("Main.SetNativeDataString"));
		assertFalse(dialog.isShowing());

		deliver(8, "C9\tName\tHeight\t12\tint");
		shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel answers through a different engine call, with an empty value under the key.
		assertEquals("C9\n", last("Main.SetNativeDataString3"));
	}

	@Test
	public void textEntryTakesItsInputTypeFromTheTypeAndOpensWithoutTextOrType() {
		// double adds the decimal flag to the number class.
		deliver(8, "C1\tT\tF\t1.5\tdouble");
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) shown().findViewById(R.id.TextEntryValue)).getInputType());

		// With only three fields the dialog still opens, with empty text and the text input type.
		deliver(8, "C2\tT\tF");
		EditText value = shown().findViewById(R.id.TextEntryValue);
		assertTrue(shown().isShowing());
		assertEquals("", value.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, value.getInputType());
	}

	@Test
	public void messageBoxShowsTitleAndTextAndOkHandsEmptyUnderTheCode() {
		deliver(240, "M5\tSaved\tAll done");
		AlertDialog dialog = shown();
		assertEquals("Saved", shadowOf(dialog).getTitle().toString());
		assertEquals("All done", text(dialog, R.id.MsgBoxText));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("M5\n", last("Main.SetNativeDataString"));

		// Called directly, with no code of its own, the box replies under key 0.
		main.ShowMessage("Hello", "Note");
		assertEquals("Hello", text(shown(), R.id.MsgBoxText));
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0\n", last("Main.SetNativeDataString"));
	}

	@Test
	public void questionBoxSendsTwoOneOrZeroWithCodeAndIndex() {
		// Button values in the same order as ids: Save sends 2, Don't save 1, Cancel 0.
		String[] buttons = { "2", "1", "0" };
		int[] ids = { R.id.Q1Save, R.id.Q1DontSave, R.id.Q1Cancel };
		for (int i = 0; i < 3; i++) {
			// Message 176 fields are code, title, heading, text, three button labels and an index;
			// each button sends code, index and its own value.
			deliver(176, "17\tProject\tSave changes?\tThey are lost otherwise\tSave\tDon't save\tCancel\t4");
			AlertDialog dialog = shown();
			assertEquals("Project", shadowOf(dialog).getTitle().toString());
			assertEquals("Save changes?", text(dialog, R.id.Q1Title));
			assertEquals("They are lost otherwise", text(dialog, R.id.Q1Text));
			assertEquals("Save", text(dialog, R.id.Q1Save));
			assertEquals("Don't save", text(dialog, R.id.Q1DontSave));
			assertEquals("Cancel", text(dialog, R.id.Q1Cancel));
			// Back does not cancel this box; it closes through its buttons.
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.findViewById(ids[i]).performClick();
			assertEquals("17\n4\n" + buttons[i], last("Main.SendMessageExtString"));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void yesNoHandsOneOrZeroUnderTheCodeWithCode2() {
		// Message 180 carries key, a second code, title, heading, text and two labels; the reply
		// puts the answer before that code, so Yes gives Y1, 1, 7.
		deliver(180, "Y1\t7\tDelete\tDelete point?\tIt cannot be undone\tYes\tNo");
		AlertDialog dialog = shown();
		assertEquals("Delete point?", text(dialog, R.id.YNTitle));
		assertEquals("It cannot be undone", text(dialog, R.id.YNText));
		dialog.findViewById(R.id.YNYes).performClick();
		assertEquals("Y1\n1\n7", last("Main.SetNativeDataStringMod"));

		deliver(180, "Y1\t7\tDelete\tDelete point?\tIt cannot be undone\tYes\tNo");
		shown().findViewById(R.id.YNNo).performClick();
		assertEquals("Y1\n0\n7", last("Main.SetNativeDataStringMod"));
	}

	@Test
	public void licenceBoxShowsTitleAndDaysAndCloses() {
		// Message 160 puts the day count first and the caption second; button1 only closes the
		// box.
		deliver(160, "14\tTrial version");
		AlertDialog dialog = shown();
		assertEquals("Trial version", text(dialog, R.id.FormatCaption));
		assertEquals("14", text(dialog, R.id.FormatCaptionDays));
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void popupMenuAtXYHandsTheClickedValueUnderTheId() {
		// Message 241 fields are x, y, an empty field, the reply id, then items split on | with
		// display text and value split on ;. The overlay view is moved to x, y.
		deliver(241, "30\t40\t\tP1\tOpen;open|Close;close");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		assertEquals(30f, main.overlayView.getX(), 0);
		assertEquals(40f, main.overlayView.getY(), 0);
		Menu menu = popup.getMenu();
		assertEquals(2, menu.size());
		assertEquals("Close", menu.getItem(1).getTitle().toString());
		// Clicking the second item sends its value close, not its title.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
		assertEquals("P1\nclose", last("Main.SetNativeDataString"));
	}

	@Test
	public void progressIsCreatedUpdatedAndDismissedAt100() {
		// Message 242 fields are percent, two message lines joined by CRLF, and a title; the first
		// message creates the dialog.
		deliver(242, "10\tReading\tfile 1\tImport");
		Dialog progress = main.mProgressDialog;
		assertTrue(progress.isShowing());
		assertEquals("Reading\r\nfile 1", shadowOf(main.mProgressDialog).getMessage().toString());

		deliver(242, "60\tReading\tfile 2\tImport");
		// An update below 100 reuses the same dialog instead of creating one.
		assertEquals(progress, main.mProgressDialog);
		assertEquals("Reading\r\nfile 2", shadowOf(main.mProgressDialog).getMessage().toString());

		// At 100 the dialog is dismissed and mProgressDialog is set back to null.
		deliver(242, "100\tDone\t-\tImport");
		assertFalse(progress.isShowing());
		assertEquals(null, main.mProgressDialog);
	}
}

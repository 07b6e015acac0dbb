/*
 * Checks CU's form serialisation, the icon list adapters and LVAdapterProject without the engine.
 * Serialisation writes each control's value followed by a tab, in call order. Reading back starts
 * with BeginFormSerialization and must call the Initialize methods in that same order, since each
 * one consumes the next field. Fields past the end of the string read as empty, which resets
 * controls to their defaults.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class FormsTest extends MainRun {
	/**
	 * Builds a Spinner over plain strings so selection positions can be set and read back.
	 */
	Spinner spinner(String... items) {
		Spinner spinner = new Spinner(main);
		spinner.setAdapter(new ArrayAdapter<String>(main, android.R.layout.simple_spinner_item, items));
		return spinner;
	}

	@Test
	public void formControlsGoToOneTabStringAndBackInOrder() {
		TArrayResult kinds = new TArrayResult();
		kinds.List = new String[] { "Point", "Line" };
		kinds.ListID = new String[] { "p", "l" };
		EditText name = new EditText(main);
		// The tab inside the text comes out as a space, since a tab would split the field; the
		// expected form holds North gate.
		name.setText("North\tgate");
		Spinner zone = spinner("1", "2", "3");
		zone.setSelection(2);
		CheckBox locked = new CheckBox(main);
		locked.setChecked(true);
		locked.setText("Locked");
		Spinner kind = spinner(kinds.List);
		kind.setSelection(1);
		// An EditText gives its text, a spinner its position, a checked CheckBox 1, SerializeValue
		// the raw string, and SerializeControlList the ListID at the spinner position: l for
		// position 1.
		String form = CU.SerializeControl(name) + CU.SerializeControl(zone) + CU.SerializeControl(locked)
				+ CU.SerializeValue(locked.getText().toString()) + CU.SerializeControlList(kinds, kind);
		assertEquals("North gate\t2\t1\tLocked\tl\t", form);

		EditText name2 = new EditText(main);
		Spinner zone2 = spinner("1", "2", "3");
		CheckBox locked2 = new CheckBox(main);
		Spinner kind2 = spinner(kinds.List);
		// Restarts reading at the first field of form.
		CU.BeginFormSerialization(null, form);
		CU.InitializeControl(name2);
		CU.InitializeControl(zone2);
		CU.InitializeControl(locked2);
		CU.InitializeControlList(kind2, kinds);
		assertEquals("North gate", name2.getText().toString());
		assertEquals(2, zone2.getSelectedItemPosition());
		assertTrue(locked2.isChecked());
		// The CheckBox gets both its checked state and its caption, so InitializeControl on a
		// CheckBox consumes two fields, matching the two written for it.
		assertEquals("Locked", locked2.getText().toString());
		assertEquals(1, kind2.getSelectedItemPosition());

		// Only two fields here: zone2 reads x, which is not a number, and falls back to position
		// 0, while the later controls read past the end and get empty values.
		CU.BeginFormSerialization(null, "Gate\tx");
		CU.InitializeControl(name2);
		CU.InitializeControl(zone2);
		CU.InitializeControl(locked2);
		CU.InitializeControlList(kind2, kinds);
		assertEquals("Gate", name2.getText().toString());
		assertEquals(0, zone2.getSelectedItemPosition());
		assertFalse(locked2.isChecked());
		assertEquals("", locked2.getText().toString());
		assertEquals(0, kind2.getSelectedItemPosition());
		// Reading beyond the last field keeps returning an empty string.
		assertEquals("", CU.UnserializeString());
	}

	/**
	 * Renders one row without a recycled view and compares its text and bitmap.
	 */
	static void assertRow(Adapter adapter, ViewGroup parent, int pos, String text, Bitmap icon) {
		View row = adapter.getView(pos, null, parent);
		assertEquals(text, ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertTrue(icon.sameAs(((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap()));
	}

	@Test
	public void iconListsShowEachItemWithItsIcon() {
		AppIconList icons = new AppIconList(main);
		icons.AddIconFromResource(R.drawable.alert_dialog_icon);
		icons.AddIconFromResource(android.R.drawable.btn_star_big_on);
		assertNotNull(icons.get(1));
		TArrayResult items = new TArrayResult();
		items.List = new String[] { "Map", "Points" };
		Spinner spinner = new Spinner(main);
		// The same AppIconList backs both a spinner and a list view, and each row takes the icon
		// at its own position.
		CU.FillIconComboBoxList(spinner, items, icons);
		assertEquals(2, spinner.getAdapter().getCount());
		assertRow(spinner.getAdapter(), spinner, 1, "Points", icons.get(1));
		ListView list = new ListView(main);
		CU.FillListView(list, items, icons);
		assertRow(list.getAdapter(), list, 0, "Map", icons.get(0));
	}

	static boolean bold(View row, int id) {
		TextView view = row.findViewById(id);
		// A null typeface counts as not bold.
		return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	@Test
	public void projectListShowsNameAndFolderWithTheSelectedRowBold() {
		LVAdapterProject adapter = new LVAdapterProject(main, Arrays.asList(
				new StorageClass1("1", "Survey", "north", "", ""), new StorageClass1("2", "Levels", "south", "", "")), 1);
		ListView parent = new ListView(main);
		View selected = adapter.getView(1, null, parent);
		assertEquals("Levels", ((TextView) selected.findViewById(R.id.LRPItemName)).getText().toString());
		// The folder field is shown with a Katalog / prefix.
		assertEquals("Katalog /south", ((TextView) selected.findViewById(R.id.LRPItemValue)).getText().toString());
		assertTrue(bold(selected, R.id.LRPItemName) && bold(selected, R.id.LRPItemValue));
		// Reusing the bold row for position 0 checks that a recycled row loses the bold style.
		View other = adapter.getView(0, selected, parent);
		assertEquals("Survey", ((TextView) other.findViewById(R.id.LRPItemName)).getText().toString());
		assertFalse(bold(other, R.id.LRPItemName) || bold(other, R.id.LRPItemValue));
	}
}

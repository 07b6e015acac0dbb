/*
 * Checks how Main builds lists from engine storage. The tests preload answers keyed by call name
 * and arguments, then run Main's list builders and inspect the resulting TArrayResult and widgets.
 * A row is tab-separated as name then id, and the fast variants read one string whose rows are
 * separated by carriage returns. rows sets up both the count query and each row query, so a
 * builder that asks for the count first and then reads row by row finds every answer.
 */
package com.melratec.geoidmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ListsTest extends MainRun {
	/** What the engine answers to call with these arguments. */
	static void answer(String value, String call, Object... args) {
		// The key is Main.call followed by each argument on its own line, the same form in which
		// calls are recorded.
		StringBuilder key = new StringBuilder("Main." + call);
		for (Object arg : args) key.append('\n').append(arg);
		Engine.Answer(key.toString(), value);
	}

	/** A storage list of these rows under id, and under id and id2 where id2 is given. */
	static void rows(int id, Integer id2, String... rows) {
		// The count is answered as a string, like every other engine answer.
		answer("" + rows.length, id2 == null ? "GetNativeStorageListItemsCount" : "GetNativeStorageListItemsCountExt",
				id2 == null ? new Object[] { id } : new Object[] { id, id2 });
		for (int i = 0; i < rows.length; i++) {
			if (id2 == null) answer(rows[i], "GetNativeStorageListItemData", id, i);
			else answer(rows[i], "GetNativeStorageListItemDataExt", id, id2, i);
		}
	}

	@Test
	public void mainMenuAndAttributesGoThroughTheEngine() {
		main.ShowMainMenu();
		// ShowMainMenu asks the engine through SendMessageEx with the text StartMenu.
		assertEquals("StartMenu", last("Main.SendMessageEx"));
		main.SetAttributeForFunction(300, 2, "red");
		assertEquals("300\n2\nred", last("Main.SendMessageExtString"));
		assertEquals("red", main.GetAttributeFromFunction(300, 2));
	}

	@Test
	public void comboBoxesTakeNamesAndIdsAndTheStoredIndex() {
		Spinner spinner = new Spinner(main);
		TArrayResult ar = new TArrayResult();
		// B has no id field, so its id becomes empty.
		rows(5, null, "A\t1", "B");
		main.FillComboBoxView(spinner, 5, ar);
		assertArrayEquals(new String[] { "A", "B" }, ar.List);
		assertArrayEquals(new String[] { "1", "" }, ar.ListID);
		assertEquals(2, spinner.getAdapter().getCount());

		rows(6, 2, "A\t1", "B\t2", "C\t3");
		// Only the count under 1002 differs between this case and list 7 below (2 here, 1 there),
		// matching the selected positions 2 and 1; the rows themselves are empty.
		rows(6, 1002, "", "");
		main.FillComboBoxViewExt(spinner, 6, 2, ar);
		assertArrayEquals(new String[] { "1", "2", "3" }, ar.ListID);
		assertEquals(2, spinner.getSelectedItemPosition());

		// Three items come out although the count says 5, so the fast read sizes the list from the
		// rows inside the single string at row 0.
		answer("5", "GetNativeStorageListItemsCountExt", 7, 2);
		answer("A\t1\rB\t2\rC", "GetNativeStorageListItemDataExt", 7, 2, 0);
		rows(7, 1002, "");
		main.FillComboBoxViewExtFast(spinner, 7, 2, ar);
		assertArrayEquals(new String[] { "A", "B", "C" }, ar.List);
		assertArrayEquals(new String[] { "1", "2", "" }, ar.ListID);
		assertEquals(1, spinner.getSelectedItemPosition());

		AutoCompleteTextView field = new AutoCompleteTextView(main);
		// Text B is put into the field, and completion starts after one typed character.
		main.FillComboBoxView(field, ar, "B");
		assertEquals("B", field.getText().toString());
		assertEquals(1, field.getThreshold());
	}

	@Test
	public void solidListsPairNamesAndIdsOrAreEmptyForAnOddCount() {
		// Each field ends with a tab: the four fields here pair up as A with 1 and B with an empty
		// id, while the next string has three fields and gives empty arrays.
		answer("A\t1\tB\t\t", "GetNativeStorageListItemDataExt", 8, 1, 0);
		TArrayResult ar = main.CreateSolidList(8, 1);
		assertArrayEquals(new String[] { "A", "B" }, ar.List);
		assertArrayEquals(new String[] { "1", "" }, ar.ListID);

		answer("A\t1\tB\t", "GetNativeStorageListItemDataExt", 8, 2, 0);
		assertEquals(0, main.CreateSolidList(8, 2).List.length);
		assertEquals(0, main.CreateSolidList(8, 2).ListID.length);
	}

	@Test
	public void columnListsFillStorageRows() {
		// Columns map by position: P1 is the id, dir is Field3, and 3 and 4 land in IField1 and
		// IField2; the short row P2 gives empty text and 0 for the numbers.
		rows(9, 1, "P1\tName\tdir\ta\tb\t3\t4", "P2\tOther");
		TArrayResult ar = main.CreateListExt(9, 1);
		assertArrayEquals(new String[] { "P1", "P2" }, ar.ListID);
		assertEquals("dir", ar.ListS1.get(0).getField3());
		assertEquals(3, ar.ListS1.get(0).getIField1());
		assertEquals(4, ar.ListS1.get(0).getIField2());
		assertEquals(0, ar.ListS1.get(1).getIField1());
		assertEquals("", ar.ListS1.get(1).getField3());

		answer("2", "GetNativeActionArrayListItemsCount", 11, 3);
		answer("N1\tc2\tc3\tc4\tc5", "GetNativeActionArrayListItemsData", 11, 3, 0);
		answer("N2", "GetNativeActionArrayListItemsData", 11, 3, 1);
		// The action array id is passed as the string 11 and matches the answers keyed with the
		// number 11 above.
		ar = main.CreateListFromActionArray("11", 3);
		assertArrayEquals(new String[] { "N1", "N2" }, ar.ListID);
		assertEquals("c5", ar.ListS1.get(0).getField5());
		assertEquals("", ar.ListS1.get(1).getField2());
	}

	@Test
	public void namedListsReadRowsOneByOneOrAllAtOnce() {
		rows(12, null, "A\t1", "B\t2", "C\t3");
		// A row with no tab gives an empty id.
		rows(12, 4, "A", "B\t2");
		TArrayResult ar = main.CreateList1(12);
		assertArrayEquals(new String[] { "A", "B", "C" }, ar.List);
		assertArrayEquals(new String[] { "1", "2", "3" }, ar.ListID);
		assertArrayEquals(new String[] { "", "2" }, main.CreateList(12, 4).ListID);

		ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
		// This overload fills name and id lists owned by the caller instead of returning a
		// TArrayResult.
		main.CreateList(names, ids, 12);
		assertEquals(Arrays.asList("1", "2", "3"), ids);
		answer("D\t4\rE\t5", "GetNativeStorageListItemDataFast", 12);
		// The lists are cleared so the check sees only what the fast read adds.
		names.clear();
		ids.clear();
		main.CreateListFast(names, ids, 12);
		assertEquals(Arrays.asList("D", "E"), names);
		assertEquals(Arrays.asList("4", "5"), ids);
	}

	@Test
	public void spinnerSelectionAndValues() {
		TArrayResult ar = new TArrayResult();
		ar.List = new String[] { "A", "B", "C" };
		ar.ListID = new String[] { "a", "b", "c" };
		Spinner spinner = new Spinner(main);
		// The third argument is taken as a position: 2 selects C, and text that is not a number
		// selects 0.
		main.FillComboBoxList(spinner, ar, "2");
		assertEquals(2, spinner.getSelectedItemPosition());
		main.FillComboBoxList(spinner, ar, "two");
		assertEquals(0, spinner.getSelectedItemPosition());
		// SetComboBoxViewIndex matches by id: b selects position 1, and the unknown id x leaves
		// that selection in place.
		main.SetComboBoxViewIndex(spinner, ar, "b");
		assertEquals("b", main.GetComboBoxValue(spinner, ar));
		main.SetComboBoxViewIndex(spinner, ar, "x");
		assertEquals(1, spinner.getSelectedItemPosition());

		main.SetSpinnerItems(spinner, new ArrayList<String>());
		// With no items, GetComboBoxValue returns an empty string.
		assertEquals("", main.GetComboBoxValue(spinner, ar));
		main.SetSpinnerItems(spinner, new ArrayList<String>(Arrays.asList("x", "y")));
		assertEquals("y", spinner.getAdapter().getItem(1));

		ListView list = new ListView(main);
		main.FillListView1(list, ar);
		// FillListView1 rows are plain TextViews that hold the display names.
		assertEquals("C", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
	}

	@Test
	public void stringListExtGivesEmptyPastItsLastField() {
		// An index past the last tab-separated field reads as empty rather than failing.
		StringListExt fields = new StringListExt("a\tb");
		assertEquals("b", fields.GetString(1));
		assertEquals("", fields.GetString(2));
	}
}

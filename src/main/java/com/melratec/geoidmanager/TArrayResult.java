/*
 * Holds one list read from the engine as parallel arrays. The constructor and Clear set every
 * field to empty rather than null, so callers can read lengths straight away.
 */
package com.melratec.geoidmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read from the engine: display names in List, their IDs in ListID at the same positions,
 * and, for lists with more columns, one StorageClass1 per row in ListS1.
 */
public class TArrayResult {
	public String[] List;
	public String[] ListID;
	public List<StorageClass1> ListS1;
	
	public TArrayResult() {
		Clear();
	}
	
	public void Clear() {
		List = new String[0];
		ListID = new String[0];
		ListS1 = new ArrayList<StorageClass1>();
	}
}

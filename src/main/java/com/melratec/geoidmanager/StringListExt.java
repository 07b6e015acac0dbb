/*
 * Splits a tab-separated string and returns fields by index, giving "" past the end.
 */
package com.melratec.geoidmanager;

public class StringListExt {
	private String[] List;
	
	public StringListExt(String args) {
		List = args.split("\t");
	}
	
	public String GetString(int idx) {
		return idx < List.length ? List[idx] : "";
	}
}

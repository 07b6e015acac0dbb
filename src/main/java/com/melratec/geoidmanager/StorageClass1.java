/*
 * Plain holder of five strings and two ints, used as a row by LVAdapterProject. The strings have
 * getters and setters, while the ints can only be set through the constructor. The five-string
 * constructor sets IField1 to 0 and leaves IField2 at Java's default of 0.
 */
package com.melratec.geoidmanager;

public class StorageClass1 {
	 private String Field1;
	 private String Field2;
	 private String Field3;
	 private String Field4;
	 private String Field5;
	 
	 private int IField1;
	 private int IField2;
	 
	 public StorageClass1(String f1, String f2, String f3, String f4, String f5) {
		 	Field1 = f1;
		    Field2 = f2;
		    Field3 = f3;
		    Field4 = f4;
		    Field5 = f5;
		    IField1 = 0;
	 }
	 public StorageClass1(String f1, String f2, String f3, String f4, String f5, int if1, int if2) {
		 	Field1 = f1;
		    Field2 = f2;
		    Field3 = f3;
		    Field4 = f4;
		    Field5 = f5;
		    IField1 = if1;
		    IField2 = if2;
	 }

	 public String getField1() { return Field1; }
 
	 public String getField2() { return Field2; }

	 public void setField1(String f1) { Field1 = f1; }
 
	 public void setField2(String f2) { Field2 = f2; }

	 public String getField3() { return Field3; }
 
	 public String getField4() { return Field4; }
 
	 public void setField3(String f3) { Field3 = f3; }
 
	 public void setField4(String f4) { Field4 = f4; }
	 
	 public String getField5() { return Field5; }
	 
	 public void setField5(String f5) { Field5 = f5; }
	 
	 public int getIField1() { return IField1; }
	 public int getIField2() { return IField2; }
}

/*
 * Three shared option indices held as static ints: first 0, second 1, third 2.
 */
package de.jaltavik.mobile.android.base.skat;

public final class SkatConstants {
	
	  public static int optionFirst = 0;

	  public static int optionSecond = 1;
	  
	  public static int optionThird = 2;
	  
}

/*
 * Four-character code constants, the same length as the ID slice compared by
 * AppUtils.isContainType.
 */
package com.galneto.newbenelife.tools;

public class ConstantType {

	public static final String P106 = "P106";
	public static final String P107 = "P107";
	public static final String P101 = "P101";
	public static final String A321 = "A321";
}

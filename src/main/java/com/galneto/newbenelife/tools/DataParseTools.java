/*
 * Declares an empty class with no fields or methods.
 */
package com.galneto.newbenelife.tools;

public class DataParseTools {
	
}

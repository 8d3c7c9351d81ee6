/*
 * Declares a class with no fields or methods.
 */
package com.galneto.benelife.tools;

public class DataParseTools {
}

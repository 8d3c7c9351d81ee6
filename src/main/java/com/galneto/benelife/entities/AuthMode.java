/*
 * Holds an authentication mode byte paired with a string, both public with no logic.
 */
package com.galneto.benelife.entities;

public class AuthMode {

	public byte mAuthMode;
	
	public String mAuthString;

}

/*
 * Pairs an authentication string with a one-byte mode in public, directly mutable fields.
 */
package com.galneto.newbenelife.entities;

public class AuthMode {
	public String mAuthString;
	public byte mAuthMode;

}

/*
 * Holds the name string of this app's JPush message permission.
 */
package com.galneto.newbenelife;

public final class Manifest { 
  public static final class permission { 
    public static final java.lang.String JPUSH_MESSAGE="com.galneto.newbenelife.permission.JPUSH_MESSAGE";
  }
}

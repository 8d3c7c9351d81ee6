/*
 * Four-character machine model codes, the length AppUtils.isContainType compares.
 */
package com.galneto.benelife.tools;

/**
 * 设备机型
 */
public class ConstantType {

    public static final String A321 = "A321";

    public static final String P106 = "P106";

    public static final String P107 = "P107";

    public static final String P101 = "P101";
}

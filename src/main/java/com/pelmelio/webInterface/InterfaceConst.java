/*
 * Keys of the server's JSON envelope and the result codes that InterfaceBase keeps in resultCode.
 */
package com.pelmelio.webInterface;

public class InterfaceConst {

	public final static String RESULT_KEY = "d";
	public final static String FLAGE_KEY = "c";
	public final static String DESCRIPTION_KEY = "m"; 
	
	public final static int INTERFACE_RESULT_HTTP_ERROR = 0;
	public final static int INTERFACE_RESULT_HTTP_SUCCESS = 1;
	public final static int INTERFACE_RESULT_HTTP_FAIL = 2;
	public final static int INTERFACE_RESULT_HTTP_BUSY = 3;
	/**
	 * isOperationSuccess counts this as success, like 1.
	 */
	public final static int INTERFACE_RESULT_HTTP_REPEATED = 11;
	public final static int INTERFACE_UNABLE_CONNECT_SERVER = -1;

}

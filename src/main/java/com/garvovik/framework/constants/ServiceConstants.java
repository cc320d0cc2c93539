/*
 * Status codes that a background service sends back through a ResultReceiver, plus the key names
 * used for Intent extras and result Bundle entries.
 */
package com.garvovik.framework.constants;

public class ServiceConstants {
/**
* @category Intent Service Events
* @description result statuses
*/
   public static final int RUNNING = 1;
   public static final int FINISHED = 2;
   public static final int ERROR = 3;     
   public static final String EXTRA_HTTP_DATA = "EXTRA_HTTP_DATA";
   public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
   public static final String RETURN_ERROR_MSG = "RETURN_ERROR_MSG";
   public static final String HTTP_SERVICE_RESULT = "HTTP_SERVICE_RESULT";
}

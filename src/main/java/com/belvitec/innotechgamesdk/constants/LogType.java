/*
 * Holds string labels for log types.
 */
package com.belvitec.innotechgamesdk.constants;

public class LogType {
    public static final String GOOGLE_PAY = "google_pay";
}

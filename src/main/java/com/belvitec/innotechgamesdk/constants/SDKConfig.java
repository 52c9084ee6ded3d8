/*
 * Holds feature switches; they are not final, so code can turn them off at runtime.
 */
package com.belvitec.innotechgamesdk.constants;

public class SDKConfig {

    public static boolean Google_SignIn_Open = true;
    public static boolean Google_Pay_Open = true;
    public static boolean Facebook_SignIn_Open = true;
}

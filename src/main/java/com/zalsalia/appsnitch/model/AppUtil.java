/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package com.zalsalia.appsnitch.model;

public class AppUtil {

    public AppUtil() {

    }

}

/*
 * Declares an empty class with no members.
 */
package com.solmemex.xfnba.util;

public class IAppPayUtils {

}

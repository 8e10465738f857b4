// Stand-in for LeanCloud's AVException (storage SDK not served by any registry).
package com.avos.avoscloud;

/**
 * Carries no error code or message, unlike LeanCloud's AVException, which has both.
 */
public class AVException extends Exception {
}

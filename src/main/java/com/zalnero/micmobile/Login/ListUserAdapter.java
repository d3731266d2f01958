/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalnero.micmobile.Login;

public class ListUserAdapter {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalnero.micmobile.PartSearch;

public class PartSearch_Horizontal_Adapter {
}

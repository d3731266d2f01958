/*
 * Declares an empty scanner class with no fields or methods.
 */
package com.zalnero.micmobile.BarCode;

public class BarCodeScanner {
}

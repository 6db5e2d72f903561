/*
 * Declares an empty model type with no fields or methods.
 */
package com.raltevan.model;

public class Bank {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradetix.doodletoklive;

public class Gtranslate{
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.renrario.obm;

public class PrintConnect{
}

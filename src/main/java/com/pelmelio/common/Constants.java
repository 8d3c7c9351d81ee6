/*
 * Declares a class in the common package that has no fields or methods.
 */
package com.pelmelio.common;

public class Constants {
}

/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.landavan.km.user;

public final class EmptyHolder {
}

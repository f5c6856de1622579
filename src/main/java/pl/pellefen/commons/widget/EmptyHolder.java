/*
 * Declares an empty package-private class with no fields or methods.
 */
package pl.pellefen.commons.widget;

class EmptyHolder {}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package pl.pellefen.openfm.adapter;

class EmptyPlaceholder {
}

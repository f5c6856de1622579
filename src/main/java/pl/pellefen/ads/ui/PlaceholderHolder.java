/*
 * Declares an empty package-private class with no fields or methods.
 */
package pl.pellefen.ads.ui;

class PlaceholderHolder {}

/*
 * Declares an empty package-private class with no members at all.
 */
package pl.pellefen.openfm.dataservice;

class Placeholder {
}

/*
 * Declares a final class with an empty body.
 */
package pl.pellefen.commons;

public final class CommonsConstants {

}

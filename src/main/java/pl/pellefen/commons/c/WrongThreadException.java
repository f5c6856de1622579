/*
 * Unchecked exception that MainThread.checkMainThread throws when it is called off the main
 * thread.
 */
package pl.pellefen.commons.c;

public class WrongThreadException extends RuntimeException {
    public WrongThreadException() {
        super();
    }

    public WrongThreadException(String detailMessage) {
        super(detailMessage);
    }
}

// Replacement for the Ada framework's exception.
package com.mobandme.ada.exceptions;

public class AdaFrameworkException extends Exception {
    public AdaFrameworkException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package com.raldevan.lapiquera.base;

public class FastException extends RuntimeException {

    public FastException(String msg) {
        super(msg);
    }
}

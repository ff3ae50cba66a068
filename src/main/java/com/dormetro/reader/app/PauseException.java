/*
 * Declares no fields or constructors, so it carries no detail beyond its type.
 */
package com.dormetro.reader.app;

/**
 * Thrown inside the offline download when it is paused or cancelled, or the network is gone.
 */
public class PauseException extends Exception {

    private static final long serialVersionUID = 1L;

}

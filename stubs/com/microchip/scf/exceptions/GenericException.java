package com.microchip.scf.exceptions;

/**
 * Stand-in for Microchip's SCF GenericException, which no registry serves. Callers tell failures
 * apart by the exact exceptionType text.
 */
public class GenericException extends Exception {

    public String exceptionType;

    public GenericException(String exceptionType) {
        super(exceptionType);
        this.exceptionType = exceptionType;
    }
}

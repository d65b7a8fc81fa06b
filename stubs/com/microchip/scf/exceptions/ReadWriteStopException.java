package com.microchip.scf.exceptions;

/**
 * Stand-in for Microchip's SCF ReadWriteStopException, which no registry serves: a failed I2C
 * transfer, reported by its message.
 */
public class ReadWriteStopException extends Exception {

    public ReadWriteStopException(String message) {
        super(message);
    }
}

package com.microchip.scf;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Microchip's SCF CommunicationsInterface, which no registry serves: the pair of byte
 * streams to the USB device, with only the members that the adapter calls.
 */
public interface CommunicationsInterface {

    InputStream getInputStream();

    OutputStream getOutputStream();
}

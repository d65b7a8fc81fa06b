package com.microchip.scf.softwarelibraryinterfaces.i2c;

import java.io.IOException;

/**
 * Stand-in for Microchip's SCF I2C software library interface, which no registry serves: an I2C
 * bus driven through a lower-level interface of type T, with the methods the adapter implements.
 */
public interface I2CSoftwareLibraryCommunicationsInterface<T> {

    void aetLowerLevelCommunicationsInterface(T lowerLevelCommunicationsInterface);

    int setBitrate(int bitrate) throws IOException;

    void setI2CAddress(byte address);

    byte getI2CAddress();

    int WriteI2cData(byte[] data, int timeoutMS) throws IOException;

    int WriteI2cDataNoStop(byte[] data, int timeoutMS) throws IOException;

    int ReadI2cData(byte[] data, int timeoutMS) throws IOException;

    int RepeatReadI2cData(byte[] data, int timeoutMS) throws IOException;

    int StopI2cDataTransfer(int timeoutMS) throws IOException;
}

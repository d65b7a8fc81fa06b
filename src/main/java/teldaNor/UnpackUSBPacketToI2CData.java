package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * USB packet processor for unpacking the I2C packet
 * The class contains
 *          static functions to process the USB I2C packet received from the USB interface chip.
 */
public class UnpackUSBPacketToI2CData {

	/** No constructor required */

	/**
	 * UnpackReadData Function unpacks the USB packet into I2C data bytes
	 *                 being read from the slave.
	 * 
	 * @param[in]  readDataObj is the ReadTransactionResult object consisting of the
	 *            packet read from USB interface.
	 * @param[out] dataReceived is the array for receiving the unpacked read data.
	 *
	 * @return dataCount is the number of I2C bytes used in the I2C packet.
	 * 
	 * 
	 * @throws GenericException
	 *          then an exception is thrown to the main application from this layer. 
	 *          1. When there is a packet error
	 */
	static public int unpackReadData(byte[] dataReceived,
			ReadTransactionResult readDataObj) throws GenericException {
		int numberOfBytesReceived = 0;
		// The copy starts at index 4, so 60 is the room left after the four header bytes of a
		// 64-byte packet. A count byte of 0x7F marks the packet as unusable.
		if ((dataReceived.length > 60) || (readDataObj.usbByteCount <= 0)
				|| (readDataObj.usbPacketRead[3] == 0x7F)) {
			throw new GenericException(
					"I2C Packet Error. Please disregard the data ");
		}
		// The count is read as a signed byte.
		numberOfBytesReceived = readDataObj.usbPacketRead[3]; // returns the number of bytes read from the slave
		// This copies dataReceived.length bytes whatever the count says, so the returned count can
		// differ from the bytes filled.
		for (int i = 0; i < dataReceived.length; i++) {
			dataReceived[i] = readDataObj.usbPacketRead[i + 4];
		}
		return numberOfBytesReceived;
	}
}

package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2CPacketHeaderValidationTimeout Validates the state of the i2c engine against
 * timeouts.
 */
public class I2CPacketHeaderValidationTimeout {

	/** No Constructor is needed */

	/**
	 * I2CLevelValidation Parses out the status byte returned by the i2c engine and check for timeouts
	 * 
	 * @param[in] readDataObj results of transaction with i2c slave containing status, bytes written and returned data
	 * @param[in] i2cInternalEngineStateBytePosition index of the i2c engine state byte in the usb packet
	 *
	 * @throws GenericException
	 *            Throws a GenericException if the engine state reports a timeout
	 * 
	 * @return Returns i2c result code
	 */
	public static int I2CLevelValidation(ReadTransactionResult readDataObj,
			int i2cInternalEngineStateBytePosition) throws GenericException {
		// Any of these engine state codes at the caller-given index counts as a timeout. All are
		// below 0x80, so they compare equal to the signed packet byte as written. An index outside
		// the packet throws ArrayIndexOutOfBoundsException, not GenericException.
		if ((readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x52)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x17)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x12)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x62)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x33)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x23)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x44)
				|| (readDataObj.usbPacketRead[i2cInternalEngineStateBytePosition] == 0x25)) {
			throw new GenericException("I2C Packet Error. Device Timed-out");
		}
		// Reached only when no timeout code matched, so the result is always 0.
		return 0;
	}
}

package teldaNor;

import com.microchip.scf.exceptions.GenericException;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2CPacketHeaderValidation Validate the response from the USB device.
 *
 */
public class I2CPacletHeaderValidation {

	/** No Constructor is needed */

	/**
	 * I2CLevelValidation Parses out the status byte returned by the I2C engine.
	 * 
	 * @param[in] @param readDataObj results of transaction with i2c slave containing status, bytes written and returned data
	 * @param[in] @param usbCommand command byte expected to be echoed in the response
	 * @param[out] none.
	 *
	 * @return Returns i2c result code
	 * 
	 * @throws GenericException
	 *            Throws a GenericException if the I2C device is busy
	 */
	public static int I2CLevelValidation(ReadTransactionResult readDataObj,
			int usbCommand) throws GenericException {
		// Byte 0 must echo the command sent. The cast makes commands above 0x7F match the signed
		// packet byte.
		if (readDataObj.usbPacketRead[0] != (byte) usbCommand) {
			throw new GenericException("I2C Packet Error. Device Busy ");
		}

		// Any nonzero status in byte 1 is reported as busy.
		if (readDataObj.usbPacketRead[1] != 0x00) {
			throw new GenericException("I2C Packet Error. Device Busy ");
		}
		return 0;
	}
}

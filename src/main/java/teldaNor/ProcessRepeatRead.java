package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

/**
 * I2C Packet processor for asking the USB interface chip to read from an I2C slave after
 * a repeated start, following a write with no stop.
 */
public class ProcessRepeatRead extends ProcessRead {

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessRepeatRead(CommunicationsInterface communicationClass){
		super(communicationClass);
	}

	/**
	 * PackerProcessorRepeatRead Function sends the I2C Read Data Repeated Start command (0x93).
	 *                           The data read is fetched by ProcessGetI2CDataFromUSB.
	 * @param[in] address 8-bit I2C slave address; the read bit is set by ProcessRead
	 * @param[in] length number of bytes to read, 60 at most
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error.
	 */
	public int PackerProcessorRepeatRead(int address, int length, int timeoutMS) throws GenericException {
		return read(0x93, address, length, timeoutMS);
	}
}

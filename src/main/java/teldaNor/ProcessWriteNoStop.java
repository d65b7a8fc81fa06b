package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

/**
 * I2C Packet processor for writing data to an I2C slave with no stop, so that a repeated-start
 * read can follow.
 */
public class ProcessWriteNoStop extends ProcessWrite {

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessWriteNoStop(CommunicationsInterface communicationClass){
		super(communicationClass);
	}

	/**
	 * PackerProcessorWriteNoStop Function sends the I2C Write Data No Stop command (0x94) with
	 *                            the data to the USB interface chip.
	 * @param[in] address 8-bit I2C slave address
	 * @param[in] data bytes to write, 60 at most
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error.
	 */
	public int PackerProcessorWriteNoStop(int address, byte[] data, int timeoutMS) throws GenericException {
		return write(0x94, address, data, timeoutMS);
	}
}

/*
 * Drives a serial port through a device SDK loaded at runtime by ExternalClass, calling its
 * SerialCom methods by reflection. The constructor loads the SerialCom and DeviceCommon classes.
 * open must succeed before writeData, readData or reset, since those invoke methods on the
 * SerialCom instance that open creates. readData returns at most the requested count and parks any
 * surplus in the static buffer inherited from serialPort, which the next call hands out first.
 * close disconnects, drops the instance and clears that buffer.
 */
package com.pax.poslink;

import java.util.Arrays;

class 	serialPort_VR100 extends serialPort{
	
	public 	serialPort_VR100(){
		try {
			// If loading fails the exception is only logged and SerialCom stays null, so a later
			// open throws inside its try block and returns -1.
			ClassLoader cl = ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100);
			this.SerialCom = cl.loadClass("jp.co.casio.caios.framework.device.SerialCom");
			this.DeviceCommon = cl.loadClass("jp.co.casio.caios.framework.device.DeviceCommon");
		} catch (Exception e) {
			Log.exceptionLog(e);
		}
	}

	@Override
	public int open(String name, String baudrate) {
		int ret = -1;
		int uart_name;
		int baudrate_temp;

		// Discards any leftover bytes from an earlier session before the port is opened again.
		m_uart_bufferLen = 0;
		try {
			// Every port-name branch that goes on overwrites this value, so it only serves to
			// initialise the variable.
			uart_name = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
			this.mSerialPort = this.SerialCom.newInstance();
			m_uart_buffer = new byte[1024];

			// Only COM1 to COM6, written all upper or all lower case, are accepted; any other
			// name, such as "Com1", drops the new instance and returns -1 without touching the
			// device.
			if( name.compareTo("COM1")==0  || name.compareTo("com1")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM1").getInt(SerialCom);
			}
			else if( name.compareTo("COM2")==0  || name.compareTo("com2")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM2").getInt(SerialCom);
			}
			else if( name.compareTo("COM3")==0  || name.compareTo("com3")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM3").getInt(SerialCom);
			}
			else if( name.compareTo("COM4")==0  || name.compareTo("com4")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM4").getInt(SerialCom);
			}
			else if( name.compareTo("COM5")==0  || name.compareTo("com5")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM5").getInt(SerialCom);
			}
			else if( name.compareTo("COM6")==0  || name.compareTo("com6")==0){
				uart_name = SerialCom.getField("SERIAL_TYPE_COM6").getInt(SerialCom);
			}
			else
			{
				this.mSerialPort = null;
				m_uart_buffer = null;
				return ret;
				
			}
			
			// A non-numeric baudrate makes parseInt throw, which the catch turns into close() and
			// -1; a numeric rate not listed below falls back to the 9600 constant.
			switch(Integer.parseInt(baudrate)){
				case 1200:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_1200").getInt(SerialCom);			// 1200 bps
					break;
				case 2400:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_2400").getInt(SerialCom);			// 2400 bps
				break;
				case 4800:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_4800").getInt(SerialCom);			// 4800 bps
				break;
				case 9600:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);			// 9600 bps
				break;
				case 14400:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_14400").getInt(SerialCom);				// 14400 bps
				break;
				case 19200:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_19200").getInt(SerialCom );				// 19200 bps
				break;
				case 38400:
					baudrate_temp  =  SerialCom.getField("SERIAL_BOUDRATE_38400").getInt(SerialCom);			// 38400 bps
				break;
				// 115200 is mapped to the SDK constant named SERIAL_BOUDRATE_115000, as written.
				case 115200:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_115000").getInt(SerialCom);				// 115000 bps
				break;
				default:
					baudrate_temp = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);			// 9600 bps
				break;
			}
			
			method = SerialCom.getDeclaredMethod("open", int.class,int.class,String.class);
			// Opens the chosen port in the SDK's common device mode on the local host; a negative
			// result gives -2.
			Integer rets =  (Integer)method.invoke(this.mSerialPort, uart_name, DeviceCommon.getField("DEVICE_MODE_COMMON").getInt(DeviceCommon), (String)DeviceCommon.getField("DEVICE_HOST_LOCALHOST").get(DeviceCommon));
			if(rets.intValue()<0)
				{
					ret = -2;
					this.mSerialPort = null;
					m_uart_buffer = null;
					return ret;
				}
			
			method = SerialCom.getDeclaredMethod("connectCom", int.class,int.class,int.class,int.class,int.class);
			// Line settings are fixed at 8 data bits, no parity, one stop bit and no flow control,
			// so only the baud rate varies. This SDK's connectCom reports success as a Boolean,
			// and false closes the port and returns -3.
			Boolean retvalu = (Boolean) method.invoke(this.mSerialPort, baudrate_temp,
											SerialCom.getField("SERIAL_BITLEN_8").getInt(SerialCom),
											SerialCom.getField("SERIAL_PARITY_NON").getInt(SerialCom),
											SerialCom.getField("SERIAL_STOP_1").getInt(SerialCom), 
											SerialCom.getField("SERIAL_FLOW_NON").getInt(SerialCom));

			if(!retvalu){
				ret = -3;
				method = SerialCom.getDeclaredMethod("close");
				method.invoke(this.mSerialPort);
				this.mSerialPort = null;
				m_uart_buffer = null;
				return ret;
			}
			else
				ret = 0;
		} catch (Exception e) {
			Log.exceptionLog(e);
			close();
			ret = -1;
		}

		return ret;
	}

	@Override
	public void close() {
		try {
			if (this.mSerialPort != null) {
				this.method = this.SerialCom.getDeclaredMethod("disconnectCom");
				this.method.invoke(this.mSerialPort);
				this.method = this.SerialCom.getDeclaredMethod("close");
				this.method.invoke(this.mSerialPort);
				this.mSerialPort = null;
				m_uart_buffer = null;
				m_uart_bufferLen = 0;
			}
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	@Override
	public int  writeData(String buf_str){
		// The string is encoded with the platform default charset; success is judged only by
		// getEndStatus returning 0 after the write, and any other status or an exception gives -1.
		byte[] buf = buf_str.getBytes();
		int ret;
		
		try {
			this.method = this.SerialCom.getDeclaredMethod("writeData", byte[].class,int.class);
			this.method.invoke(this.mSerialPort, buf, buf.length);
			this.method = this.SerialCom.getDeclaredMethod("getEndStatus");
			ret =  (Integer) this.method.invoke(this.mSerialPort);
		} catch (Exception e) {
			Log.exceptionLog(e);
			return -1;
		}

		if(ret==0)
			return 0;
		else
			return -1;
	}
	
	@Override
	public int readData(byte[]  buf2,  int len){
		// Example with len 10 and 4 leftover bytes: those 4 are copied first (ret 4); if the SDK
		// then reads 15, 6 go to buf2 at offset 4, the other 9 are kept in m_uart_buffer and 10 is
		// returned.
		int ret =0, length =0;
		byte[] buf =  new byte[1024];
		int bufLen =0; 
		
		// serve bytes left over from the previous read first
		if(m_uart_bufferLen > 0 )
		{
			if(m_uart_bufferLen > len)
				length = len;
			else
				length = m_uart_bufferLen;
				
			System.arraycopy(m_uart_buffer, 0, buf2, 0, length);
			ret = length;
			
			// Moves the unread remainder to the front of the shared buffer by way of the scratch
			// array.
			System.arraycopy(m_uart_buffer, length, buf, 0, m_uart_bufferLen - length);
			Arrays.fill(m_uart_buffer,0, m_uart_buffer.length, (byte)0);
			System.arraycopy(buf, 0, m_uart_buffer, 0, m_uart_bufferLen);
			m_uart_bufferLen -= length;
		}
		// When the leftovers alone fill len, no device read is made.
		if(ret == len)	return ret;
		
		Arrays.fill(buf, 0, buf.length, (byte)0);
		
		try {
			this.method = this.SerialCom.getDeclaredMethod("readData", byte[].class);
			// The SDK fills at most the 1024-byte scratch array and returns its byte count; a
			// negative count or an exception returns -1 even when leftover bytes were already
			// copied into buf2.
			Integer buff_Len = (Integer)this.method.invoke(this.mSerialPort, (Object)buf);
			bufLen = buff_Len.intValue();
		} catch (Exception e) {
			Log.exceptionLog(e);
			bufLen = -1;
		}

		if( bufLen < 0)	return -1;
		// Everything fits, so the result is the leftovers plus the new bytes, which may be less
		// than len.
		if ( ret+bufLen <= len )
		{
			System.arraycopy(buf, 0, buf2, ret, bufLen);
			ret += bufLen;
			return ret;
		}
		// keep what does not fit for the next call
		length = len - ret;
		System.arraycopy( buf, 0, buf2, ret, length );
		m_uart_bufferLen = bufLen - length; 
		Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte)0);
		System.arraycopy(buf, length, m_uart_buffer, 0, m_uart_bufferLen);
		ret = len;
		
		return ret;
	}

	@Override
	public	void reset(){
		// Drains pending input into a discarded 5120-byte array and reads the end status without
		// checking either result; bytes held in m_uart_buffer are left as they are.
		byte[] buf_temp = new byte[5120];
		
		try {
			this.method = this.SerialCom.getDeclaredMethod("readData", byte[].class);
			this.method.invoke(this.mSerialPort,(Object)buf_temp);
			
			this.method = this.SerialCom.getDeclaredMethod("getEndStatus");
			this.method.invoke(this.mSerialPort);
		} catch (Exception e) {
			Log.exceptionLog(e);
		}
	}
}

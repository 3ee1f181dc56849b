/*
 * Base for reflective serial drivers: subclasses fill the class and instance handles, and all
 * instances share the static leftover buffer and its length used by readData.
 */
package com.pax.poslink;

import java.lang.reflect.Method;

abstract class serialPort {
	public  serialPort(){}
	protected static int     m_uart_bufferLen;
	protected static byte[]  m_uart_buffer;
	protected Object mSerialPort = null;
	protected Class<?> SerialCom = null;
	protected Class<?> DeviceCommon = null;
	protected Method method = null;

	public	abstract int open(String name, String baudrate);
	public	abstract void close();
	public	abstract int  writeData(String buf);
	public	abstract int readData(byte[] buf,  int len);
	public	abstract void reset();
}

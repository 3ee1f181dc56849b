/*
 * Serial port backend on the gnu.io API: open claims a named port at a given baud with 8 data
 * bits, 1 stop bit and no parity. writeData sends a string's bytes, and readData returns whatever
 * the port has waiting. Bytes beyond the requested count go into the inherited m_uart_buffer and
 * m_uart_bufferLen and are handed out first on the next readData, so open, which allocates that
 * array, must run before reading. reset discards waiting input, and close releases the port and
 * the carry buffer. I/O errors are logged and close the port.
 */
package com.pax.poslink;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * @description PC RXTX串口
 */
class Serialport_windows extends serialPort
{    
    SerialPort serialPort;
    
    @Override
    public int open(String portName, String baudRate) 
    {
        // Carries bytes received beyond what one readData call hands out.
        m_uart_buffer = new byte[1024];

        // Result codes: 0 success, -1 baud text not a number, -2 parameters rejected, -3 port is
        // not serial, -4 no such port, -5 port in use.
        int ret = 0;
        
        CommPort commPort = null;
        
        try
        {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
            
            // Waits up to 2000 ms for the port to become free before PortInUseException.
            commPort = portIdentifier.open(portName, 2000);

            if (commPort instanceof SerialPort)               
            {
                serialPort = (SerialPort) commPort;
            	try
            	{
	                int baudRateValue = Integer.parseInt(baudRate);
	                serialPort.setSerialPortParams(baudRateValue, SerialPort.DATABITS_8,
	                						SerialPort.STOPBITS_1,
	                						SerialPort.PARITY_NONE);
            	}
            	catch(NumberFormatException e)
            	{
            		commPort.close();
                    Log.exceptionLog(e);
                    ret = -1;
            	}
            	catch(UnsupportedCommOperationException e)
            	{
            		commPort.close();
                    Log.exceptionLog(e);
                    ret = -2;
            	}
            }
            
            else
            {
                commPort.close();
                ret = -3;
            }
            
        }
        catch(NoSuchPortException e)
        {
            Log.exceptionLog(e);
            ret = -4;
        }
        catch(PortInUseException e)
        {
            Log.exceptionLog(e);
            ret = -5;
        }
        
        return ret;
    }

    @Override
    public void close() 
    {
        if(serialPort != null)
        {
            serialPort.notifyOnDataAvailable(false);
            serialPort.removeEventListener();
            serialPort.close();
            mSerialPort = null;
            serialPort = null;
            m_uart_buffer = null;
            // Clearing the count together with the array keeps readData from copying out of a null
            // buffer.
            m_uart_bufferLen = 0;
        }
    }

    @Override
    public int writeData(String strData) 
    {
    	int ret = 0;
        
    	OutputStream outputStream = null;
        try
        {
            outputStream = serialPort.getOutputStream();
            outputStream.write(strData.getBytes());
            outputStream.flush();      
        }
        catch(IOException e)
        {
            Log.exceptionLog(e);
            
            serialPort.close(); //usb关数据线后必须close serial才能保证再提交
            
            // Returns -1 on a failed write, 0 otherwise.
            ret = -1;
        }
        finally
        {
        	try
        	{
        		if(outputStream != null)
        			outputStream.close();
        	}
        	catch(IOException e1)
        	{
        		Log.exceptionLog(e1);
                
                serialPort.close(); //usb关数据线后必须close serial才能保证再提交
        	}
        }
        return ret;
    }

    /**
     * i_timeout is used only as the most bytes to return; the method never waits and returns 0
     * when nothing is pending.
     */
    @Override
    public int readData(byte[] strBuf, int i_timeout) 
    {
    	int ret = 0;
        // Sized to hold the whole carry, so the leftover after bakLen bytes always fits.
        byte[] result_bak = new byte[Math.max(1024, m_uart_bufferLen)];
        byte[] tmp = new byte[5120];
        
        int bakLen = 0;
        
        // hand out bytes left over from the previous read first
        if(m_uart_bufferLen > 0)
        {
        	// Example: 10 carried bytes and i_timeout 4 copy 4 out, move the other 6 to the front
        	// and return 4 right away.
        	if(m_uart_bufferLen > i_timeout)
        		bakLen = i_timeout;
        	else
        		bakLen = m_uart_bufferLen;
        	System.arraycopy(m_uart_buffer, 0, strBuf, 0, bakLen);       
        	ret += bakLen;
            System.arraycopy(m_uart_buffer, bakLen, result_bak, 0, m_uart_bufferLen - bakLen);
        	
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte)0);
            System.arraycopy(result_bak, 0, m_uart_buffer, 0, m_uart_bufferLen - bakLen);
        	m_uart_bufferLen -= bakLen;
        }
        if((ret) == i_timeout)
            return ret;

        Arrays.fill(result_bak, 0, result_bak.length, (byte)0); //清空

        InputStream inputStream = null;
        int bytes = 0;
        
        try
        {
            inputStream = serialPort.getInputStream();
            
            bytes=inputStream.available();
            int rcvLen = 0;
            
            // Drains everything the port reports as available, growing tmp past 5120 bytes if
            // needed.
            while(bytes != 0)
            {
            	byte[] tmpBak = new byte[bytes];
                inputStream.read(tmpBak);
                
                if(rcvLen + bytes > tmp.length)
                    tmp = Arrays.copyOf(tmp, rcvLen + bytes);
                System.arraycopy(tmpBak, 0, tmp, rcvLen, bytes);
                rcvLen += bytes;
                bytes=inputStream.available();
            }
            
            bytes = rcvLen;
        }
        catch(IOException e)
        {
        	serialPort.close(); //usb关数据线后必须close serial才能保证再提交
        	
            Log.exceptionLog(e);
            
            bytes = -1;
        }
        finally
        {
        	try
        	{
        		if(inputStream != null)
        			inputStream.close();
        	}
        	catch(IOException e1)
        	{
        		serialPort.close(); //usb关数据线后必须close serial才能保证再提交
        		
        		Log.exceptionLog(e1);
        	}
        }
        
        if(bytes < 0)
        {
        	// An I/O error returns -1 even if carried bytes were already copied into strBuf.
        	return -1;
        }
        
        ret += bytes;
        // Everything fits, so the new bytes go after the carried ones and nothing is kept.
        if(ret <= i_timeout)
        {
            System.arraycopy(tmp, 0, strBuf, bakLen, bytes);
        	return ret;
        }
        else
        {
        	// keep the surplus bytes for the next read
        	int copyLen = i_timeout - bakLen;
    		if(copyLen > strBuf.length)
    			copyLen = strBuf.length;
    		
            System.arraycopy(tmp, 0, strBuf, bakLen, copyLen);
            // Getting here with bakLen above 0 means the carry was fully used, so overwriting the
            // count loses nothing.
            m_uart_bufferLen = bytes - copyLen;
            if(m_uart_bufferLen > m_uart_buffer.length)
                m_uart_buffer = new byte[m_uart_bufferLen];
            
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte)0); //清空
            System.arraycopy(tmp, copyLen, m_uart_buffer, 0, m_uart_bufferLen);
        	
            // Reports i_timeout even if copyLen was cut to strBuf.length.
            ret = i_timeout;
        	return ret;
        }
    }

    @Override
    public void reset() 
    {
        // Bytes read here are thrown away; the loop stops only when available() reports 0.
        byte[] tmp = new byte[5120];
        
        InputStream inputStream = null;
        
        int bytes = 0;
        try 
        {
            inputStream = serialPort.getInputStream(); 
        } 
        catch (IOException e) 
        {
        	serialPort.close(); //usb关数据线后必须close serial才能保证再提交
        	
            Log.exceptionLog(e);
        }
        
        try 
        {
            // If the stream could not be obtained there is nothing to drain.
            if(inputStream == null)
                return;
            bytes = inputStream.available();
        } 
        catch (IOException e) 
        {
        	serialPort.close(); //usb关数据线后必须close serial才能保证再提交
        	
            Log.exceptionLog(e);
        }
        while (bytes != 0) 
        {
            try 
            {
                inputStream.read(tmp);
            }catch (IOException e) 
            {
            	serialPort.close(); //usb关数据线后必须close serial才能保证再提交
            	
                Log.exceptionLog(e);
            }
            
            try 
            {
                bytes = inputStream.available();
            } 
            catch (IOException e)  
            {
            	serialPort.close(); //usb关数据线后必须close serial才能保证再提交
            	
                Log.exceptionLog(e);
                // Forcing 0 ends the loop after a failed availability check.
                bytes = 0;
            }
        }
    }
}

/*
 * Drives a Bluetooth link through classes loaded at run time from an external class loader,
 * calling each of their methods by reflection on the instance icomm. Each public method looks up
 * its method by name on CommBluetooth and invokes it, storing the lookup in the shared field
 * method. Errors thrown by the loaded code reach callers of connect, send and recv as
 * BluetoothException with the cause's message. The remaining methods only log and return a
 * default.
 */
package com.pax.poslink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @description 封装蓝牙协议
 */
class bluetooth 
{
	/**
	 * Loaded class whose methods every public call looks up by name.
	 */
	private Class<?> CommBluetooth = null;
	private Class<?> CommonLibInit = null;
	private Method method = null;
	/**
	 * Instance returned by CommBluetooth.getInstance; all calls but the constructor's are invoked
	 * on it.
	 */
	private Object icomm = null;
	
	/**
	 * CommonLibInit.init must run before CommBluetooth.getInstance. If either fails, icomm stays
	 * unset and later calls log their exceptions; connect and recv also throw BluetoothException.
	 */
	public bluetooth(Object ctx, Class<?> ctx_type, String mac_addr)
	{
		try
		{
			// Both classes come from the loader given for the Bluetooth type, not the app's own
			// class path.
			ClassLoader extloader = ExternalClass.getExtClass(ExternalClass.CLASSTYPE.BT);
			CommBluetooth = extloader.loadClass("com.pax.commonlib.comm.CommBluetooth");
			CommonLibInit = extloader.loadClass("com.pax.commonlib.init.CommonLibInit");

			method = CommonLibInit.getDeclaredMethod("init", ctx_type);
			method.invoke(null, ctx);
			
			method = CommBluetooth.getDeclaredMethod("getInstance", ctx_type, String.class);
			icomm = method.invoke(null, ctx, mac_addr);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	public void setConnectTimeout(int timeout)
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("setConnectTimeout", int.class);
			method.invoke(icomm, timeout);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	public int getConnectTimeout()
	{
		int ret = 0;
		
		try
		{
			method = CommBluetooth.getDeclaredMethod("getConnectTimeout");
			// Stays 0 when the lookup or call fails.
			ret = (Integer)method.invoke(icomm);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
		
		return ret;
	}

	public void setTransTimeout(int timeout)
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("setTransTimeout", int.class);
			method.invoke(icomm, timeout);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	public int getTransTimeout()
	{
		int ret = 0;
		
		try
		{
			method = CommBluetooth.getDeclaredMethod("getTransTimeout");
			ret = (Integer)method.invoke(icomm);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
		
		return ret;
	}

	public void connect() throws BluetoothException
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("connect");
			method.invoke(icomm);
		}
		catch (Exception e)
		{
			// Exceptions thrown inside the called method become BluetoothException.
			// Reflection lookup or access failures are logged and also reported as BluetoothException.
			if(e.getClass().equals(InvocationTargetException.class))
			{
				throw new BluetoothException(e.getCause().getMessage());
			}
			else
			{
				Log.exceptionLog(e);
				throw new BluetoothException(String.valueOf(e));
			}
		}
	}

	public void disconnect()
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("disconnect");
			method.invoke(icomm);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	public void reset()
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("reset");
			method.invoke(icomm);
		}
		catch (Exception e)
		{
			Log.exceptionLog(e);
		}
	}

	public void send(byte[] btSendBuff) throws BluetoothException
	{
		try
		{
			method = CommBluetooth.getDeclaredMethod("send", byte[].class);
			// Cast to Object so the array is passed as the single argument rather than spread as
			// varargs.
			method.invoke(icomm, (Object)btSendBuff);
		}
		catch (Exception e)
		{
			// Unlike connect and recv, a reflection failure here is only logged and send returns
			// normally.
			if(e.getClass().equals(InvocationTargetException.class))
			{
				throw new BluetoothException(e.getCause().getMessage());
			}
			else
				Log.exceptionLog(e);
		}
	}

	/**
	 * The argument sets both the size of the initial array and the value passed to recv. After a
	 * logged reflection failure, BluetoothException is thrown.
	 */
	public byte[] recv(int RecvTimeOut) throws BluetoothException
	{
		byte[] data = new byte[RecvTimeOut];
		
		try
		{
			method = CommBluetooth.getDeclaredMethod("recv", int.class);
			// The array returned by the loaded method replaces the one allocated above.
			data = (byte[])method.invoke(icomm, RecvTimeOut);
		}
		catch (Exception e)
		{
			if(e.getClass().equals(InvocationTargetException.class))
			{
				throw new BluetoothException(e.getCause().getMessage());
			}
			else
			{
				Log.exceptionLog(e);
				throw new BluetoothException(String.valueOf(e));
			}
		}
		
		return data;
	}
}

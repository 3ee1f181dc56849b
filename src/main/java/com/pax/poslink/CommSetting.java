/*
 * Validates and stores communication settings as strings. Each setter checks its input and returns
 * false when it is rejected, leaving the stored value unchanged. The matching getter returns the
 * last accepted value, or "" if none was accepted. Setters and getters use only the private
 * fields; the public fields with similar names are separate and are not touched by them. Number
 * parsing failures are logged through Log.exceptionLog.
 */
package com.pax.poslink;

public class CommSetting {

	public static final String UART = "UART";
	public static final String TCP = "TCP";
	public static final String SSL = "SSL";
	public static final String HTTP = "HTTP";
	public static final String HTTPS = "HTTPS";
    public static final String BT = "BLUETOOTH";

	/**
	 * Matching against these lists is exact and case-sensitive, so "tcp" is rejected, and so is
	 * "BT", because the BT constant holds "BLUETOOTH".
	 */
	private static final String[] commTypeList = {UART, TCP, SSL, HTTP, HTTPS, BT };
	private static final String[] baudRateList = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "115200"};

    private static boolean isValidType(String type){
    	for(String tmpType : commTypeList){
    		if(type.equals(tmpType)){
    			return true;
    		}
    	}
    	return false;
    }

    public String CommType;
    private String commtype = "";
    private String timeout= "";
    private String serialport= "";
    private String baudrate= "";
    private String destip= "";
    private String destport= "";
    public  String TimeOut;
    public String SerialPort;
    public String DestIP;
    public String DestPort;
    public String MacAddr;
    private String macaddr= "";

    private static boolean isValidBaudRate(String rate){
    	for(String tmpRate : baudRateList){
    		if(rate.equals(tmpRate)){
    			return true;
    		}
    	}

    	return false;
    }

    public CommSetting(){

    }

    public CommSetting(String filename){

    }

    /**
     * A null type throws NullPointerException from isEmpty rather than returning false.
     */
    public boolean setType(String type){
    	if(!type.isEmpty() && isValidType(type)){
    		commtype = type;
    		return true;
    	}
    	return false;
    }

    public String getType(){
    	return commtype;
    }

    /**
     * Accepts any integer from -1 upward: "-1" and "5000" pass, while "-2" and "5s" fail. The
     * original string is stored, not the parsed number.
     */
    public boolean setTimeOut(String timeout){
    	try{
    		int time = Integer.parseInt(timeout);
        	if(time < -1){
        		return false;
        	}
        	this.timeout = timeout;
    	}catch(NumberFormatException ex){
    		Log.exceptionLog(ex);
    		return false;
    	}

    	return true;
    }

    public String getTimeOut(){
    	return timeout;
    }

    public boolean setSerialPort(String port){
    	if(port.isEmpty()){
    		return false;
    	}

    	// Only the prefix is checked, in all-lower or all-upper case: "COM3" and even "COM" pass,
    	// but "Com3" fails.
    	if(!port.startsWith("com") && !port.startsWith("COM")){
    		return false;
    	}

    	serialport = port;

    	return true;
    }

    public String getSerialPort(){
    	return serialport;
    }

    public boolean setBaudRate(String baudrate){
    	if(!baudrate.isEmpty() && isValidBaudRate(baudrate)){
    		this.baudrate = baudrate;
    		return true;
    	}
    	return false;
    }

    public String getBaudRate(){
    	return baudrate;
    }

    public boolean setDestIP(String ipaddr){
    	if(ipaddr.isEmpty() || !ipaddr.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)")){
    		return false;
    	}
    	destip = ipaddr;
    	return true;
    }

    public String getDestIP(){
    	return destip;
    }

    public boolean setDestPort(String port){
    	if(port.isEmpty()){
    		return false;
    	}

    	try{
    		int nport = Integer.parseInt(port);
        	// Inclusive range from 1 to 65535: "0" and "65536" fail, while "1" and "65535" pass.
        	if(nport < 1 || nport > 65535){
        		return false;
        	}

        	destport = port;
    	}catch(NumberFormatException ex){
    		Log.exceptionLog(ex);
    		return false;
    	}

    	return true;
    }

    public String getDestPort(){
    	return destport;
    }

    public boolean setMacAddr(String macAddr){
    	// A Bluetooth address: six hex pairs separated by colons.
    	if(macAddr.isEmpty() || !macAddr.matches("([0-9a-fA-F]{2}:){5}([0-9a-fA-F]{2})")){
    		return false;
    	}
    	this.macaddr = macAddr;
    	return true;
    }

    public String getMacAddr(){
    	return macaddr;
    }

    /**
     * Not supported; always returns 0.
     */
    public int SaveCommSettingFile(){
    	return 0;
    }

}

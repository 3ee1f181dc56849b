/*
 * Runs a request and reply exchange with a device over a serial port, using single ACK and NAK
 * bytes to confirm framed data. process picks a serialPort driver from which external UART classes
 * are loaded and opens the port. For each queued request it sends the request through
 * UARTSendLimit, then collects the reply with UARTRecv. UARTRecv reads the first frame with
 * RecvUartByETX and any later STX blocks with RecvUartByETXwithoutSTX, joining them into response
 * until an EOT byte arrives. Every step shares the inherited transResult, response, cancelFlag and
 * isTimeout state, and records its error text in transResult.Msg before returning a negative code.
 */
package com.pax.poslink;

import java.util.Arrays;

class ProcessUart extends ProcessBase{
	/**
	 * Driver chosen in process; every send, read and reset in this class goes through it, so it
	 * must be set and opened before any helper runs.
	 */
	private serialPort m_uart = null;
	
	private String portNum="";
	private String baudRate="";
	
	public ProcessUart(String portNum,String baudRate){
		this.portNum=portNum;
		this.baudRate=baudRate;
	}
	
	/**
	 * Returns transResult with Code OK and Msg SUCC only when every request in requestsList was
	 * sent, acknowledged and answered with at least 15 characters. Any later failure closes the
	 * open port and returns with the Msg set along the way.
	 */
	@Override
	public ProcessTransResult process() throws Exception {
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "CommType = UART, SerialPort = " + portNum + ", Baudrate = " + baudRate + ", timeOut = " + timeOut);
		// Exactly one loaded external class selects its own driver, and Serialport_windows is used
		// when neither is loaded. When both are loaded the run stops before any port is opened.
		if(ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) == null){
			m_uart= new serialPort_VR100();
		}else if(ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) == null && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null){
			m_uart = new serialPort_VR7000();
		}else if(ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null && ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null){
			transResult.Msg = "Loaded Multiple External UART Jar";
			m_log.initLog();
		    m_log.writeLog(0,Log._FILE_(),Log._LINE_(),Log._FUNC_(), transResult.Msg);
		    return transResult;
		}else{
			m_uart = new Serialport_windows();
		}
			
		initTran();
		
		// A negative result from open is appended to the message, e.g. -1 gives "OPEN SERIAL PORT
		// FAILED-1".
		int ret = m_uart.open(portNum, baudRate);
		if(ret < 0){
			transResult.Msg = "OPEN SERIAL PORT FAILED" + ret;
		    m_log.writeLog(0,Log._FILE_(),Log._LINE_(),Log._FUNC_(), transResult.Msg);
			return transResult;
		}
		if(isTimeout()){
			m_uart.close();
			m_log.initLog();
		    m_log.writeLog(0,Log._FILE_(),Log._LINE_(),Log._FUNC_(), transResult.Msg);
			return transResult;
		}
		for (int index = 0; index < requestsList.size(); index++) {
			// Per-request state is cleared so that a status, cancel state or reply left from the
			// previous request cannot carry over.
			reportedStatusFlag = -1;
			cancelFlag=0;
			response="";
			
			setTimerTick(0);
			ret = UARTSendLimit(requestsList.get(index));
			if(ret < 0) {
				m_uart.close();
				m_log.initLog();
			    m_log.writeLog(0,Log._FILE_(),Log._LINE_(),Log._FUNC_(), transResult.Msg);
				return transResult;
			}
			if(isTimeout()){
				m_uart.close();
				return transResult;
			}
			ret = UARTRecv("", timeOut);
        	// -4 comes only from the EOT wait in UARTRecv. Every other negative code is reported
        	// as RECV DATA ERROR, replacing the message UARTRecv set.
        	if(ret==-4){
        		transResult.Msg = "UART RECV EOT ERROR";
        		m_uart.close();
        		response = "";
        		return transResult;
        	} else if(ret < 0) {
				transResult.Msg = "RECV DATA ERROR";
				m_log.initLog();
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				m_uart.close();
				response = "";
				return transResult;
			}
        	// A reply shorter than 15 characters counts as a receive failure even though UARTRecv
        	// returned 0.
        	if (response.length() < 15)
			{
				transResult.Msg = "RECV DATA ERROR";
				m_log.initLog();
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				m_uart.close();
				return transResult;
			}
		}
		
		m_uart.close();
		
		transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
		transResult.Msg = "SUCC";
		
		return transResult;
	}
	
	/**
	 * Sends one request and returns 0 once the device answers with ACK (6). It returns -1 on the
	 * shared timeout, -2 when a write fails and -3 after three attempts without ACK. Requests of
	 * at most 255 characters go to UARTSend instead, which returns -1 when its three attempts
	 * fail.
	 */
	private int UARTSendLimit(String out_data) {
		if (out_data.length() > 255) {
			m_uart.reset();
			// The chunk count is rounded up: 600 characters give 600/255 = 2 with remainder 90, so
			// 3 chunks cover 0-255, 255-510 and 510-600.
			int nLen = out_data.length() / 255;
			if (out_data.length() % 255 != 0) {
				nLen += 1;
			}
			int i;
			// Each attempt resends every chunk and then waits once for a single ACK; the port is
			// reset only once, before the first attempt.
			for (i = 0; i < 3; i++) {
				int pos = 0;
				for (int j = 0; j < nLen; j++) {
					String data;
					if (j == nLen - 1) {
						data = out_data.substring(pos);
					} else {
						data = out_data.substring(pos, pos + 255);
					}
					if (isTimeout()) {
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -1;
					}
					if (m_uart.writeData(data) < 0) {
						transResult.Msg = "SEND DATA ERROR";
						transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -2;
					}
					pos += 255;
				}

				m_log.initLog();
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(out_data, 0));

				// A new zeroed buffer for each attempt means that when no byte arrives the check
				// below sees 0 and the attempt fails.
				byte[] recvBuf = new byte[2];

				// Polls for one byte until it arrives or 4000 / 100 = 40 timer ticks pass; the
				// shared isTimeout check inside the loop aborts the whole send with -1.
				int startTime = getTimerTick();
				do {
					if (isTimeout()) {
						m_log.initLog();
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -1;
					}
				} while (!((m_uart.readData(recvBuf,1) == 1) || (getTimerTick() - startTime >= 4000 / 100)));

				String recv = new String(recvBuf).substring(0, 1);
				m_log.initLog();
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(recv, 1));

				// 0x06 = ACK
				if (recvBuf[0] == 6) {
					return 0;
				}
			}
			if (i == 3) {
				transResult.Msg = "SEND DATA ERROR";
				transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
				m_log.initLog();
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -3;
			}
			return 0;
		} else {
            int nRet = UARTSend(out_data);
            if (nRet < 0){
            	 return nRet;
            }
            return 0;
		}
	}
	
	/**
	 * Writes the whole request at once, up to three times. It returns 0 as soon as the byte read
	 * back after a write is 6, and otherwise -1 or -2 as in UARTSendLimit.
	 */
	private int UARTSend(String out_data) {
		int startTime;
        int nRet = 0;
        byte[] recvBuf = new byte[2];
		for (int i = 0; i < 3; i++) {
            // Clearing the byte means a read that returns nothing leaves 0 and counts as a failed
            // attempt.
            recvBuf[0] = 0;
			if (isTimeout()) {
                m_log.initLog();
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -1;
			}

            m_uart.reset();
            nRet = m_uart.writeData(out_data);
            if(nRet < 0)
            {
                transResult.Msg = "SEND DATA ERROR";                
                m_log.initLog();
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                return -2;
            }

            m_log.initLog();
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(out_data, 0));

			startTime = getTimerTick();
			do {
				if (isTimeout()) {
	                m_log.initLog();
	                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}
			} while (!((m_uart.readData(recvBuf, 1) == 1) || (getTimerTick() - startTime >= 4000 / 100)));
          
            String recv = new String(recvBuf).substring(0, 1);
                
            m_log.initLog();
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(recv, 1));

			// 0x06 = ACK
			if (recvBuf[0] == 6) {
			
				return 0;
			}

		}
		transResult.Msg = "RECV ACK ERROR";
		return -1;
	}

	/**
	 * Fills response with the joined reply body and returns 0. It returns -1 on a read or write
	 * error or on a block not starting with 0x31, and -2 when the first frame reader met EOT or
	 * the shared timeout. It returns -3 on timeout or after five failed waits, and -4 on the
	 * shared timeout while waiting for EOT.
	 */
	private int UARTRecv(String sGroupSep, int timeout) {
		byte[] recv_data = new byte[5120];
		byte[] sTmpbuf;
		
		int nRet;
		int nRespSize;
		int[] nRetSize = new int[2];
	    
		Arrays.fill(recv_data, 0, recv_data.length, (byte)0x00);
		nRetSize[0] = 5120;
		nRet = RecvUartByETX(recv_data, nRetSize, timeout);
	    
	    String str = new String(recv_data);
        // The first frame is split on 0x1C. When it has at least seven fields and the second is
        // A09, the seventh field gives the expected reply size; otherwise 20*1024 = 20480 bytes is
        // assumed.
        String[] tmpString = str.split("\u001c");
       
        if(tmpString.length >= 7 && tmpString[1].equals("A09")){
            nRespSize = Integer.parseInt(tmpString[6]);
        }else{
            nRespSize = 20*1024;
        }
       
        // 100 bytes of headroom are added; e.g. a reported size of 3000 gives 3100-byte sRecvBuf
        // and sTmpbuf.
        nRespSize += 100;
        sTmpbuf = new byte[nRespSize];
        byte [] sRecvBuf =  new byte[nRespSize];
        
        Arrays.fill(sTmpbuf, 0, sTmpbuf.length, (byte)0x00);
        Arrays.fill(sRecvBuf, 0, sRecvBuf.length, (byte)0x00);
		// After an ACKed first frame the device sends either EOT, which ends the reply, or STX,
		// which starts another block. Five failed waits in a row end the wait.
		if(nRet==0){
			byte[] recvBuf = new byte[2];
			String recv;
			int received = 0;
			int retry = 0;
			
			// wait for EOT (0x04) or the next multi-packet block (STX 0x02)
			while (retry < 5) {
				
				if (isTimeout()) {
					transResult.Msg = "UART RECV EOT ERROR";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -4;
				}
				
				// When no byte comes within 3000/100 = 30 ticks, the wait counts as failed and ACK
				// is written again.
				if (uart_read(recvBuf, 1, 3000) <= 0) {
					retry++;
					m_uart.reset();			
					byte ACK = 0x06;			
					String ACK_temp = "" + (char) ACK;
					m_uart.writeData(ACK_temp);
					continue;
				}

				// STX is accepted only when the block just received starts with 0x31. Its body is
				// appended and the next block is read with RecvUartByETXwithoutSTX, because its
				// STX was already read here.
				if (recvBuf[0] == 2) {
					
					if(recv_data[0] == 0x31 ){	
						// recv_data runs from the byte after STX through ETX, so skipping two
						// leading bytes and the ETX keeps nRetSize[0]-3 bytes. E.g. for STX a b c
						// d ETX LRC, nRetSize[0] is 5 and only c d is kept.
						System.arraycopy(recv_data, 2, sRecvBuf, received, nRetSize[0] - 3);
						received += nRetSize[0] - 3;
						
						nRetSize[0] = 5120;
						Arrays.fill(recv_data, 0, recv_data.length, (byte)0x00);
						nRet = RecvUartByETXwithoutSTX(recv_data, nRetSize, timeout);
					}else{
						return -1;
					}
					if(nRet==-1){
						return -1;
					}else if(nRet!=0){
						return -3;
				    }
					retry = 0;
					continue;
				} else if (recvBuf[0] != 4) {	
					retry++;
					m_uart.reset();			
					byte NAK = 0x15;			
					String NAK_temp = "" + (char) NAK;
					m_uart.writeData(NAK_temp);

					m_log.initLog();
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(NAK_temp, 0));
					continue;
				}
				
				recv = new String(recvBuf).substring(0, 1);
				m_log.initLog();
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(recv, 1));
			
				// With no earlier blocks the single frame body goes straight to sTmpbuf; otherwise
				// the last block is appended to the earlier ones. Both paths end the data with an
				// ETX (3) byte.
				if(received == 0){

					Arrays.fill(sRecvBuf, 0, recv_data.length, (byte)0x00);
					System.arraycopy(recv_data, 2, sRecvBuf, 0, nRetSize[0]-3);
					Arrays.fill(recv_data, 0, recv_data.length, (byte)0x00);
					System.arraycopy(sRecvBuf, 0, sTmpbuf, 0, nRetSize[0]-3);
					sTmpbuf[nRetSize[0]-3]=3;
					nRetSize[0]=nRetSize[0]-2;
				}else{

					System.arraycopy(recv_data, 2, sRecvBuf, received, nRetSize[0] - 3);
					received += nRetSize[0] - 3;
					sRecvBuf[received] = 3;
					received++;
					
					Arrays.fill(recv_data, 0, recv_data.length, (byte)0x00);	
					System.arraycopy(sRecvBuf, 0, sTmpbuf, 0, received);
					nRetSize[0]=received;
				}
				
				retry = 0;
				break;
			}
			if(retry == 5){
				return -3;
			}

			response = "";
			String temp = new String(sTmpbuf);
	        // The buffer holds the body, one ETX and then zeros, so cutting one character before
	        // the first NUL drops the ETX. E.g. c d ETX NUL gives indexOf 3 and response "cd".
	        response = temp.substring(0, temp.indexOf('\0') - 1);
			return 0;
		}else if(nRet==-1){
			return -1;
		}else if(nRet==-2){
			transResult.Msg = "SESSION END";
			m_log.initLog();
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -2;
		}else{
			transResult.Msg = "TIME OUT";
			m_log.initLog();
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
	    }
	}
	
	/**
	 * Reads one STX...ETX LRC frame byte by byte, checks its LRC and answers with one ACK (6) or
	 * NAK (21) byte. On ACK it copies the frame without STX and LRC into recv_data, stores its
	 * length in nRetSize[0] and returns 0. It returns -1 on a read or write error, and -2 on EOT
	 * before STX or on the shared timeout. It returns -3 after three NAKed frames or once the
	 * deadline passes.
	 */
	private int RecvUartByETX(byte[] recv_data, int[] nRetSize, int timeout){
		int nETX;
		int nCMD;
		byte[] recvBuf = new byte[2];
	    int nReportedSize;
	    byte[] sRespbuf = new byte[20480];
	    String sGroupSep = "" + (char) 0x1c;
	    // The deadline of timeout/100 ticks starts once and is shared by all three attempts; only
	    // an A35 status frame restarts it.
	    int startTime = getTimerTick();   
	    int nMaxSize = nRetSize[0]; 
		String recv;

		Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte)0x00);
		for (int i = 0; i < 3; i++) {		
			nReportedSize = 0;
			nETX = 0;
			nCMD = 0;

			while (!(getTimerTick() - startTime >= timeout / 100)) {
				
				if (isTimeout()) {
					nRetSize[0] = 0;
				    m_log.initLog();
				    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -2;
				}

				// When cancelFlag is 1, a cancel command built by packCancelCommand is written,
				// and setting the flag to 2 stops it being sent again on later passes.
				if(1 == cancelFlag){

					StringBuffer reqFld = new StringBuffer();	 
					packCancelCommand(reqFld);	 
					
					m_uart.reset();
					int nRet = m_uart.writeData(reqFld.toString());
					if(nRet < 0) {
		                transResult.Msg = "SEND CANCEL CMD ERROR";
		                m_log.initLog();
		                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
		                return -1;
					}
					
					cancelFlag = 2;
		
			    	m_log.initLog();
			    	m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(reqFld.toString(), 0));
				}

				Arrays.fill(recvBuf, 0, recvBuf.length, (byte) 0x00);
				// Each read waits at most 500/100 = 5 ticks; a result of 0 just polls again until
				// the deadline.
				int nRetSocket = uart_read(recvBuf, 1, 500);

				if (nRetSocket < 0) {
					return -1;
				} else if (nRetSocket == 0) {
					continue;
				}

				// Before a frame starts, EOT returns -2 and any byte other than STX is dropped, so
				// STX is always stored at index 0.
				if (nReportedSize == 0) {
					// 0x04 = EOT, 0x02 = STX
					if (recvBuf[0] == 4) {
						recv = new String(recvBuf).substring(0, nRetSocket);
						m_log.initLog();
						m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
								Log.Convert2Hex(recv, 1));
						return -2;
					} else if (recvBuf[0] != 2) {
						continue;
					}
				} else {

					// nETX: 1 after ETX (0x03), 2 once the LRC byte has followed
					if (nETX == 1) {
						nETX = 2;
					} else if (recvBuf[0] == 3) {
						nETX = 1;
					}
				}

				sRespbuf[nReportedSize] = recvBuf[0];
				nReportedSize = nReportedSize + nRetSocket;

				// A frame that reaches nMaxSize bytes is refused with 21, the same 0x15 NAK byte
				// UARTRecv sends.
				if (nMaxSize == nReportedSize) {
					m_log.initLog();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
							"Recv size beyond Max size 4096 bytes");
					nCMD = 21;
				}

				// Reading goes on until the byte after ETX, taken as the LRC, has arrived, unless
				// the size limit has forced a NAK.
				if (nCMD == 0 && nETX != 2) {
					continue;
				}

				if (nETX == 2) {
					recv = new String(sRespbuf).substring(0, nReportedSize);
					m_log.initLog();
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
							Log.Convert2Hex(recv, 1));

					String sLRCbuf = new String(sRespbuf);

					// The LRC covers everything between STX and the LRC byte, ETX included; e.g.
					// STX a b ETX LRC covers a b ETX.
					String sTmpbuf = sLRCbuf.substring(1, nReportedSize - 1);

					if (sRespbuf[nReportedSize - 1] != common.lrc(sTmpbuf)) {
						transResult.Msg = "LRC VERIFY ERROR";
						m_log.initLog();
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						nCMD = 21;								
					}else{
						// A35 status report: remember it and keep waiting for the real response
						if(sTmpbuf.substring(2, 5).contentEquals("A35")){
				            // Characters 2-4 name the message. For A35, the text without its first
				            // two characters and its trailing ETX is split on 0x1C, and a
				            // non-empty fifth field becomes reportedStatusFlag.
				            String[] tmpString = sTmpbuf.substring(2, sTmpbuf.length()-1).split(sGroupSep);
				            if(!tmpString[4].isEmpty()){                                                     	
				            	reportedStatusFlag = Integer.parseInt(tmpString[4]);
				            	reportedStatus = 1;
				            	// The status frame gets no ACK or NAK. The buffer, counters and
				            	// deadline are cleared and reading resumes for the following
				            	// frame.
				            	Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte)0x00);
				            	startTime = getTimerTick();
				            	nETX = 0;
				            	nReportedSize = 0;
				            	nCMD = 0;
				                continue;
				            }else{
				            	nCMD = 6;
				            }
						}else{
	                		nCMD = 6;
						}   
					}
				}

				// Exactly one byte is written: 6 when the frame passed its LRC check, 21
				// otherwise.
				m_uart.reset();
				byte cmdInByte = (byte) nCMD;
				byte[] cmdInByteToByteArray = { cmdInByte };
				String cmdInByteToString = new String(cmdInByteToByteArray);
				
				m_log.initLog();
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(cmdInByteToString, 0));
				
				int nRet = m_uart.writeData(cmdInByteToString);
				if (nRet < 0) {
					transResult.Msg = "SEND DATA ERROR";
					m_log.initLog();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}
				if (nCMD == 6) {
					// drop STX and LRC
					nRetSize[0] = nReportedSize - 2;
					Arrays.fill(recv_data, 0, nRetSize[0] + 1, (byte) 0x00);
					// E.g. STX a b ETX LRC gives nRetSize[0] = 3 and recv_data a b ETX.
					System.arraycopy(sRespbuf, 1, recv_data, 0, nRetSize[0]);
					return 0;
				}
				// After a NAK the buffer is cleared and the next of the three attempts starts with
				// its counters at zero.
				Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte) 0x00);
				break;
			}
		}

		nRetSize[0] = 0;
		transResult.Msg = "TIME OUT";
		m_log.initLog();
		transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
		m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
		return -3;
	}
	
	/**
	 * Works like RecvUartByETX on a block whose STX UARTRecv has already read, and does not handle
	 * cancel or EOT. It skips STX if one still arrives first and on ACK drops only the LRC, so
	 * recv_data gets the same layout.
	 */
	private int RecvUartByETXwithoutSTX(byte[] recv_data, int[] nRetSize, int timeout){
		int nETX;
		int nCMD;
		byte[] recvBuf = new byte[2];
	    int nReportedSize;
	    byte[] sRespbuf = new byte[20480];
	    String sGroupSep = "" + (char) 0x1c;
	    int startTime = getTimerTick();   
	    int nMaxSize = nRetSize[0]; 

		Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte)0x00);
		for (int i = 0; i < 3; i++) {		
			nReportedSize = 0;
			nETX = 0;
			nCMD = 0;

			while (!(getTimerTick() - startTime >= timeout / 100)) {

				if (isTimeout()) {
					nRetSize[0] = 0;
					m_log.initLog();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -2;
				}

				Arrays.fill(recvBuf, 0, recvBuf.length, (byte) 0x00);
				int nRetSocket = uart_read(recvBuf, 1, 500);

				if (nRetSocket < 0) {
	                m_log.initLog();
	                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv error");
					return -1;
				} else if (nRetSocket == 0) {
					continue;
				}

				// Without STX, index 0 holds the first body byte. The LRC below therefore starts
				// at 0, and the A35 check at characters 2-4 lines up with the other reader.
				if (nReportedSize == 0 && recvBuf[0] == 2) {
					continue;
				}

				if (nETX == 1) {
					nETX = 2;
				} else if (recvBuf[0] == 3) {
					nETX = 1;
				}
                								
				sRespbuf[nReportedSize] = recvBuf[0];
				nReportedSize = nReportedSize + nRetSocket;
			    
				if(nMaxSize == nReportedSize){
					m_log.initLog();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv size beyond Max size");
					nCMD = 21;
				}	
				
				if (nCMD == 0 && nETX != 2) {				    
					continue;
				}

				if (nETX == 2) {
					String sLRCbuf = new String(sRespbuf);
					
					String sTmpbuf = sLRCbuf.substring(0, nReportedSize - 1);
					
					if (sRespbuf[nReportedSize - 1] != common.lrc(sTmpbuf)) {
						transResult.Msg = "LRC VERIFY ERROR";
						m_log.initLog();
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						nCMD = 21;								
					}else{
						  if(sTmpbuf.substring(2, 5).contentEquals("A35")){
					            String[] tmpString = sTmpbuf.substring(2, sTmpbuf.length()-1).split(sGroupSep);
					            if(!tmpString[4].isEmpty()){                                                     	
					            	reportedStatusFlag = Integer.parseInt(tmpString[4]);
					            	reportedStatus = 1;
					            	Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte)0x00);
					            	startTime = getTimerTick();
					            	nETX = 0;
					            	nReportedSize = 0;
					            	nCMD = 0;
					            	
					            	continue;
					            }else{
					            	nCMD = 6;
					            }
							}else{
		                		nCMD = 6;
							}                      
					}
				}		
		        
				m_uart.reset();
				byte cmdInByte = (byte) nCMD;
				byte[] cmdInByteToByteArray = { cmdInByte };
				String cmdInByteToString = new String(cmdInByteToByteArray);
						
				int nRet = m_uart.writeData(cmdInByteToString);
				if (nRet < 0) {
					transResult.Msg = "SEND DATA ERROR";
					m_log.initLog();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}
				if (nCMD == 6) {
					// drop LRC
					nRetSize[0] = nReportedSize - 1;
					Arrays.fill(recv_data, 0, nRetSize[0] + 1, (byte) 0x00);
					// E.g. a b ETX LRC gives nRetSize[0] = 3 and recv_data a b ETX.
					System.arraycopy(sRespbuf, 0, recv_data, 0, nRetSize[0]);
					return 0;
				}
				Arrays.fill(sRespbuf, 0, sRespbuf.length, (byte) 0x00);
				break;
			}
		}

		nRetSize[0] = 0;
		transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
		transResult.Msg = "TIME OUT";
		m_log.initLog();
		m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
		return -3;
	}
	
	/**
	 * Asks the driver only for the bytes still missing, until bufLen have arrived or nTimeOut/100
	 * ticks pass. It returns the count read, which is 0 when nothing arrived, or -1 on the first
	 * driver error.
	 */
	private int uart_read(byte[] buf, int bufLen, int nTimeOut){
        int nReadLen = 0;
        byte[] tempBuff = new byte[1024];

        int startTime = getTimerTick();

		while ((!((getTimerTick() - startTime) >= nTimeOut / 100))
                && (nReadLen < bufLen)) {

			int retLen = m_uart.readData(tempBuff, bufLen - nReadLen);
			if (retLen > 0) {
				System.arraycopy(tempBuff, 0, buf, nReadLen, retLen);
				nReadLen += retLen;
			} else if (retLen < 0) {
				return -1;
			}
		}

		return nReadLen;
	}
}

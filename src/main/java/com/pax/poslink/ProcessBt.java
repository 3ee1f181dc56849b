/*
 * Sends each queued request to a terminal over Bluetooth and reads back a framed reply, stopping
 * at the first failure. process opens the link, then for each request calls BLUETOOTHSend, which
 * splits the text into 255-character chunks and uses BLUETOOTHSendLimit to wait for an ACK after
 * the last chunk. It then calls BLUETOOTHRecv, which reads STX…ETX+LRC frames through the two
 * RecvBlueTooth readers and joins packets until EOT arrives. All steps share the inherited
 * transResult, response, timer tick and cancel flag, and every error path leaves its reason in
 * transResult.Msg.
 */
package com.pax.poslink;

import static com.pax.poslink.Log._FILE_;
import static com.pax.poslink.Log._FUNC_;
import static com.pax.poslink.Log._LINE_;

import java.util.Arrays;

class ProcessBt extends ProcessBase {

	/**
	 * Created anew on each process call; every helper below assumes it is already connected.
	 */
	private bluetooth icomm = null;
	private Object context=null;
	private Class<?> contextType=null;
	String macAddr="";
	public ProcessBt(Object context,Class<?> contextType,String macAddr) {
		this.context=context;
		this.contextType=contextType;
		this.macAddr=macAddr;
	}

	@Override
	public ProcessTransResult process() throws Exception {
		// Returns before initTran and before any connection attempt, so only Msg is changed.
		if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.BT) == null) {
			transResult.Msg = "NO BLUETOOTH JAR";
			m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
			return transResult;
		}
		initTran();
		
		icomm = new bluetooth(context,contextType,macAddr);
		try {
			// The same timeOut also bounds each reply wait in BLUETOOTHRecv.
			icomm.setConnectTimeout(timeOut);
			icomm.connect();
		} catch (BluetoothException e) {
			Log.exceptionLog(e);
			transResult.Msg = "CONNECT ERROR";
			m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
			return transResult;
		}
		m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "CONNECTED");
		int currentSend=0;
		for (currentSend = 0; currentSend < requestsList.size(); currentSend += 1) {
			// Per-request state is cleared so a cancel, status report or reply from the previous
			// request does not leak into this one; zeroing the tick restarts the receive window.
			cancelFlag = 0;
			reportedStatus = -1;
			response = "";
			setTimerTick(0);

			m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "Sending Start " + currentSend);
			int sendSuc=BLUETOOTHSend(requestsList.get(currentSend));
			if (sendSuc<0) {
				transResult.Msg = "SEND DATA ERROR";
				icomm.disconnect();
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg +" " + sendSuc);
				return transResult;
			}else{
				// A send that succeeded is still abandoned if the overall timeout expired while it
				// ran.
				if(isTimeout()){
					icomm.disconnect();
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					return transResult;
				}
			}

			m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "Recving Start " + currentSend);
			int iRet=BLUETOOTHRecv("",timeOut);
			if (iRet<0) {
				transResult.Msg = "RECV DATA ERROR";
				icomm.disconnect();
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg +" " + iRet);
				return transResult;
			}else {
				// substring(9, 15) is six characters, so the check passes only when exactly those
				// positions read "000000"; a received and ACKed reply can still fail here.
				if (response.length() < 15 || !response.substring(9, 15).contains("000000")) {
					transResult.Msg = "RECV DATA ERROR";
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					icomm.disconnect();
					return transResult;
				}
			}
		}
		icomm.disconnect();
		// Code becomes OK only here; earlier returns leave it as it was, except where a receive
		// helper set TimeOut.
		transResult.Code=ProcessTransResult.ProcessTransResultCode.OK;
		transResult.Msg="SUCC";
		return transResult;
	}

	/**
	 * Splits by character count, not bytes: 600 characters give packCount 600/255 = 2, plus 1 for
	 * the remainder = 3, sent as 0–254, 255–509 and 510–599. Only the last chunk is sent with
	 * noEnd false, so only it waits for an ACK. Returns 0, or the first negative code from
	 * BLUETOOTHSendLimit.
	 */
	private int BLUETOOTHSend(String infobuf) {
		int i, ret, totalBuf, packCount;
		boolean noEnd;
		String tmp = null;

		if (infobuf.length() > 255) {
			icomm.reset();
			totalBuf = infobuf.length();
			packCount = totalBuf / 255;
			if (totalBuf % 255 != 0)
				packCount += 1;
			for (i = 0; i < packCount; i++) {
				if (i == packCount - 1) {
					tmp = infobuf.substring(i * 255);
					noEnd = false;
				} else {
					tmp = infobuf.substring(i * 255, (i + 1) * 255);
					noEnd = true;
				}
				m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "count " + packCount + " send str:" + tmp);
				ret = BLUETOOTHSendLimit(noEnd, tmp);
				if (ret < 0) {
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "SendLimit error " + ret);
					return ret;
				}
			}
		} else {
			m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "buf =" + infobuf);
			ret = BLUETOOTHSendLimit(false, infobuf);
			if (ret < 0) {
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "SendLimit error " + ret);
				return ret;
			}
		}
		m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "send all data success");

		return 0;
	}

	/**
	 * Makes up to three attempts. With bNoEnd true it returns 0 after the first send and reads
	 * nothing. Otherwise each attempt waits up to 3000 ms for one byte: 0x06 returns 0, while
	 * another byte, an empty read or a receive exception leads to a resend. Returns -1 on overall
	 * timeout, -2 if sending throws, and -3 once three attempts fail.
	 */
	private int BLUETOOTHSendLimit(boolean bNoEnd, String psBuffer) {
		int i=0;
		byte ack;
		byte[] respond={0,0};

		m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "start bluetooth send");

		for (i = 0; i < 3; i++) {
			if(isTimeout()) {
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
				return -1;
			}

			try {
				icomm.reset();
				icomm.send(psBuffer.getBytes());
			} catch (BluetoothException e) {
				Log.exceptionLog(e);
				transResult.Msg = "SEND DATA ERROR";
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
				return -2;
			}

			if (bNoEnd)
				return 0;
			else {
				m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "wait for ACK...");
				icomm.setTransTimeout(3000);
				try {
					respond = icomm.recv(1);
					if (respond.length != 0) {
						ack = respond[0];
						if (ack == 0x06) {
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "RECV ACK, return");
							return 0;
						}else{
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "READ Not ACK" + ack + " TRY RESEND");
						}
					}

				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "RECV ERROR, TRY RESEND");
				}
			}
		}

		if (i == 3) {
			m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "SEND DATA ADD RECV ACK ERROR");
			transResult.Msg = "SEND DATA ERROR";
			return -3;
		} else {
			transResult.Msg = "SEND DATA ERROR";
			m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
			return -4;
		}
	}

	/**
	 * Reads the first frame, then waits for control bytes: STX means another packet follows and
	 * EOT ends the reply. From each packet the two leading bytes and the trailing ETX are dropped,
	 * the rest is joined in tempBuf and an ETX is appended. Returns 0 and fills response on
	 * success, -1 on a receive or framing error, -2 on overall timeout and -3 on a time out or
	 * five errors in a row.
	 */
	private int BLUETOOTHRecv(String fileName,int timeOut) {
		byte[] commEchoBuf;
		byte[] respond;
		int iRet,LengthLimit;
		int[] bufferLen = new int[2];
		String temp;

		// bufferLen[0] passes the size limit into the reader and comes back holding the received
		// frame length.
		byte[] respone = new byte[5120];
		Arrays.fill(respone, 0, respone.length, (byte) 0x00);
		bufferLen[0] = 5120;
		iRet=RecvBlueToothByETX(respone, bufferLen,timeOut);
		
		String field[]=new String(respone).split("\u001c");
		
    	// When there are at least seven FS-separated fields and the second is "A09", the seventh
    	// sets the buffer size. For example "3000" gives 3100-byte buffers; otherwise they hold
    	// 20480 + 100 = 20580 bytes.
    	if(field.length>=7 && field[1].equals("A09")==true){
    		LengthLimit = Integer.parseInt(field[6]);
    	}else {
    		LengthLimit = 1024 * 20;
    	}
    	
		LengthLimit += 100;// 加一些补偿，防止超过缓冲区长度

		commEchoBuf = new byte[LengthLimit];
		byte[] tempBuf = new byte[LengthLimit];

		Arrays.fill(commEchoBuf, 0, commEchoBuf.length, (byte) 0x00);
		Arrays.fill(tempBuf, 0, tempBuf.length, (byte) 0x00);

		// The first frame's result is checked only after the buffers are sized; -1 maps to -1, and
		// any other nonzero code, including -2, maps to -3.
		if (iRet != 0) {// error occur
			if (iRet == -1) {
				transResult.Msg = "RECV DATA ERROR";
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
				return -1;
			} else {
				transResult.Msg = "TIME OUT";
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
				return -3;
			}
		} else {// good
			int total_len;
			int copy_len;
			int err_cnt;
			err_cnt = total_len = 0;

			while (err_cnt < 5) {
				if (isTimeout()) {
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					return -2;
				}

				try {
					// Each control byte may take up to 30 seconds to arrive.
					icomm.setTransTimeout(30000);
					respond = icomm.recv(1);
					if (respond.length == 0) {
						continue;
					}
					if (respond[0] != 0x04) {// not EOT
						if (respond[0] == 0x02) {// STX: the response continues in another packet
							// A reply is allowed to continue only when the packet just read starts
							// with the character '1'.
							if (respone[0] != '1') {
								transResult.Msg = "RECV DATA ERROR";
								m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
								return -1;
							}
							// The copy starts at index 2 and stops before the ETX. For a 100-byte
							// packet that is 97 bytes, covering indices 2 through 98.
							copy_len = bufferLen[0] - 3;
							if (copy_len < 0 || total_len + copy_len >= tempBuf.length) {
								transResult.Msg = "RECV DATA ERROR";
								m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
								return -1;
							}
							System.arraycopy(respone, 2, tempBuf, total_len, copy_len);
							total_len += copy_len;
							// A good packet resets the count, so the five-error limit applies only
							// to errors in a row.
							err_cnt = 0;
							bufferLen[0] = 5120;
							Arrays.fill(respone, 0, respone.length, (byte) 0x00);
							// Continuation packets arrive without a leading STX, so the second
							// reader is used.
							iRet = RecvBlueToothtByETXwithoutSTX(respone, bufferLen, timeOut);

							if (iRet != 0) {// error occur
								if (iRet == -1) {
									transResult.Msg = "RECV DATA ERROR";
									m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
									return -1;
								} else {
									transResult.Msg = "TIME OUT";
									transResult.Code=ProcessTransResult.ProcessTransResultCode.TimeOut;
									m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
									return -3;
								}
							}
							continue;
						}
						// Any byte other than STX or EOT is answered with NAK and counts as one
						// error.
						err_cnt += 1;
						icomm.reset();
						temp = "" + (char) 0x15;// NAK
						try {
							icomm.send(temp.getBytes());
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "recv not STX or EOT, continue");
							continue;
						} catch (BluetoothException e1) {
							Log.exceptionLog(e1);
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "send NAK error");
							return -1;
						}
					}

					// EOT: the last packet has been received
					if (total_len == 0) {
						// Single-packet reply: the payload is taken straight from the first frame.
						Arrays.fill(tempBuf, 0, respone.length, (byte) 0x00);

						copy_len = bufferLen[0] - 3;
						if (copy_len < 0 || copy_len >= tempBuf.length) {
							transResult.Msg = "RECV DATA ERROR";
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
							return -1;
						}
						System.arraycopy(respone, 2, tempBuf, 0, copy_len);

						Arrays.fill(respone, 0, respone.length, (byte) 0x00);

						System.arraycopy(tempBuf, 0, commEchoBuf, 0, copy_len);
						// The ETX after the payload marks where the final substring stops.
						commEchoBuf[copy_len] = 0x03;
						bufferLen[0] -= 2;

					} else {
						copy_len = bufferLen[0] - 3;
						if (copy_len < 0 || total_len + copy_len >= tempBuf.length) {
							transResult.Msg = "RECV DATA ERROR";
							m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
							return -1;
						}
						System.arraycopy(respone, 2, tempBuf, total_len, copy_len);
						total_len += copy_len;
						// Multi-packet reply: ETX is placed after the joined payload, and the
						// length includes it.
						tempBuf[total_len] = 0x03;

						Arrays.fill(respone, 0, respone.length, (byte) 0x00);

						System.arraycopy(tempBuf, 0, commEchoBuf, 0, total_len + 1);
						bufferLen[0] = total_len + 1;
					}
					break;
				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					err_cnt += 1;
					icomm.reset();
					temp = "" + (char) 0x06;// ACK
					try {
						icomm.send(temp.getBytes());
					} catch (BluetoothException e1) {
						Log.exceptionLog(e1);
						m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "send ACK error");
						return -1;
					}
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "recv error, continue to recv");
					continue;
				}
			}

			// Reached only when the loop ends without break, meaning five errors in a row.
			if (err_cnt == 5) {
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "recv error");
				return -3;
			}
		}
		
		response = "";
		temp = new String(commEchoBuf);
		// Keeps the text up to the first zero byte minus one character, which drops the ETX.
		// Payload "ABC" + 0x03 + zeros gives indexOf 4 and response "ABC".
		response = temp.substring(0, temp.indexOf(0x00) - 1);
		m_log.writeLog(1, _FILE_(), _LINE_(), _FUNC_(), "recv success, m_sResponse = " + response);

		return 0;
	}

	/**
	 * Reads one frame byte by byte: STX, body, ETX, then LRC. Once the LRC arrives it checks it
	 * against the bytes between STX and LRC. On a match it sends ACK and copies the frame, without
	 * STX and LRC, into pch with its length in len[0]. A bad LRC, a wrong first byte or a full
	 * buffer sends NAK and restarts the frame. Each window lasts timeOut/100 ticks.
	 */
	private int RecvBlueToothByETX(byte[] pch, int[] len,int timeOut) {
		int len1, timer_tick;
		int len_limit;
		int wait_ack = 0; // 当有错误出现时
		int serial_record = 0; // 是否已经串口接收了0x03
		int lrc_received = 0; // the byte after ETX (LRC) has been received
		int err_cnt = 0;
		String temp = "";
		StringBuilder msg = new StringBuilder();
		byte[] failData = new byte[1024 * 20];
		byte[] tempBuf = new byte[2];
		String delimiter = msg.append((char) 0x1c).toString();

		timer_tick = getTimerTick();
		len1 = 0;
		len_limit = len[0];
		Arrays.fill(failData, 0, failData.length, (byte) 0x00);

		while (true) {
			// Counts ended windows rather than NAKs; a third expiry returns -3 with Code TimeOut.
			if (err_cnt++ >= 3) {
				len[0] = 0;
				transResult.Msg = "TIME OUT";
				transResult.Code=ProcessTransResult.ProcessTransResultCode.TimeOut;
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
				return -3;
			}

			while (getTimerTick() - timer_tick < timeOut / 100) {
				if (isTimeout()) {
					len[0] = 0;
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					return -2;
				}

				// A cancel request is sent once while waiting; the flag then moves to 2 so it is
				// not sent again.
				if (1 == cancelFlag) {
					StringBuffer cancelbuf = new StringBuffer();
					packCancelCommand((cancelbuf));
					try {
						icomm.reset();
						icomm.send(cancelbuf.toString().getBytes());
					} catch (BluetoothException e) {
						Log.exceptionLog(e);
						transResult.Msg = "SEND CANCEL CMD ERROR";
						m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
						return -1;
					}
					cancelFlag = 2;
				}
				Arrays.fill(tempBuf, 0, tempBuf.length, (byte) 0x00);
				try {
					icomm.setTransTimeout(500);
					tempBuf = icomm.recv(1);
					if (tempBuf.length == 0) {
						continue;
					}
					if (len1 == 0) {// 检查第一个字节
						if (tempBuf[0] != 0x02) {
							// The wrong first byte is still stored, and a NAK is sent right after
							// it.
							wait_ack = 0x15;
						}
					} else {
						if (1 == serial_record) {
							lrc_received = 1;
						}
						if (tempBuf[0] == 0x03) {// 检查是否接收到ETX
							serial_record = 1;
						}
					}
					failData[len1++] = tempBuf[0];
				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "recv error, continue to recv...");
					continue;
				}

				if (len_limit == len1) {// 缓冲区满
					wait_ack = 0x15;
				}

				if (wait_ack == 0 && lrc_received == 0) {
					continue;
				}

				if (lrc_received != 0) {
					// body is the text between STX and LRC, so it keeps the ETX. Bytes STX 'A' 'B'
					// ETX LRC give len1 5 and body "AB"+ETX.
					String frame = new String(failData);
					String body = frame.substring(1, len1 - 1);
					if (failData[len1 - 1] != common.lrc(body)) {
						transResult.Msg = "LRC VERIFY ERROR";
						wait_ack = 0x15;
					} else {
						// A valid "A35" frame with a nonempty fifth field is taken as a status
						// report. Its value is recorded, the frame state and timer are cleared,
						// and reading goes on without sending any ACK.
						if (body.substring(2, 5).contentEquals("A35")) {
							String[] feild = body.substring(2, body.length() - 1).split(delimiter);
							if (!feild[4].isEmpty()) {
								// status report: keep waiting for the real response
								reportedStatusFlag = Integer.parseInt(feild[4]);
								reportedStatus = 1;
								Arrays.fill(failData, 0, failData.length, (byte) 0x00);
								timer_tick = getTimerTick();
								len1 = 0;
								serial_record = 0;
								lrc_received = 0;
								wait_ack = 0;
								continue;
							}
						}
						wait_ack = 0x06;
					}
				}

				icomm.reset();
				byte[] ackBuf = {(byte) wait_ack};
				temp = new String(ackBuf);
				try {
					icomm.send(temp.getBytes());
				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					transResult.Msg = "SEND DATA ERROR";
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					return -1;
				}
				if (wait_ack == 0x06) {
					// Drops the LRC, then the STX from the count. Five bytes give len1 4 and
					// len[0] 3, so pch holds 'A', 'B', ETX.
					len1 -= 1;
					len[0] = len1 - 1;

					Arrays.fill(pch, 0, len[0] + 1, (byte) 0x00);
					System.arraycopy(failData, 1, pch, 0, len[0]);
					return 0;// recv success
				}
				// After a NAK the counters restart at zero, so the resent frame overwrites
				// failData from index 0.
				Arrays.fill(pch, 0, pch.length, (byte) 0x00);
				len1 = 0;
				serial_record = 0;
				lrc_received = 0;
				wait_ack = 0;
			}
		}
	}

	/**
	 * Works like RecvBlueToothByETX, but the frame has no leading STX and the first byte is not
	 * checked. Bytes are stored from index 0, the LRC covers everything before it, the returned
	 * length is len1 after the LRC is dropped, and no cancel command is sent.
	 */
	private int RecvBlueToothtByETXwithoutSTX(byte[] pch, int[] len,int timeOut) {
		int len1, timer_tick;
		int len_limit;
		int wait_ack = 0; // 当有错误出现时
		int serial_record = 0; // 是否已经串口接收了0x03
		int lrc_received = 0; // the byte after ETX (LRC) has been received
		int err_cnt = 0;
		String temp = "";
		StringBuilder stringtemp1 = new StringBuilder();
		byte[] failData = new byte[1024 * 20];
		byte[] tempBuf = new byte[2];
		String delimiter = stringtemp1.append((char) 0x1c).toString();
		timer_tick = getTimerTick();
		len1 = 0;
		len_limit = len[0];
		Arrays.fill(failData, 0, failData.length, (byte) 0x00);

		while (true) {
			if (err_cnt++ >= 3) {
				len[0] = 0;
				transResult.Msg = "TIME OUT";
				transResult.Code=ProcessTransResult.ProcessTransResultCode.TimeOut;
				m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), ">recv timeout");
				return -3;
			}

			while (getTimerTick() - timer_tick < timeOut / 100) {
				if (isTimeout()) {
					len[0] = 0;
					return -2;
				}

				Arrays.fill(tempBuf, 0, tempBuf.length, (byte) 0x00);
				try {
					icomm.setTransTimeout(500);
					tempBuf = icomm.recv(1);
					if (tempBuf.length == 0) {
						continue;
					}
					if (1 == serial_record) {
						lrc_received = 1;
					}
					if (tempBuf[0] == 0x03) {
						serial_record = 1;
					}
					failData[len1++] = tempBuf[0];
				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), "recv error, continue to recv...");
					continue;
				}

				if (len_limit == len1) {
					wait_ack = 0x15;
				}

				if (wait_ack == 0 && lrc_received == 0) {
					continue;
				}

				if (lrc_received != 0) {
					String temps = new String(failData);
					// Starts at index 0 because there is no STX to skip; the ETX stays in body.
					String body = temps.substring(0, len1 - 1);
					if (failData[len1 - 1] != common.lrc(body)) {
						wait_ack = 0x15;
					} else {
						if (body.substring(2, 5).contentEquals("A35")) {
							String[] feild = body.substring(2, body.length() - 1).split(delimiter);
							if (!feild[4].isEmpty()) {
								// status report: keep waiting for the real response
								reportedStatusFlag = Integer.parseInt(feild[4]);
								reportedStatus = 1;
								Arrays.fill(failData, 0, failData.length, (byte) 0x00);
								timer_tick = getTimerTick();
								len1 = 0;
								serial_record = 0;
								lrc_received = 0;
								wait_ack = 0;
								continue;
							}
						}
						wait_ack = 0x06;
					}
				}

				icomm.reset();
				byte[] ackBuf = {(byte) wait_ack};
				temp = new String(ackBuf);
				try {
					icomm.send(temp.getBytes());
				} catch (BluetoothException e) {
					Log.exceptionLog(e);
					transResult.Msg = "SEND DATA ERROR";
					m_log.writeLog(0, _FILE_(), _LINE_(), _FUNC_(), transResult.Msg);
					return -1;
				}
				if (wait_ack == 0x06) {
					len1 -= 1;
					// With no STX to discount, only the LRC is removed from the length.
					len[0] = len1;
					Arrays.fill(pch, 0, len[0] + 1, (byte) 0x00);
					System.arraycopy(failData, 0, pch, 0, len[0]);
					return 0;// recv success
				}
				Arrays.fill(pch, 0, pch.length, (byte) 0x00);
				len1 = 0;
				serial_record = 0;
				lrc_received = 0;
				wait_ack = 0;
			}
		}
	}
	

}

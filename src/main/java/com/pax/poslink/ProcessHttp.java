/*
 * Sends each queued request to the terminal as a Base64-encoded query string on a fresh TCP
 * socket, then reads back an HTTP reply and keeps its checked body in response. process drives the
 * loop, and SocketSend and SocketRecv share the socket, the two streams and the inherited
 * cancelFlag, response and transResult fields. Any failure returns at once with transResult.Msg
 * holding the reason. Msg becomes "SUCC" only after every request has passed, and response then
 * holds the last request's body.
 */
package com.pax.poslink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connection state is replaced for every request in process, so it is only meaningful during one
 * loop pass.
 */
class ProcessHttp extends ProcessBase {
	protected String ip = "";
	protected int port = 0;
	protected Socket m_Socket = null;

	protected PrintWriter wStream = null;
	protected BufferedReader rStream = null;

	/**
	 * Leaves ip as "" and port 0, so a subclass must set both before process is called.
	 */
	protected ProcessHttp() {
		super();
	}

	public ProcessHttp(String ip, int port) {
		super();
		this.ip = ip;
		this.port = port;
	}

	@Override
	public ProcessTransResult process() throws Exception {
		initTran();

			// Resetting cancelFlag, reportedStatus, response and the tick count per request keeps
			// a cancel or reply from the previous request from carrying over.
			for (int i = 0; i < requestsList.size(); ++i) {
				cancelFlag = 0;
				reportedStatus = -1;
				response = "";
				setTimerTick(0);

				if (m_Socket != null) {
					m_Socket.close();
				}
				try {
					m_Socket = new Socket();
					// 1.创建SocketAddress,包含远程RemoteAddr和port
					InetSocketAddress remoteAddr = new InetSocketAddress(ip, port);
					// 2.设置timeout连接
					m_Socket.connect(remoteAddr, timeOut);
					// 3.设置读超时
					m_Socket.setSoTimeout(timeOut);
				} catch (IOException e) {
					transResult.Msg = "CONNECT ERROR";
					m_Socket.close();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				} catch (IllegalArgumentException e) {
					transResult.Msg = "IP FORMAT ERROR";
					m_Socket.close();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				} catch (Exception e) {
					transResult.Msg = "CONNECT ERROR";
					m_Socket.close();
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				}
				try {
					wStream = new PrintWriter(m_Socket.getOutputStream(), true);
					rStream = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
				} catch (IOException e) {
                    Log.exceptionLog(e);
				}

				// On timeout, Msg stays as isTimeout left it; the streams are dropped and the
				// socket closed before returning.
				if (isTimeout()) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					rStream = null;
					wStream = null;
					m_Socket.close();
					return transResult;
				}

				int ret = SocketSend(requestsList.get(i), timeOut);
				if (ret < 0) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + ret);
					rStream = null;
					wStream = null;
					m_Socket.close();
					return transResult;
				}

				if (isTimeout()) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					rStream = null;
					wStream = null;
					m_Socket.close();
					return transResult;
				}

				ret = SocketRecv("", timeOut);
				// A failed receive ends the transaction with Msg set to its reason.
				if (ret < 0) {
					// -2 means the LRC check failed. -1 comes from a timeout, so Msg is kept. Any
					// other code, such as -3 for a bad HTTP reply, has its "BAD REQEUST" text
					// replaced with "RECV DATA ERROR".
					if (ret == -2) {
						transResult.Msg = "LRC VERIFY ERROR";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					} else if (ret != -1) {
						transResult.Msg = "RECV DATA ERROR";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + ret);
					}
					rStream = null;
					wStream = null;
					m_Socket.close();
					return transResult;
				}

				// A body shorter than 15 characters counts as a failed receive even though the
				// HTTP and LRC checks passed.
				if (response.length() < 15) {
					transResult.Msg = "RECV DATA ERROR";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					rStream = null;
					wStream = null;
					m_Socket.close();
					return transResult;
				}
			}

			rStream = null;
			wStream = null;
			transResult.Msg = "SUCC";
			m_Socket.close();
		

		return transResult;
	}

	/**
	 * Returns -1 on timeout, otherwise 0. The request is Base64-encoded from its platform-default
	 * bytes and appended to the URL. The sleep is one millisecond per ten URL characters, so a
	 * 200-character URL waits 20 ms.
	 */
	private int SocketSend(String requestStr, int timeOut) throws IOException {
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(requestStr, 0));
		String base = "";
		base = BASE64Encoder.encode(requestStr.getBytes());
		String url = "http://" + ip + ":" + port + "?" + base;
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "URL= " + url);

		if (true == isTimeout()) {
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -1;
		}

		wStream.write(url);
		wStream.flush();
		try {
			Thread.sleep(url.length() / 10);
		} catch (InterruptedException e) {
            Log.exceptionLog(e);
        }

		return 0;
	}

	/**
	 * First waits until the reader has data or timeOut/100 ticks pass, sending the cancel command
	 * at most once. It then drains the stream, checks for status 200 and a valid LRC, and stores
	 * the trimmed body.
	 */
	private int SocketRecv(String requestStr, int timeOut) {
		char[] buf = new char[1024];
		int len = 0;

		int cnt = 200;
		int second = 0;
		int recv_tick = getTimerTick();
		while (true) {
			second = getTimerTick() - recv_tick;
			if (second >= timeOut / 100) {
				break;
			}

			if (true == isTimeout()) {
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -1;
			}

			// Setting cancelFlag to 2 stops the cancel command from being resent on later polls.
			if (1 == cancelFlag) {
				StringBuffer sb = new StringBuffer();
				packCancelCommand(sb);
				String base = "";
				base = BASE64Encoder.encode(sb.toString().getBytes());
				String url = "http://" + ip + ":" + port + "?" + base;
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
						"Cancelling... " + Log.Convert2Hex(sb.toString(), 0));
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "URL= " + url);
				wStream.write(url);
				wStream.flush();
				cancelFlag = 2;

			}

			try {
				if (rStream.ready()) {
					break;
				} else {
					Thread.sleep(cnt);
					continue;
				}

			} catch (Exception e) {
                Log.exceptionLog(e);
            }
		}

		String mes = "";

		try {
			// Reads up to 1024 characters per pass and pauses 100 ms so trailing data can arrive;
			// it stops once the stream has nothing ready.
			do {
				try {
					len = rStream.read(buf, 0, buf.length);
				} catch (IOException e) {
					Log.exceptionLog(e);
				}
				if (len > 0) {
					mes = mes + new String(buf, 0, len);
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "mes =" + mes.length());
				}
				Thread.sleep(100);
			} while (rStream.ready());
		} catch (Exception e) {
            Log.exceptionLog(e);
        }

		if (mes.length() <= 0) {
			transResult.Msg = "BAD REQEUST";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		}

		// The status code is the three characters after the first space, so "HTTP/1.1 200 OK"
		// gives index 8 and retCode "200".
		int index = mes.indexOf(" ");
		if (index <= 0 || mes.length() < index + 4) {
			transResult.Msg = "BAD REQEUST";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		}

		String retCode = mes.substring(index + 1, index + 4);
		if (!retCode.equals("200")) {
			transResult.Msg = "BAD REQEUST";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		}

		index = mes.indexOf("\r\n\r\n");
		mes = mes.substring(index + 4);
		if (common.checkLrc(mes) == false) {
			return -2;
		}

		// Drops the body's first three and last two characters, so a 20-character body yields a
		// 15-character response.
		this.response = mes.substring(3, mes.length() - 2);
		return 0;
	}

}

package com.pax.poslink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Uses ProcessTcp's no-argument constructor and sets the inherited ip and port fields itself.
 */
class ProcessHttps extends ProcessTcp {
	private SSLSocketChannel m_sslSocketChannel = null;
	private byte[] nak = new byte[2];
	private byte[] ack = new byte[2];

	/**
	 * A new thread is created for every request, each running the current SSLSocketChannel.
	 */
	private Thread readThread = null;


	public ProcessHttps(String ip, int port) {
		super();
		this.ip = ip;
		this.port = port;
		nak[0] = 21;
		ack[0] = 6;
	}

	@Override
	public ProcessTransResult process() throws Exception {
		initTran();
			// Per-request state is reset here so cancel flags, replies and tick counts from the
			// previous request do not leak into this one.
			for (int i = 0; i < requestsList.size(); ++i) {
				cancelFlag = 0;
				reportedStatus = -1;
				response = "";
				setTimerTick(0);
				try {
					// Up to three attempts; only a failed handshake counts as a retry
					int connectRetryCounter = 0;
					while (connectRetryCounter < 3) {
						SocketChannel channel = SocketChannel.open();
						channel.configureBlocking(false);
						InetSocketAddress address = new InetSocketAddress(ip, port);
						channel.connect(address);
						// Spins on finishConnect without sleeping. Apart from success, the loop
						// exits only on isTimeout or on an exception handled by the catch blocks
						// below.
						while (!channel.finishConnect()) {
							if (isTimeout()) {
								m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
										transResult.Msg);
								channel.close();
								return transResult;
							}
						}

						m_sslSocketChannel = new SSLSocketChannel(channel, ip, port, 5600);
						// A negative handshake result closes the wrapper, and the next attempt
						// opens a brand-new channel.
						if (m_sslSocketChannel.doHandShake() < 0) {
							connectRetryCounter++;
							m_sslSocketChannel.close();
							continue;
						} else {
							break;
						}
					}

					// The counter reaches 3 only when all three handshakes failed; a successful
					// attempt breaks out with the counter at 0, 1 or 2.
					if (connectRetryCounter >= 3) {
						transResult.Msg = "CONNECT ERROR";
						m_sslSocketChannel.close();
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return transResult;
					}

				} catch (IOException e) {
					transResult.Msg = "CONNECT ERROR";
					if (m_sslSocketChannel != null) {
						m_sslSocketChannel.close();
					}
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				} catch (IllegalArgumentException e) {
					transResult.Msg = "IP FORMAT ERROR";
					if (m_sslSocketChannel != null) {
						m_sslSocketChannel.close();
					}
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				} catch (Exception e) {
					transResult.Msg = "CONNECT ERROR";
					if (m_sslSocketChannel != null) {
						m_sslSocketChannel.close();
					}
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    Log.exceptionLog(e);
					return transResult;
				}
				// The thread is started after the handshake and before the request is written.
				readThread = new Thread(this.m_sslSocketChannel);
				readThread.start();
			
				int ret = SocketSend(requestsList.get(i), timeOut);
				if (ret < 0) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + ret);
					m_sslSocketChannel.close();
					return transResult;
				}

				if (isTimeout()) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					m_sslSocketChannel.close();
					return transResult;
				}

				ret = SocketRecv("", timeOut);
				// A failed receive ends the transaction with Msg set to its reason.
				if (ret < 0) {
					// Same result codes as in the HTTP sender: -2 is an LRC failure, -1 a timeout
					// whose Msg is kept, and anything else becomes "RECV DATA ERROR".
					if (ret == -2) {
						transResult.Msg = "LRC VERIFY ERROR";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					} else if (ret != -1) {
						transResult.Msg = "RECV DATA ERROR";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + ret);
					}
					m_sslSocketChannel.close();
					return transResult;
				}

				// A body shorter than 15 characters is rejected even if it passed the LRC check.
				if (this.response.length() < 15) {
					transResult.Msg = "RECV DATA ERROR";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					m_sslSocketChannel.close();
					return transResult;
				}
				m_sslSocketChannel.close();
			}
			transResult.Msg = "SUCC";
			m_sslSocketChannel.close();
		
		return transResult;
	}

	/**
	 * Returns -1 on timeout or on a failed write, which also sets "SEND DATA ERROR", and 0
	 * otherwise. Unlike the HTTP sender, it does not pause after writing.
	 */
	private int SocketSend(String requestStr, int timeOut) throws IOException {
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(requestStr, 0));
		String base = "";
		base = BASE64Encoder.encode(requestStr.getBytes());
		String url = "https://" + ip + ":" + port + "?" + base;
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "URL= " + url);

		if (true == isTimeout()) {
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -1;
		}

		try {
			m_sslSocketChannel.write(ByteBuffer.wrap(url.getBytes()));
		} catch (Exception e) {
			transResult.Msg = "SEND DATA ERROR";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
            Log.exceptionLog(e);
			return -1;
		}

		return 0;
	}

	/**
	 * Polls available() every 100 ms until data appears or timeOut/100 ticks pass. A pending
	 * cancel is written once, after which cancelFlag becomes 2 so it is not resent.
	 */
	private int SocketRecv(String requestStr, int timeOut) throws IOException {
		byte[] buf;
		int len = 0;

		int cnt = 100;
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
			
			if (1 == cancelFlag) {
				StringBuffer sb = new StringBuffer();
				packCancelCommand(sb);
				String base = "";
				base = BASE64Encoder.encode(sb.toString().getBytes());
				String url = "https://" + ip + ":" + port + "?" + base;
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
						"Cancelling... " + Log.Convert2Hex(sb.toString(), 0));
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "URL= " + url);
				m_sslSocketChannel.write(ByteBuffer.wrap(url.getBytes()));
				cancelFlag = 2;

			}

			try {
				if (m_sslSocketChannel.available() <= 0) {
					Thread.sleep(cnt);
					continue;
				} else {
					break;
				}

			} catch (Exception e) {

                Log.exceptionLog(e);
            }
		}

		String mes = "";

		try {
			// Reads exactly the byte count reported by available(), pausing 50 ms between reads.
			// It stops the first time nothing is available, after a final 200 ms sleep.
			while (true) {
				len = m_sslSocketChannel.available();
				if (len <= 0) {
					Thread.sleep(200);
					break;
				} else {
					buf = new byte[len];
					buf = m_sslSocketChannel.read(len);
					mes = mes + new String(buf);
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "mes =" + mes.length());
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
            Log.exceptionLog(e);
        }

		if (mes.length() == 0) {
			transResult.Msg = "BAD REQEUST";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		}

		// Reads the status as the three characters after the first space, so "HTTP/1.1 200 OK"
		// yields "200".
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

		// The body begins after the first blank line. After the LRC check, its first three and
		// last two characters are stripped.
		index = mes.indexOf("\r\n\r\n");
		mes = mes.substring(index + 4);
		if (common.checkLrc(mes) == false) {
			return -2;
		}

		this.response = mes.substring(3, mes.length() - 2);
		return 0;
	}

}

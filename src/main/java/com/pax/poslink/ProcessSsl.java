/*
 * Runs each queued request over a TLS connection to the terminal at ip:port, opening a fresh
 * connection for every request. process() connects a non-blocking SocketChannel, wraps it in
 * SSLSocketChannel and tries the handshake up to three times. It then starts the channel on its
 * own thread and calls SocketSend and SocketRecv. SocketSend writes the framed request and waits
 * for a one-byte ACK. SocketRecv polls available(), gathers reply frames, answers each with ACK or
 * NAK and stops on EOT. Results go into the shared transResult and response fields inherited from
 * the base classes.
 */
package com.pax.poslink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

class ProcessSsl extends ProcessTcp {

    /**
     * Set once per request by the connect loop; every send, poll and read in this class goes
     * through it.
     */
    private SSLSocketChannel m_sslSocketChannel = null;
    /**
     * Only index 0 is set in the constructor (NAK 0x15, ACK 0x06), and the full two-byte array,
     * with a zero second byte, is what gets written.
     */
    private byte[] nak = new byte[2];
    private byte[] ack = new byte[2];
    /**
     * A new thread is created and started for each request after the handshake succeeds.
     */
    private Thread readThread = null;


    public ProcessSsl(String ip, int port) {
        this.ip = ip;
        this.port = port;
        nak[0] = 0x15;
        ack[0] = 0x06;
    }

    /**
     * Msg becomes "SUCC" once the loop has finished all requests; a return from inside the loop
     * keeps whatever error text was set along the way.
     */
    public ProcessTransResult process() throws Exception {
        initTran();

        for (int i = 0; i < requestsList.size(); i++) {
            // Resets per-request state so a cancel, a reported status or the last response from
            // the previous request does not carry over, and restarts the timer tick at zero.
            cancelFlag = 0;
            reportedStatus = -1;
            response = "";

            setTimerTick(0);
            try {
                // up to 3 attempts to connect and complete the TLS handshake
                int k;
                // k outlives the loop: a break after a good handshake leaves it at 0 to 2, and
                // three failed handshakes leave it at 3, which the check below turns into CONNECT
                // ERROR.
                for (k = 0; k < 3; k++) {
                    SocketChannel channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    channel.connect(new InetSocketAddress(ip,port));

                    // Busy-polls the non-blocking connect; the only exit other than success is
                    // isTimeout(), which returns with whatever Msg transResult already holds.
                    while (!channel.finishConnect()) {
                        if (isTimeout()) {
                            channel.close();
                            m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                            return transResult;
                        }
                    }
                    m_sslSocketChannel = new SSLSocketChannel(channel, ip, port, 5600);

                    // A handshake result below zero closes this attempt, and the loop opens a new
                    // socket.
                    if (m_sslSocketChannel.doHandShake() < 0) {
                        m_sslSocketChannel.close();
                    } else {
                        break;
                    }
                }

                if (k >= 3) {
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

            // The channel runs as a Runnable on its own thread before sending; SocketSend and
            // SocketRecv then only poll available() and read() on it.
            readThread = new Thread(m_sslSocketChannel);
            readThread.start();


            int result;
            // A negative result means a timeout or no ACK after three sends; transResult.Msg
            // already holds the reason.
            result = SocketSend(requestsList.get(i), timeOut);
            if (result < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + result);
                m_sslSocketChannel.close();
                return transResult;
            }
            if (isTimeout()) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                m_sslSocketChannel.close();
                return transResult;
            }
            result = SocketRecv("", timeOut);

            // Only -3 and -4 return at once; -2 and other negatives set Msg and fall through to
            // the length check, so the loop can still continue when a long enough response was
            // stored.
            if (result < 0) {
                if (result == -2) {
                    transResult.Msg = "SESSION END";
                } else if (result == -3) {
                    transResult.Msg = "SOCKET RECV MSG TIMEOUT";
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "socket recv error over 6 times");
                    m_sslSocketChannel.close();
                    rStream = null;
                    wStream = null;
                    return transResult;
                } else if (result == -4) {
                    transResult.Msg = "SOCKET RECV EOT ERROR";
                    m_sslSocketChannel.close();
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    rStream = null;
                    wStream = null;
                    return transResult;
                } else {
                    transResult.Msg = "RECV DATA ERROR";
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + result);
                }
            }
            // response excludes the 3 leading and 2 trailing frame characters, so a 20-character
            // frame yields a 15-character response, the shortest accepted.
            if (response.length() < 15) {
                transResult.Msg = "RECV DATA ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                m_sslSocketChannel.close();
                return transResult;
            }
            // Each request uses its own connection, closed here before the next iteration opens a
            // new one.
            m_sslSocketChannel.close();
        }

        transResult.Msg = "SUCC";
        m_sslSocketChannel.close();
        return transResult;
    }

    /**
     * Sends msg up to three times and returns 0 as soon as the reply byte is ACK. It returns -1 on
     * timeout, or after three non-ACK tries with Msg set to RECV ACK ERROR. A failed write skips
     * the wait and still uses up an attempt.
     */
    private int SocketSend(String msg, int timeout) throws IOException {
        byte[] buf = new byte[2];
        buf[0] = 0;
        for (int i = 0; i < 3; i++) {
            if (isTimeout()) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                return -1;
            }
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(msg, 0));
            try {
                m_sslSocketChannel.write(ByteBuffer.wrap(msg.getBytes()));
                // The pause grows with message size: a 200-character request sleeps 20 ms, and one
                // under 10 characters does not sleep.
                Thread.sleep(msg.length() / 10);
            } catch (Exception e) {
                Log.exceptionLog(e);
                continue;
            }
            int delay = getTimerTick();
            while ((getTimerTick() - delay) < 30) {
                if (isTimeout()) {
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    return -1;
                }
                // Sleeps 200 ms while nothing is buffered; once data is available, one byte is
                // read and the 30-tick wait ends.
                if(m_sslSocketChannel.available() <= 0){
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        Log.exceptionLog(e);
                    }
                }else {
                    buf = m_sslSocketChannel.read(1);
                    break;
                }
            }//while
            // buf keeps its earlier value when nothing arrived, starting at 0, so silence counts
            // as a non-ACK and leads to a resend.
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(new String(buf), 1));
            if (buf[0] == ack[0]) {
                return 0;
            }
        }
        transResult.Msg = "RECV ACK ERROR";
        return -1;
    }


    /**
     * Collects reply frames for up to six rounds. It returns 0 when EOT follows an ACKed frame and
     * -2 when EOT comes before any ACK. A sixth non-EOT frame gives -1. A round with no data gives
     * -3, or -4 if a frame was already ACKed. The last ACKed frame, stripped of framing, is left
     * in response, and the no-data exits clear it.
     */
    private int SocketRecv(String msg, int timeout) throws IOException {
        String mes = "";
        String seperator = "";
        seperator += (char) 0x1c;
        boolean isACKSent=false;
        for (int k = 0; k < 6; k++) {
            int len = 0;
            int delay = getTimerTick();
            // Waits up to timeout/100 ticks, so a timeout of 60000 gives 600 ticks. A pending
            // cancel is sent once, since cancelFlag then moves to 2. When data shows up, the loop
            // pauses 500 ms and then moves on to reading.
            while ((getTimerTick() - delay) < timeout / 100) {
                if (1 == cancelFlag) {
                    StringBuffer sbCancelCmd = new StringBuffer();
                    packCancelCommand(sbCancelCmd);
                    m_sslSocketChannel.write(ByteBuffer.wrap(sbCancelCmd.toString().getBytes()));
                    cancelFlag = 2;
                    m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Cancelling... " + Log.Convert2Hex(sbCancelCmd.toString(), 0));
                }
                try {
                    if (m_sslSocketChannel.available() <= 0) {
                        Thread.sleep(200);
                    }else{
                        Thread.sleep(500);
                        break;
                    }
                } catch (InterruptedException e) {
                    Log.exceptionLog(e);
                }
            }
            mes = "";
            try {
                // Drains everything buffered with a 50 ms pause between chunks; chunks that arrive
                // during a pause are appended to the same mes, and the first empty poll ends the
                // frame.
                while (true) {
                    len = m_sslSocketChannel.available();
                    if (len <= 0) {
                        Thread.sleep(200);
                        break;
                    }
                    byte[] result = new byte[len];
                    result = m_sslSocketChannel.read(len);

                    mes += new String(result);
                    m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "mes =" + mes.length());
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                Log.exceptionLog(e);
            }

            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(mes, 1));
            // A whole wait window passed with no data, so a NAK is sent and the loop ends, giving
            // -3 or -4 below.
            if (mes.length() == 0) {
                m_sslSocketChannel.write(ByteBuffer.wrap(nak));
                break;
            }
            // Character 4 (EOT) ends the session; it counts as success only if the frame before it
            // was ACKed.
            if (mes.charAt(0) == 4) {
                if (isACKSent) {
                    return 0;
                } else {
                    return -2;
                }
            }
            // Frames at k 0 to 4 are checked and answered; a sixth frame that is not EOT ends the
            // exchange with -1, without being checked or ACKed.
            if (k == 5) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "TIME OUT");
                return -1;
            }
            // A frame with a bad LRC gets a NAK and uses up one of the six rounds.
            if (!common.checkLrc(mes)) {
                m_sslSocketChannel.write(ByteBuffer.wrap(nak));
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(String.valueOf((char) 0x15), 1));
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "check lrc error,socket send NAK");
            } else {
                // A status report frame (A35 after the 3-character header) whose fifth
                // 0x1c-separated field is non-empty sets reportedStatusFlag and gets no ACK. k--
                // keeps it from using a round. isACKSent is cleared, so a following EOT yields -2
                // unless a later frame is ACKed.
                if(mes.substring(3, 6).contentEquals("A35")) {//for report status message
                    String[] detailTagsValues = mes.substring(3, mes.length() - 2).split(seperator);//dont include lrc in last bytes
                    if(!detailTagsValues[4].isEmpty()) {
                        reportedStatusFlag = Integer.parseInt(detailTagsValues[4]);
                        reportedStatus = 1;
                        delay = getTimerTick();
                        isACKSent = false;
                        k--;
                        continue;
                    }
                }
                // Any other valid frame is stored without its 3 leading and 2 trailing characters
                // and then ACKed; a later frame in the same call overwrites response.
                response = mes.substring(3, mes.length() - 2);
                m_sslSocketChannel.write(ByteBuffer.wrap(ack));
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(String.valueOf((char) 0x06), 0));
                isACKSent = true;
            }
        }
        // Reached only through the no-data break, and response is cleared in both cases.
        response = "";
        if (isACKSent) {
            return -4;
        } else {
            return -3;
        }
    }

}

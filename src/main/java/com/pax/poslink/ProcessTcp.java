/*
 * Runs each queued request over a plain TCP socket, opening a new connection per request and using
 * timeOut as both the connect timeout and the read timeout. process() connects and wraps the
 * socket in a PrintWriter and a BufferedReader. It then calls SocketSend, which writes the request
 * and waits for an ACK character. Next it calls SocketRecv, which collects reply frames, checks
 * their LRC and answers ACK or NAK until EOT. Outcomes go to the shared transResult and response
 * fields. The ip, port and stream fields are protected so the SSL subclass can reuse them.
 */
package com.pax.poslink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

class ProcessTcp extends ProcessBase {

    protected String ip = "";
    protected int port = 0;
    protected Socket m_Socket = null;
    protected PrintWriter wStream = null;
    protected BufferedReader rStream = null;

    /**
     * ProcessSsl's constructor calls this one implicitly and fills in ip and port itself.
     */
    protected ProcessTcp() {
    }

    public ProcessTcp(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Msg becomes "SUCC" once all requests are done; a return from inside the loop keeps the error
     * text set so far, with both streams dropped and the socket closed after a connection exists.
     */
    public ProcessTransResult process() throws Exception {
        initTran();

        for (int i = 0; i < requestsList.size(); i++) {
            cancelFlag = 0;
            reportedStatus = -1;
            response = "";
            setTimerTick(0);
            // Every request after the first waits 500 ms before connecting again.
            if (i > 0) {
                Thread.sleep(500);
            }
            try {
                m_Socket = new Socket();
                InetSocketAddress s_addr = new InetSocketAddress(ip, port);
                // Socket.connect and setSoTimeout both take milliseconds, so connecting and each
                // blocking read wait at most timeOut.
                m_Socket.connect(s_addr, timeOut);
                m_Socket.setSoTimeout(timeOut);
            } catch (IOException e) {
                transResult.Msg = "CONNECT ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                Log.exceptionLog(e);
                return transResult;
            } catch (IllegalArgumentException e) {
                transResult.Msg = "IP FORMAT ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                Log.exceptionLog(e);
                return transResult;
            } catch (Exception e) {
                transResult.Msg = "CONNECT ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                Log.exceptionLog(e);
                return transResult;
            }
            try {
                // If getting the streams fails, the exception is only logged and the request goes
                // on with the stream fields as they were.
                wStream = new PrintWriter(m_Socket.getOutputStream(), true);
                rStream = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
            } catch (IOException e) {
                Log.exceptionLog(e);
            }

            if (isTimeout()) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                rStream = null;
                wStream = null;
                m_Socket.close();
                return transResult;
            }

            int result;

            // A negative result means a timeout or no ACK after three sends; Msg already holds the
            // reason.
            result = SocketSend(requestsList.get(i), timeOut);
            if (result < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + result);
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
            result = SocketRecv("", timeOut);

            // Only -3 and -4 return at once; -2, -1 and other negatives set Msg and fall through
            // to the length check.
            if (result < 0) {
                if (result == -2) {
                    transResult.Msg = "SESSION END";
                } else if (result == -3) {
                    transResult.Msg = "SOCKET RECV MSG TIMEOUT";
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "socket recv error over 6 times");
                    rStream = null;
                    wStream = null;
                    m_Socket.close();
                    return transResult;
                } else if (result == -4) {
                    transResult.Msg = "SOCKET RECV EOT ERROR";
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                    rStream = null;
                    wStream = null;
                    m_Socket.close();
                    return transResult;
                } else {
                    transResult.Msg = "RECV DATA ERROR";
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg + result);
                }
            }
            // The shortest accepted response is 15 characters, which is a frame of at least 20
            // before the 3 leading and 2 trailing characters are removed.
            if (response.length() < 15) {
                transResult.Msg = "RECV DATA ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                rStream = null;
                wStream = null;
                m_Socket.close();
                return transResult;
            }
            m_Socket.close();
        }
        rStream = null;
        wStream = null;
        transResult.Msg = "SUCC";
        m_Socket.close();
        return transResult;
    }

    /**
     * Writes msg up to three times and reads one character after each write. It returns 0 when
     * that character is ACK (0x06) and -1 on timeout. After the third non-ACK reply it also
     * returns -1, with Msg set to RECV ACK ERROR.
     */
    private int SocketSend(String msg, int timeout) throws IOException {
        char[] buf = new char[2];
        buf[0] = 0;
        for (int i = 0; i < 3; i++) {
            if (isTimeout()) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                return -1;
            }
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(msg, 0));
            wStream.write(msg);
            wStream.flush();
            int delay = getTimerTick();
            // This poll has no sleep, so it spins until a character is ready, 30 ticks pass or
            // isTimeout() fires; an IOException from ready() or read() is logged and the wait goes
            // on.
            while ((getTimerTick() - delay) < 30) {
                try {
                    if (isTimeout()) {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                        return -1;
                    }
                    if (rStream.ready()) {
                        rStream.read(buf, 0, 1);
                        break;
                    }
                } catch (IOException e) {
                    m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), e.getMessage());
                    Log.exceptionLog(e);
                    continue;
                }
            }//while
            // buf[0] starts at 0 and changes only on a successful read, so silence counts as a
            // non-ACK and leads to a resend.
            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(String.valueOf(buf[0]), 1));
            if (buf[0] == 0x06) {
                return 0;
            }
        }
        transResult.Msg = "RECV ACK ERROR";
        return -1;
    }


    /**
     * Collects reply frames for up to six rounds. It returns 0 on EOT after an ACKed frame and -2
     * on EOT before any ACK. It returns -1 on a sixth non-EOT frame or on an overall timeout
     * before any ACK. An overall timeout after an ACK gives -4, and a round with no data gives -3.
     * The last ACKed frame, without its framing characters, is left in response.
     */
    private int SocketRecv(String msg, int timeout) {
        char[] buf = new char[1024];
        int len = 0;
        String mes = "";
        String seperator = "";
        seperator += (char) 0x1c;
        boolean isACKSent = false;
        for (int k = 0; k < 6; k++) {
            int delay = getTimerTick();
            // Waits up to timeout/100 ticks for ready(), checking isTimeout() and a pending cancel
            // on each pass; an exception from ready() just continues the wait.
            while ((getTimerTick() - delay) < timeout / 100) {
                if (isTimeout()) {
                    if (isACKSent) {
                        response = "";
                        return -4;
                    } else {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
                        return -1;
                    }
                }
                // The cancel command is sent once, since cancelFlag moves from 1 to 2.
                if (1 == cancelFlag) {
                    StringBuffer sbCancelCmd = new StringBuffer();
                    packCancelCommand(sbCancelCmd);
                    wStream.print(sbCancelCmd.toString());
                    wStream.flush();
                    cancelFlag = 2;
                    m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Cancelling... " + Log.Convert2Hex(sbCancelCmd.toString(), 0));
                }
                try {
                    if (rStream.ready()) {
                    }else{
                        Thread.sleep(200);
                        continue;
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                    continue;
                }
                break;
            }
            mes = "";
            try {
                // Reads up to 1024 characters per pass with a 100 ms sleep between passes, and
                // stops when ready() is false after the sleep; a failed read leaves len at 0 and
                // adds nothing.
                while (true) {
                    len = 0;
                    try {
                        len = rStream.read(buf, 0, buf.length);
                    } catch (IOException e) {
                        Log.exceptionLog(e);
                    }
                    if (len > 0) {
                        mes += new String(buf, 0, len);
                        m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "mes =" + mes.length());
                    }
                    Thread.sleep(100);
                    if (rStream.ready())
                        continue;
                    else
                        break;
                }
            } catch (Exception e) {
                Log.exceptionLog(e);
            }

            m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(mes, 1));
            // An empty round sends NAK and ends the loop with -3, even if a frame was ACKed
            // earlier.
            if (mes.length() == 0) {
                try {
                    rStream.reset();
                } catch (IOException e) {
                    Log.exceptionLog(e);
                }
                wStream.print((char) 0x15);
                wStream.flush();
                break;
            }
            // Character 4 (EOT) ends the session, and it is success only if the frame before it
            // was ACKed.
            if (mes.charAt(0) == 4) {
                if (isACKSent) {
                    return 0;
                } else {
                    return -2;
                }
            }
            // Only frames at k 0 to 4 are checked and answered; a sixth frame that is not EOT
            // returns -1.
            if (k == 5) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "TIME OUT");
                return -1;
            }
            // A frame with a bad LRC gets a NAK and uses up a round.
            if (!common.checkLrc(mes)) {
                try {
                    rStream.reset();
                } catch (IOException e) {
                    Log.exceptionLog(e);
                }
                wStream.print((char) 0x15);
                wStream.flush();
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(String.valueOf((char) 0x15), 1));
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "check lrc error,socket send NAK");
            } else {
                // A status report with a non-empty fifth 0x1c-separated field updates
                // reportedStatusFlag without an ACK, and k-- gives back its round.
                if(mes.substring(3, 6).contentEquals("A35")){//for report status message
                    String[] detailTagsValues = mes.substring(3, mes.length()-2).split(seperator);//dont include lrc in last bytes
                    if(!detailTagsValues[4].isEmpty()) {
                        reportedStatusFlag = Integer.parseInt(detailTagsValues[4]);
                        reportedStatus = 1;
                        delay = getTimerTick();
                        isACKSent = false;
                        k--;
                        continue;
                    }
                }
                // The stored response drops 3 leading and 2 trailing characters; each later valid
                // frame overwrites it.
                response = mes.substring(3, mes.length() - 2);
                wStream.print((char) 0x06);
                wStream.flush();
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(String.valueOf((char) 0x06), 0));
                isACKSent = true;
            }
        }
        response = "";
        return -3;
    }

}

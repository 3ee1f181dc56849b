/*
 * Runs a TLS 1.2 client over an existing SocketChannel by feeding the socket through an SSLEngine.
 * The constructor builds the engine and buffers. doHandShake must succeed before write or run. run
 * is meant for its own thread: it keeps decrypting incoming data into the shared buffer total
 * while holding lock4read. available and read(int) take the same lock to drain that buffer. close
 * sets isDone under the lock to end the loop, sends the engine's closing message, waits 200 ms and
 * closes the socket. wrap and unwrap both store into result, which later status checks read.
 */
package com.pax.poslink;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * @description SSL Socket Channel Class For SSL Trans 
 */
class SSLSocketChannel implements Runnable 
{
	private SSLEngine sslEngine;
	/**
	 * Outcome of the latest wrap or unwrap; doHandShake and read(ByteBuffer) branch on its
	 * handshake status and status right after each call.
	 */
	private SSLEngineResult result;
	/**
	 * After each unwrap the callers flip it, so position to limit is decrypted data not yet handed
	 * out.
	 */
	private ByteBuffer appInBuffer; // clear text
	/**
	 * Kept in read mode between calls: position to limit holds received bytes not yet decrypted,
	 * including a partial record left by BUFFER_UNDERFLOW.
	 */
	private ByteBuffer netInBuffer; // encrypted
	private ByteBuffer netOutBuffer; // encrypted

	private ByteBuffer dummy = ByteBuffer.allocate(0); // empty source for handshake and close messages

	private SocketChannel sc = null;

	private String host;
	
	/**
	 * Set by close under lock4read and checked by run at the start of each loop pass.
	 */
	private boolean isDone = false;
	
    /**
     * Shared by run, available, read(int) and close, so total and isDone are never touched by two
     * threads at once.
     */
    private Lock lock4read = new ReentrantLock();
	/**
	 * Kept in write mode, so its position is the count of decrypted bytes waiting for read(int).
	 */
	private ByteBuffer total = null;
	
	
	public SSLSocketChannel(SocketChannel sc,String host,int port,int m_totalbuf_capacity)
	{
		// Fixed capacity: each pass of run can add at most total.remaining() bytes.
		this.total = ByteBuffer.allocate(m_totalbuf_capacity);
		
		this.sc = sc;
		this.host = host;
		
		try 
		{
			SSLContext ctx = SSLContext.getInstance("TLSv1.2"); 

			// server certificate is verified by the platform's default trust managers, and its
			// host name by doHandShake
			ctx.init(null, null, new SecureRandom());
			
			// Host and port are given to the engine as the peer's identity, and doHandShake later
			// checks the certificate against that host.
			sslEngine = ctx.createSSLEngine(host, port);
			sslEngine.setUseClientMode(true);
			sslEngine.setEnableSessionCreation(true);

			// create working buffers
			SSLSession session = sslEngine.getSession();
			// Session sizes are available before any handshake, so the buffers fit the largest
			// record and plaintext.
			createBuffers(session);		
		} 
		catch (Exception e) 
		{
			// Failure is only logged; the object is still returned without an engine or buffers.
			Log.exceptionLog(e);
		}

	}
	
	/**
	 * Wrapping the empty buffer produces the first handshake message. The loop then follows the
	 * engine status until FINISHED or NOT_HANDSHAKING. Returns -1 when the peer stays silent, the
	 * handshake fails or the certificate is not for the host; an exception is logged.
	 */
	public int doHandShake() throws IOException
	{
		try
		{
			// This first wrap also sets result, which the loop condition reads before any unwrap
			// has run.
			sc.write(wrap(dummy));
			while(result.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED) 
			{
				if(result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) 
				{
					// compact switches netInBuffer to write mode while keeping any bytes not yet
					// consumed at the front.
					netInBuffer.compact();
					int i = 0;
					// Polls the socket: up to 200 tries 20 ms apart (about 4 s), then one 1000 ms
					// sleep and -1 with no data read.
					while(sc.read(netInBuffer) < 1) 
					{
						if(i < 200) 
						{
							Thread.sleep(20);
						}
						else
						{
							Thread.sleep(1000);
							return -1;
						}
						i++;
					}

					netInBuffer.flip();
					unwrap(netInBuffer);
					// The flip leaves any application data from the handshake readable; it is
					// discarded by the clear near the end.
					appInBuffer.flip();
					
					if(result.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED)
					{
						sc.write(wrap(dummy));
					}
					// The engine can report NOT_HANDSHAKING rather than FINISHED once the
					// handshake ends, and the while condition would not catch that.
					if(result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING )
					{
						break;
					}
				} 
				else if(result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) 
				{
					sc.write(wrap(dummy));
				} 
				else
				{
					// Any other status sleeps 500 ms and re-examines the same result.
					Thread.sleep(500);
				}
			}
			// Checks the server certificate against host with the default HTTPS host name
			// verifier.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslEngine.getSession()))
			{
				return -1;
			}
			// clear then flip leaves position and limit at 0, so read(ByteBuffer) sees no pending
			// plaintext.
			appInBuffer.clear();
			appInBuffer.flip();
		}
		catch (Exception e) 
		{
			Log.exceptionLog(e);
			return -1;
		}
		
		return 0;
	}
	
    /**
     * Wraps application data into the outgoing network buffer.
     */
	private synchronized ByteBuffer wrap(ByteBuffer buffer) throws SSLException
	{
		// Each call reuses the one output buffer, so the returned bytes must be written to the
		// socket before the next wrap.
		netOutBuffer.clear();
		result = sslEngine.wrap(buffer, netOutBuffer);
		netOutBuffer.flip();                       // prepare to be drained
		
		return netOutBuffer;
	}
	
	/**
	 * Starts from an empty appInBuffer, so any unread plaintext is lost. Decrypts records until
	 * input runs out, FINISHED is reported, or BUFFER_UNDERFLOW leaves a partial record in buffer.
	 */
	private synchronized ByteBuffer unwrap(ByteBuffer buffer) throws SSLException
	{
		appInBuffer.clear();
		
		while (buffer.hasRemaining()) 
		{
		    result = sslEngine.unwrap(buffer, appInBuffer);

		    if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
		    {
		    	Runnable task;
		        while ((task = sslEngine.getDelegatedTask()) != null) {
		            task.run();
		        }
		        // After the delegated tasks run, the loop unwraps again from where the engine
		        // stopped.
		        continue;
		    }

		    if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED)
		    {
				return appInBuffer;
		    }


		    if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) 
		    	return appInBuffer;

		}
		
		return appInBuffer;
	}

	// create the working buffers from the session sizes
	private void createBuffers(SSLSession session) 
	{
		int appBufferMax = session.getApplicationBufferSize();
		int netBufferMax = session.getPacketBufferSize();
		
		appInBuffer = ByteBuffer.allocate(appBufferMax);
		netOutBuffer = ByteBuffer.allocate(netBufferMax);
		netInBuffer = ByteBuffer.allocate(netBufferMax);
		// flip sets the limit to 0, so netInBuffer starts as an empty buffer in read mode.
		netInBuffer.flip();
	}

	public int write(ByteBuffer buffer) throws IOException 
	{
		// The return value counts encrypted bytes sent, not plaintext consumed from buffer.
		return sc.write(wrap(buffer));
	}

	/**
	 * Fills buffer in up to three stages: leftover plaintext first; else plaintext from bytes
	 * already received; else a fresh socket read, decrypted and copied. Returns bytes copied or -1
	 * at end of stream.
	 */
	private int read(ByteBuffer buffer) throws IOException 
	{
		int len = 0;
		if (appInBuffer.hasRemaining()) 
		{
			// Example: 300 leftover bytes and 100 free bytes in buffer copy 100, and 200 remain
			// for the next call.
			int min = Math.min(appInBuffer.remaining(), buffer.remaining());
			byte[] tmp = new byte[min];
			appInBuffer.get(tmp, 0, tmp.length);
			buffer.put(tmp);
			len += tmp.length;
			return len;
		} 
		else if(netInBuffer.hasRemaining())
		{
			unwrap(netInBuffer);
			appInBuffer.flip();
			// appInBuffer was just flipped with position 0, so its limit is the number of
			// decrypted bytes.
			int min = Math.min(appInBuffer.limit(), buffer.remaining());
			byte[] tmp = new byte[min];
			appInBuffer.get(tmp, 0, tmp.length);
			buffer.put(tmp);
			len += tmp.length;
			// Without an underflow all received bytes are treated as used; on underflow it goes on
			// to read more socket data to finish the record.
			if(result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW) 
			{
				netInBuffer.clear();
				netInBuffer.flip();
				return len;
			}
		}
		// An empty buffer is cleared; otherwise compact keeps the partial record at the front
		// before more bytes are read.
		if(!netInBuffer.hasRemaining()) 
		{
			netInBuffer.clear();
		} 
		else 
		{
			netInBuffer.compact();
		}
		// End of stream empties netInBuffer and reports -1.
		if(sc.read(netInBuffer) == -1) 
		{
			netInBuffer.clear();
			netInBuffer.flip();
			return -1;
		}
		netInBuffer.flip();
		unwrap(netInBuffer);
		appInBuffer.flip();
		int min = Math.min(appInBuffer.limit(), buffer.remaining());
		byte[] tmp = new byte[min];
		appInBuffer.get(tmp, 0, tmp.length);
		buffer.put(tmp);
		len += tmp.length;
		return len;
	}
	
	public int available() {
		lock4read.lock();
		// total is in write mode, so its position is the byte count ready for read(int).
		int len = total.position();
		lock4read.unlock();
		return len;
	}

	/**
	 * Callers should ask for at most available() bytes; ByteBuffer.get throws when fewer remain.
	 */
	public byte[] read(int int_data_read) {
		byte[] data = new byte[int_data_read];
		
		
		lock4read.lock();
		
		// flip, get, compact takes bytes from the front and returns total to write mode with the
		// rest moved down.
		total.flip();
		total.get(data);
		total.compact();
		lock4read.unlock();

		return data;
	}

	public void close() throws IOException {
		
		// A channel that is not connected is left as is, and isDone stays false.
		if (!sc.isConnected()) 
		{
			return;
		}
		
        lock4read.lock();
        isDone = true;
        lock4read.unlock();	
		
		// closeOutbound then wrapping the empty buffer produces the engine's close message, which
		// is written before the socket closes.
		sslEngine.closeOutbound();
		sc.write(wrap(dummy));
		
		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			Log.exceptionLog(e);
		}
		sc.close();
	}

	@Override
	public void run() {
		try 
		{
			while(true)
			{
				// The lock is held during the whole socket read, so available and read(int) wait
				// while a read is in progress.
				lock4read.lock();
	            if(isDone) 
	            {
	                lock4read.unlock();
	                break;
	            }
				read(total);
				lock4read.unlock();
			}
		} 
		catch (IOException e) 
		{
			// The lock is still held when read throws, so it is released here before the thread
			// ends.
			lock4read.unlock();
			Log.exceptionLog(e);
		}
		
	}
}

/*
 * Exchanges length-prefixed messages over a Bluetooth socket: each frame is a 4-byte head holding
 * the body's byte count, followed by the body, which is decoded to a string. Each decoded message
 * is posted to HandleThread's looper, so BT2DirectListener.receive runs off the reading thread.
 * run reads one message and then waits on readwriteLock until setReadWriteStep changes step. Step
 * 2 reads the next message; step 0 ends the loop and calls connection on the listener, leaving the
 * stream to other code. A read failure reports disconnect, ends run and quits the looper.
 */
package com.draritix.net.link.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draritix.net.link.bt.interfaces.BT2DirectListener;
import com.draritix.net.link.util.CommonByteUtil;
import com.draritix.net.link.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothReadWriteThread implements Runnable {
	private BluetoothSocket socket;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private BufferedOutputStream bufos;

	private BT2DirectListener bt2DirectListener;
	/**
	 * 100 KiB; read rejects any body longer than this buffer.
	 */
	private static final int READ_BUFFER_SIZE = 100 * 1024;
	/**
	 * Static, so sends from every instance are serialized against each other.
	 */
	static Object TRANSPORT_SEND_LOCK = new Object();
	
	private HandleThread handleThread;
	
	/**
	 * The head and the body share this buffer: the head fills bytes 0 to 3, and then the body
	 * overwrites from index 0.
	 */
	byte[] buffer = new byte[READ_BUFFER_SIZE];
	int readLen = 0;

	public BluetoothReadWriteThread(BluetoothSocket socket,
			InputStream inputStream, OutputStream outputStream, BT2DirectListener bt2DirectListener) {
		this.socket = socket;
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.bt2DirectListener = bt2DirectListener;
		bufos = new BufferedOutputStream(outputStream);
		// handleHandler stays null until HandleThread.run creates it, and read drops messages
		// while it is null.
		handleThread = new HandleThread();
		handleThread.start();
	}
	
	/**
	 * 1 while a request is being read or handled, 2 to read the next request, 0 to stop reading.
	 */
	private int step = 0;
	public static Object readwriteLock = new Object();
	
	@Override
	public void run() {
		
		try {
			step = 1;
			while (step == 1) { // one request at a time, until one hands the stream to the link (step 0)
				// read returns true when the stream ended, failed or sent an invalid length; run
				// then returns, and finally stops the looper.
				if (read()) {
					return;
				} else {
					synchronized (readwriteLock) {
						try {
							while (step == 1) { // setReadWriteStep may already have run, or have woken another reader
								readwriteLock.wait();
							}
						} catch (InterruptedException e) {
							LogUtil.e("readwriteLock wait InterruptedException: " + e.toString());
						}
						
					}
				}
				LogUtil.e("readwriteLock waited !!!!!!!!!!!!!!!!!!!");
				if (step == 2) {
					step = 1; // "device" answered: read the next request
				}
			}
			
		} catch (Exception e) {
			LogUtil.i("Exception: " + e.toString());
		} finally {
			if (handleThread.handleHandler != null) {
				// quitSafely lets messages already queued reach the listener before the looper
				// ends.
				handleThread.handleHandler.getLooper().quitSafely();
			}
		}
	}
	

	/**
	 * Returns true when run must stop. The head is read with a single call; the body is read in a
	 * loop until it is complete.
	 */
	private boolean read() {
		boolean isEnd = false;
		try {
			// 1.read message head
			readLen = inputStream.read(buffer, 0, 4);
			LogUtil.i("recive head readLen: " + readLen);
			
			byte[] strHead = new byte[4];
			System.arraycopy(buffer, 0, strHead, 0, 4);
			LogUtil.i("recive head is: " + Arrays.toString(strHead));
			
			if (readLen > 0) {
				// 2.read message body
				int bodyLength = CommonByteUtil.getSubPacketLength(buffer, 0);
				LogUtil.i("recive bodyLength:" + bodyLength);
				
				// Negative lengths and lengths above 102400 are rejected before they can index the
				// buffer.
				if (bodyLength < 0 || bodyLength > buffer.length) {
					isEnd = true;
					readException("bodyLength out of range: " + bodyLength);
					return isEnd;
				}
				
				readLen = inputStream.read(buffer, 0, bodyLength);
				LogUtil.i("recive bodyLength readLen:" + readLen);
				
				// A single read may return fewer bytes than requested, so the reads are repeated
				// at the current offset.
				while (readLen < bodyLength) {
					readLen += inputStream.read(buffer, readLen, bodyLength - readLen);
				}
				
				// A zero body length also lands here: reading 0 bytes gives readLen 0, which is
				// treated as the end of the stream.
				if (readLen > 0) {
					
					byte[] body = new byte[bodyLength];
					System.arraycopy(buffer, 0, body, 0, readLen);
					LogUtil.i("recive body is: " + Arrays.toString(body));
					
					String message = CommonByteUtil.bytes2String(body);
					LogUtil.i("recive message:" + message);
					
					if (handleThread != null) {
						if (handleThread.handleHandler != null) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = message;
							// The message is handed to the looper thread so that this thread can
							// go straight to waiting on readwriteLock.
							handleThread.handleHandler.sendMessage(msg);
						}
					}
				} else {
					isEnd = true;
					readException("body readLen is -1");
				}
			} else {
				isEnd = true;
				readException("head readLen is -1");
			}
			
		} catch (IOException e) {
			isEnd = true;
			readException("IOException: " +  e.toString());
		} catch (Exception e) {
			isEnd = true;
			readException("Exception: " +  e.toString());
		}
		return isEnd;
	}
	
	/**
	 * Puts step back to 1 and reports a disconnect to the listener.
	 */
	private void readException(String beacuse) {
		LogUtil.i("readException: " + beacuse);
		step = 1;
		disconnect();
	}
	
	/**
	 * A looper thread that delivers posted messages to the listener one at a time, in the order
	 * they were read.
	 */
	class HandleThread extends Thread {

		public Handler handleHandler;
		
		@SuppressLint("HandlerLeak")
		@Override
        public void run() {
			Looper.prepare(); // 初始化handler
			handleHandler = new Handler() {
				@Override
                public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						try {
							String message = (String) msg.obj;
							receiveMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}

			};
			Looper.loop();
		}
	}
	
	private void receiveMessage(String message) {
		if (bt2DirectListener != null) {
			bt2DirectListener.receive(message);
		}
	}

	private void connection() {
		if (bt2DirectListener != null) {
			bt2DirectListener.connection();
		}
	}

	private void disconnect() {
		if (bt2DirectListener != null) {
			bt2DirectListener.disconnect();
		}
	}
	
	/**
	 * Reports a disconnect for a failed write; unlike a failed read, it does not end run.
	 */
	private void writeException(String beacuse) {
		LogUtil.i("readException: " + beacuse);
		disconnect();
	}
	
	/**
	 * Each call is flushed, so every frame leaves as a whole instead of sitting in the buffer.
	 */
	private void sendBytes(byte[] bytes) {
		synchronized (TRANSPORT_SEND_LOCK) {
			if (bytes != null) {
				if (outputStream != null) {
					try {
						if (bufos == null) {
							bufos = new BufferedOutputStream(outputStream);
						}
						bufos.write(bytes);
						bufos.flush();
						LogUtil.i("bytes: " + Arrays.toString(bytes));
					} catch (IOException e) {
						writeException("outputStream write IOException");
					} catch (Exception e) {
						writeException("outputStream write Exception " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * For example, JSON that encodes to 10 bytes becomes a 14-byte frame. The lock is held while
	 * the frame is built and sent, and sendBytes takes it again reentrantly, so frames from
	 * different threads do not interleave.
	 */
	public void sendMessage(String json) {
		LogUtil.i("json: " + json);

		synchronized (TRANSPORT_SEND_LOCK) {
			if (json != null) {

				byte[] jsonBytes = CommonByteUtil.string2Bytes(json);
				int length = jsonBytes.length;

				LogUtil.i("length: " + length);
				byte[] head = new byte[4];
				CommonByteUtil.writeInt(head, 0, length);

				byte[] bytes = CommonByteUtil.mergeByteArray(head, jsonBytes);

				sendBytes(bytes);
			}
		}
	}
	
	/**
	 * step is set before notifyAll so the woken reader sees the new value; for step 0, connection
	 * is reported after run has been woken.
	 */
	public void setReadWriteStep(int step) {
		this.step = step;
		synchronized (readwriteLock) {
			readwriteLock.notifyAll();
		}
		// Only step 0 runs the link over Bluetooth: at step 2 this thread still reads the next request.
		if (step == 0) {
			connection();
		}
	}

}

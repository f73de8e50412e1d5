/*
 * Keeps one TCP client connection for the app and hands what it receives to native code through
 * Natives.nativeNetwork_Callback. Connect or ConnectWithDomainAdress opens the socket, wraps its
 * input stream and starts a daemon RecvThread; Send writes bytes and sets isSend, which is what
 * lets that thread begin blocking reads. The socket, its input stream and the connected flag are
 * static, while the reader, the current thread and the flags isSend and m_CanDisconnect are
 * instance fields that the inner thread reads directly. Reconnecting and disconnecting set
 * m_CanDisconnect, stop the thread and close the socket, which ends a pending read. Failures are
 * appended with a timestamp to exception.txt under the app's external cache directory.
 */
package com.GalroRen.Network;

import android.os.Handler;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BpNetwork {
	static Socket m_Socket = null; //소켓
	static InputStream m_InputStream = null; //들어오는 바이트 스트림
	private static BpNetwork m_BpNetwork = null; //싱글턴
	private static Handler m_RecvHander = null; //리시버 핸들러
	private RecvThread m_RecvThread = null; //리시버 쓰레드
	private boolean m_CompliteGetData; //데이터 받기를 성공했습니까?
	DataInputStream m_SocketDataReader; //소켓 리더
	static boolean m_SocketConnected = false; //소켓 연결 여부
	public static final int e_Network_Send = 0; //샌드
	static final int m_nMaxProcPacket = 20; //처리하는 패킷 최대 숫자

	boolean isSend = false; //데이터를 전송했습니까?
	/**
	 * While true, the receive thread skips its read and ignores zero-length results; only a
	 * connect that starts a new thread clears it.
	 */
	boolean m_CanDisconnect = false; //연결을 끊을 수 있습니까?
	float m_readyToDisconnect = 0.0f; //disconnect 대기 값
	//Message
	final int BpNetwork_Msg_Connect_Succeeded 					= 0;
	final int BpNetwork_Msg_Connect_Failed_NoConnectAvailable 	= 1;
	final int BpNetwork_Msg_Connect_Failed_TimedOut 				= 2;
	final int BpNetwork_Msg_Connect_Failed_UnknownError 			= 3;
	final int BpNetwork_Msg_Disconnect_ByServer 					= 4;
	final int BpNetwork_Msg_Disconnect_ByUser 					= 5;
	final int BpNetwork_Msg_PacketSend_Ready						= 6;
	final int BpNetwork_Msg_PacketSend_Succeeded 				= 7;
	final int BpNetwork_Msg_PacketSend_Failed_NotReady 			= 8;
	final int BpNetwork_Msg_PacketSend_Failed_TimedOut 			= 9;
	final int BpNetwork_Msg_PacketSend_Failed_UnknownError 		= 10;
	final int BpNetwork_Msg_PacketSendBuffer_AddSucceeded 		= 11;
	final int BpNetwork_Msg_PacketRead_Processing			 	= 12;
	final int BpNetwork_Msg_PacketRead_Succeeded 				= 13;
	final int BpNetwork_Msg_PacketBuffer_Failed_NotInitialized 	= 14;
	final int BpNetwork_Msg_PacketBuffer_Succeeded_AddData 		= 15;
	/**
	 * In milliseconds, set by set_TimeOut; at 0, the first timing check in RecvThread already
	 * meets it.
	 */
	private double m_ErrorTimeLimit = 0;
	
	/////////////////////////Recv
	// 전달 받는 패킷수
	public int m_DataLength = 0;
	// 전달 받은 패킷 버퍼
	public byte[] m_RecvBuffer = new byte[1024];

	/**
	 * Set by RecvStop and checked by RecvStart, so RecvStart starts a thread only after some stop
	 * has happened.
	 */
	boolean m_RecvThread_Suspend = false;
	
	BpNetwork()
	{
		
	}
	
	//싱글턴
	public static BpNetwork GetInstance()
	{
		// Created lazily on the first call; later calls return the same object.
		if(BpNetwork.m_BpNetwork == null)
			BpNetwork.m_BpNetwork = new BpNetwork();
		
		return BpNetwork.m_BpNetwork;
	}
	
	/**
	 * Returns 0 once a socket is open, or -1 if the host is unknown or the connection fails; on
	 * -1, m_Socket still refers to the previous socket, closed above, if there was one.
	 */
	public int Connect(String adress,int port)
	{
		if(m_Socket != null)
		{
			// The old socket's receive thread ends quietly with it, before a new one starts below.
			RecvThread oldThread = m_RecvThread;
			// Set before stopping so the old thread, if it wakes, neither reads nor reports a
			// server disconnect.
			this.m_CanDisconnect = true;
			RecvStop();
			try {
				// Interrupting a thread does not unblock a socket read; closing the socket is what
				// makes the old thread's pending read throw and end, so the join below can return.
				m_Socket.shutdownInput();
				m_Socket.shutdownOutput();
				m_Socket.close();
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 18]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			try {
				// a Connect from the engine's callback on that thread can't wait for itself
				if(oldThread != null && oldThread != Thread.currentThread())
					oldThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		try {
			this.m_Socket = new Socket(adress, port);
		} catch (UnknownHostException e) {
			try {
				inputExceptionData("SOCKET NET_FAIL [UnknownHostException : 19]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			try {
				inputExceptionData("SOCKET NET_FAIL [IOException : 20]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		}

		if(this.m_Socket != null)
		{
			try {
				// Both fields wrap the socket's input stream; the thread reads through
				// m_SocketDataReader, and its cleanup closes both.
				m_InputStream = m_Socket.getInputStream();
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 21]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			try {
				this.m_SocketDataReader = new DataInputStream(m_Socket.getInputStream());
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 22]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		// 리시버 쓰레드 시작
		if(m_RecvThread == null)
		{
			// On a reconnect RecvStop above has already cleared m_RecvThread, so the new socket
			// always gets a fresh thread.
			m_RecvThread = new RecvThread();
			m_RecvThread.setDaemon(true);
			m_RecvThread.SetHander(m_RecvHander);
			m_RecvThread.start();
			this.m_CanDisconnect = false;
		}
		
		m_CompliteGetData = false;
		// The new thread does not read until the first Send sets this again.
		this.isSend		= false;
		
		return 0;
	}
	
	/**
	 * Works like Connect, but first resolves the name with InetAddress.getByName and opens the
	 * socket to the resulting address text.
	 */
	public int ConnectWithDomainAdress(String domain_address,int port)
	{
		// 접속되었을때 소켓 해제
		if(m_Socket != null)
		{
			// The old socket's receive thread ends quietly with it, before a new one starts below.
			RecvThread oldThread = m_RecvThread;
			this.m_CanDisconnect = true;
			RecvStop();
			try {
				m_Socket.shutdownInput();
				m_Socket.shutdownOutput();
				m_Socket.close();
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 12]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			try {
				// a Connect from the engine's callback on that thread can't wait for itself
				if(oldThread != null && oldThread != Thread.currentThread())
					oldThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 도메인 주소를 IP 주소로 변환한다.
		String DNS = null;
		try {
			DNS = InetAddress.getByName(domain_address).getHostAddress();
			
			m_Socket = new Socket(DNS,port);
	
		} catch (UnknownHostException e) {
			try {
				inputExceptionData("SOCKET NET_FAIL [UnknownHostException : 13]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			try {
				inputExceptionData("SOCKET NET_FAIL [IOException : 14]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return -1;
		}

		if(m_Socket != null)
		{
			try {
				m_InputStream = m_Socket.getInputStream();
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 15]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			try {
				this.m_SocketDataReader = new DataInputStream(m_Socket.getInputStream());
			} catch (IOException e) {
				try {
					inputExceptionData("SOCKET NET_FAIL [IOException : 16]");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		// 리시버 쓰레드 시작
		if(m_RecvThread == null)
		{
			m_RecvThread = new RecvThread();
			m_RecvThread.setDaemon(true);
			m_RecvThread.SetHander(m_RecvHander);
			m_RecvThread.start();
			this.m_CanDisconnect = false;
		}
		
		m_CompliteGetData = false;
		this.isSend		= false;
		
		return 0;
	}
	
	/**
	 * Shares the instance monitor with RecvStop, which it calls reentrantly; nulling m_Socket
	 * makes IsSocketConnectable return false and lets a later connect skip its teardown.
	 */
	synchronized public void Disconnecte()
	{
		this.m_CanDisconnect = true;
		
		RecvStop();
		
		try {
			if(this.m_Socket != null)
			{
				this.m_Socket.shutdownInput();
				this.m_Socket.close();
				m_Socket = null;
			}
		} catch (IOException e) {
			try {
				inputExceptionData("SOCKET NET_FAIL [IOException : 11]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public boolean IsRecvDataCompite()
	{
		return m_CompliteGetData;
	}
	
	// 현재 소켓이 연결 가능한 상태인가?
	public boolean IsSocketConnectable()
	{
		if(m_Socket == null)
		{
			return false;
		}
		// All five must hold: a socket that is bound and connected but has had shutdownInput
		// called reports false.
		if( m_Socket.isBound() &&
			!m_Socket.isClosed() &&
			m_Socket.isConnected() &&
			!m_Socket.isInputShutdown() &&
			!m_Socket.isOutputShutdown())
			return true;
			
		return false;
	}
	
	public void RecvStart()
	{
		// Starts nothing until a RecvStop has set the suspend flag.
		if(m_RecvThread_Suspend )
		{
			m_RecvThread = new RecvThread();
			m_RecvThread.setDaemon(true);
			m_RecvThread.SetHander(m_RecvHander);
			m_RecvThread.start();
		}
	}
	
	synchronized public void RecvStop()
	{
		MainActivity.JAVALOG("RecvStop 0");
		if(m_RecvThread != null)
		{
			MainActivity.JAVALOG("RecvStop 1");

				// Sets the flag that the loop's interrupted() check reads, so the thread stops
				// after its current pass; a read already blocked keeps waiting until the socket
				// closes.
				this.m_RecvThread.interrupt();
				// With this null, the exiting thread sees no newer thread and closes the shared
				// reader and stream.
				this.m_RecvThread = null;
				m_RecvThread_Suspend = true;
							
				MainActivity.JAVALOG("RecvStop 2");
		}
		MainActivity.JAVALOG("RecvStop 3");
			
	}
	public void RecvSuspendStart()
	{
	}						
	public void RecvSuspendStop()
	{
	}
	
	/*
	 * Function Name	: public void set_TimeOut(int time)
	 * Desc				: 타임 아웃 함수
	 * Param			: time : int
	 * Return value 	: none
	 */
	public void set_TimeOut(int time)
	{
		// Converts seconds to milliseconds: set_TimeOut(5) gives 5000.0.
		m_ErrorTimeLimit = time*1000.0f;
	}
	// 패킷 보내기
	public int Send(byte[] _sendBuff,int _size)
	{
		try {
			ServerSocketChannel ssc = ServerSocketChannel.open();
			ssc.configureBlocking(true);
			
			// Writes _size bytes from offset 0 of _sendBuff on the blocking socket stream; any
			// IOException is reported to native code as PacketSend_Failed_TimedOut with a null
			// buffer, and -1 is returned.
			OutputStream os = m_Socket.getOutputStream(); 
			os.write(_sendBuff, 0, _size);
			
			ssc.configureBlocking(false);
			ssc.close();
		} catch (IOException e) {
			
			Natives.nativeNetwork_Callback(BpNetwork_Msg_PacketSend_Failed_TimedOut, null, 0);
			
			// 예외 로그 기록
			try {
				inputExceptionData("SOCKET NET_FAIL [IOException : 23]");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			e.printStackTrace();
			return -1;
		}
		
		// Stays set until the next connect, so from now on every loop pass of RecvThread reads.
		isSend 				= true;
		// This is the outer field; the receive thread keeps its own m_DataLength.
		m_DataLength 		= 0;
		m_readyToDisconnect = 0;
		
		
		return 0;
	}
	
	/**
	 * Failures while writing propagate to the caller, and every caller catches and prints them;
	 * failing to open the file returns quietly.
	 */
	public final void inputExceptionData(String _data) throws IOException
	{

		// No separator is added before "data", so a cache directory "/a/cache" yields
		// "/a/cachedata/files".
		File folder = new File(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath()+"data"+File.separator+"files");
		if(!folder.isDirectory())
		{
			folder.mkdirs();
			folder.canRead();
			folder.canWrite();
		}
		
		// 데이터 로그 파일 불러옴
		File fpR = new File(folder, "exception.txt");
		BufferedWriter bwR = null;
		try {
			bwR = new BufferedWriter(new FileWriter(fpR.toString(),true));
		} catch (IOException e) {
			// The log cannot be opened, so nothing is written.
			e.printStackTrace();
			return;
		}
						

		// 데이트 셋팅
		String date = "\r\n"+new SimpleDateFormat("dd-MM-yyyy / hh-mm-ss").format(new Date());

		// With newLine plus the leading "\r\n" in the date string, entries are separated by an
		// empty line; "hh" is the 12-hour clock with no AM/PM marker.
		bwR.newLine();
		bwR.append(date+" "+_data);

		// Closing flushes the buffered text to the file.
		bwR.close();
	}
	
	
	/**
	 * Inner, non-static thread that reads the enclosing object's flags, reader and m_RecvThread
	 * directly; one runs per connection.
	 */
	class RecvThread extends Thread{

		final static int		m_nMaxProcPacket = 20; //처리하는 패킷 최대 숫자
		/**
		 * These shadow the outer fields of the same names, so the thread fills its own 2048-byte
		 * buffer and never the outer 1024-byte one.
		 */
		public int m_DataLength = 0;					// 전달 받는 패킷수
		public byte[] m_RecvBuffer = new byte[2048];	// 전달 받은 패킷 버퍼
		private Handler mHander; //데이터를 받는 Handler
		private double m_CurrentNowTime = 0;
		private double m_TimeGetRate = 0;
		private double m_ErrorTime = 0;

		RecvThread()
		{
			// 현재 시간 기록
			m_CurrentNowTime = System.currentTimeMillis();		
		}
		
		public void SetHander(Handler ChangeHander)
		{
			mHander = ChangeHander;
		}
		
		// 소켓으로 받은 데이터 처리
		public void run()
		{
			// Static flag shared by all threads; cleared only on the server-disconnect path below.
			m_SocketConnected = true;
			
			boolean send=false;
			m_CurrentNowTime = System.currentTimeMillis();
			m_ErrorTime = 0;
			
			// Thread.interrupted() is static; it tests and clears the interrupt flag of the
			// current thread, which is this one because run executes on it.
			while(!this.interrupted())
			{
				
				// Queued once per thread onto the GL thread; the Runnable reads m_RecvBuffer and
				// m_DataLength when it runs there, not when it is queued.
				if(!send)
				{
					send=true;
					ViewGLSurface.GetInstance().queueEvent(new Runnable(){
		                public void run() {
		                	Natives.nativeNetwork_Callback( BpNetwork_Msg_PacketSend_Ready, m_RecvBuffer, m_DataLength);
		                }});
				}
					

				// Milliseconds since the previous pass; used only to accumulate m_ErrorTime.
				m_TimeGetRate = System.currentTimeMillis() - m_CurrentNowTime;
				m_CurrentNowTime = System.currentTimeMillis();
				
				// 보낸 데이터가 있을경우에만
				if(isSend)
				{
					try {
					// 디스커넥트 상태가 아닌경우에만 데이터를 읽는다.
	
						if(m_CanDisconnect == false)
						{
							// Blocks until at least one byte arrives and reads at most 2048; a
							// 300-byte arrival sets m_DataLength to 300.
							m_DataLength = m_SocketDataReader.read(m_RecvBuffer, 0,2048);
							// -1 is the end of the stream: the server has closed the connection
							if(m_DataLength == -1)
								m_DataLength = 0;
						}
						
					} catch (SocketException e) {
						// Closing the socket from Connect or Disconnecte ends a blocked read here;
						// the thread returns at once, skipping the stream cleanup after the loop.
						try {
							inputExceptionData("SOCKET NET_FAIL [IOException : 25]");
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						
						return;
						
					} catch (IOException e) {
						// 예외 로그 기록
						try {
							inputExceptionData("SOCKET NET_FAIL [IOException : 25]");
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						// A fresh zeroed buffer is what the queued callback below passes; the loop
						// then continues and reads again.
						m_RecvBuffer = new byte[2048];
						if(m_Socket == null)
							return;
						
						ViewGLSurface.GetInstance().queueEvent(new Runnable(){
			                    public void run() {
			                    	Natives.nativeNetwork_Callback( BpNetwork_Msg_PacketSend_Ready, m_RecvBuffer, m_DataLength);
			                    }});
						e.printStackTrace();
					}

					// 받은 데이터가 없는경우에는 에러 처리
					if(m_DataLength == -1)
					{
						// 에러 처리
						// C++ 로 변환시켜준다.
			
						if(m_CanDisconnect == false)
						{
							// With a limit of 5000 and passes about 10 ms apart, around 500 passes
							// accumulate before the timeout is reported.
							m_ErrorTime += m_TimeGetRate;
							if(m_ErrorTime >= m_ErrorTimeLimit)
							{							
								Natives.nativeNetwork_Callback(BpNetwork_Msg_PacketSend_Failed_TimedOut, m_RecvBuffer, m_DataLength);
									
								RecvStop();
								break;
							}
						}
					}
					// 전달받은 패킷이 있고 0이 아닌경우
					else if(m_DataLength != 0){
					
						// Received bytes go to native code directly on this receive thread, not
						// through queueEvent, and the next read reuses the same buffer.
						if(m_CanDisconnect == false)
						{
							// 패킷 처리
							Natives.nativeNetwork_Callback(BpNetwork_Msg_PacketRead_Processing, m_RecvBuffer, m_DataLength);
						}
					}
					// 연결이 끊긴 경우
					else if(m_DataLength == 0 && m_CanDisconnect == false)
					{
						// A zero-length result, which includes end of stream, is treated as the
						// server closing the connection.
						m_SocketConnected = false;
						Natives.nativeNetwork_Callback(BpNetwork_Msg_Disconnect_ByServer, m_RecvBuffer, 0);
						
						// a Connect from that callback has already started the next thread
						if(m_RecvThread == this)
							RecvStop();
						break;
					}
				}
			}
			// 리더와 스트림을 클로스한다.
			// Unless a newer receive thread, started by a Connect, reads them now.
			if(m_SocketDataReader != null && m_RecvThread == null)
			{
				// Runs only when no newer thread exists; nulling both fields afterwards lets the
				// next connect assign fresh ones.
				try {
					m_SocketDataReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_SocketDataReader = null;
			}
			if(m_InputStream != null && m_RecvThread == null)
			{
				try {
					m_InputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_InputStream = null;
			}
		}

	}
	
}

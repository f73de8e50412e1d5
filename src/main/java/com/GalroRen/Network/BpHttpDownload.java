/*
 * Runs one HTTP GET or POST per instance on a daemon worker thread and reports each stage to
 * native code through the handle in m_addressOfHttpObject. Download_Start copies the request
 * parameters into fields, checks connectivity and starts PostTypeRecvThread. That thread opens the
 * connection, may write a multipart or plain body, reads the response into a growing byte array
 * and passes it to the native end callback. The worker, RecvStop and Download_Cancel share the
 * http, m_PostTypeThread and recvCancel fields. Failures are appended to a log file and also
 * reported to native code with a numeric code.
 */
package com.GalroRen.Network;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class BpHttpDownload {

	/**
	 * Initial read buffer size and the step by which the response limit grows. When the server
	 * gives no length, or one not above this, it is also the most the worker reads.
	 */
	final private int RECV_BUFFER_BASE_SIZE = 1024000;
	static boolean m_SocketConnected = false;
	HttpURLConnection m_HttpURLConnect;	
	/**
	 * Worker of the current request, replaced on each Download_Start. A worker clears it at its
	 * end only while it is still the current one.
	 */
	PostTypeRecvThread m_PostTypeThread;
	
	//for Post
	String m_UrlAdressString = null;
	String m_szPostDataString = null;
	/**
	 * When non-null, the body is sent as multipart form data with this as the file name. Otherwise
	 * a non-null m_szPostDataString is sent as a plain POST body, and with neither the request
	 * stays a GET.
	 */
	String m_PostDataFileNameInServer = null;
	/**
	 * Caller-supplied body length; zero means Content-Length is taken from the UTF-8 encoding of
	 * the body.
	 */
	int m_PostDataLength = 0;
	String m_szContentType = null;
	/**
	 * Header names and values parsed from JSON array text and paired by index in HandleHttpHeader.
	 */
	JSONArray m_HeaderKeyJSON = null;
	JSONArray m_HeaderValueJSON = null;
	//for Post - End
	
	public int m_TimeoutInterval = 20000; // 20 sec
	//for exception
	public final void ExceptionToast(String textMessage)
	{	
	}
	
	/**
	 * Appends a timestamped entry to exception.txt in a files folder under the external cache
	 * directory, creating the folders first if they are missing.
	 */
	public final void inputExceptionData(String text) throws IOException {
		File exPath = new File(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath() + "/Android/data/" + MainActivity.GetInstance().getPackageName() + File.separator + "files");
		if (!exPath.isDirectory()) {
			exPath.mkdirs();
			exPath.canRead();
			exPath.canWrite();
		}
		File file = new File(exPath, "exception.txt");
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file.toString(), true));
		} catch (IOException e) {
			// The log cannot be opened, so nothing is written.
			e.printStackTrace();
			return;
		}
		// Day-month-year, then hour-minute-second on a 12-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy / hh-mm-ss");
		Date curTime = new Date();
		String now = sdf.format(curTime);
		// Together with newLine below, this leading CRLF leaves an empty line before each entry.
		now = "\r\n" + now;
		out.newLine();
		String data = now + " " + text;
		out.append(data);
		out.close();
	}	
	//for exception - end

	//Cancel---------
	boolean recvCancel = false;
	/**
	 * Only sets a flag. The worker notices it at its next IsRecvCancel check: before the start
	 * callback, after each read and before the end callback. A read already in progress is not
	 * interrupted.
	 */
	public void Download_Cancel()
	{
		recvCancel = true;
	}
	//Cancel---------end
	
	private int e_Fail_msg = 1;
	/**
	 * Failure codes for the native failure callback: e_Fail_msg (1) for handled network errors,
	 * and this one (2) for any exception that reaches the worker's outer handler.
	 */
	private int e_Fail_msg_TimeOut = 2;
	
	/**
	 * Native-side handle passed back with every callback so native code can find the object that
	 * started this request.
	 */
	int m_addressOfHttpObject = 0;
	//Get/Post Download--------------------------------------
	public void Download_Start(final String urlAdress, final String postString, final String postDataFileNameInServer, final int lengthOfPostData, final int addressOfHttpObject, String szContentType, String szHeaderKey, String szHeaderValue)
	{
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "szContentType : "+(szContentType!=null?szContentType:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "szHeaderKey : "+(szHeaderKey!=null?szHeaderKey:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "szHeaderValue : "+(szHeaderValue!=null?szHeaderValue:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "urlAdress : "+(urlAdress!=null?urlAdress:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "szPostString : "+(postString!=null?postString:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "szPostDataFileNameInServer : "+(postDataFileNameInServer!=null?postDataFileNameInServer:"null!!!"));
		MainActivity.JAVALOG("BpHttpDownload Download_Start", "lengthOfPostData : "+(lengthOfPostData));
		
		// With neither Wi-Fi nor mobile data, the failure is posted to the UI thread and no worker
		// starts, so the previous request's fields are left untouched.
		if ( !MainActivity.IsWifiAvailable() && !MainActivity.Is3GAvailable())
		{
			MainActivity.GetInstance().runOnUiThread(new Runnable() 
			{           
        	   public void run() 
        	   {	        		   	 				
        		   Natives.nativeBpHttpDownloadRecvFailed(addressOfHttpObject, e_Fail_msg);
        	   }
            });
			
			return;
		}
		
		// The fields are cleared before copying so that a post string or file name left from the
		// last request cannot carry into this one.
		m_UrlAdressString = null;
		m_szPostDataString = null;
		m_PostDataFileNameInServer = null;
		
		m_HeaderKeyJSON = null;
		m_HeaderValueJSON = null;
		// Malformed JSON leaves the affected array null, which HandleHttpHeader treats as having
		// no custom headers.
		try
		{
			if ( null != szHeaderKey )			m_HeaderKeyJSON = new JSONArray(szHeaderKey);
			if ( null != szHeaderValue )		m_HeaderValueJSON = new JSONArray(szHeaderValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		m_szContentType = szContentType;
		
		m_PostDataLength = lengthOfPostData;
		m_UrlAdressString = new String(urlAdress);
		// Re-arms the one-time native cancel notification for the new request.
		IsCancelCall = false;
		
		if( null != postString)
		{
			m_szPostDataString = new String(postString);
		}
		if (null != postDataFileNameInServer) {
			m_PostDataFileNameInServer = new String(postDataFileNameInServer);
		}
		
		// Interrupting does not stop a blocking network call, so the old thread may keep running.
		// Because it is no longer m_PostTypeThread, it skips the final release at its end.
		if ( m_PostTypeThread != null )
		{
			m_PostTypeThread.interrupt();
			m_PostTypeThread = null;
		}		
		// Stored before the worker starts, so every callback of this request carries this handle.
		m_addressOfHttpObject = addressOfHttpObject;
		try
		{
			m_PostTypeThread = new PostTypeRecvThread();
			// Daemon, so a pending request does not keep the JVM alive.
			m_PostTypeThread.setDaemon(true);
			m_PostTypeThread.start();
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	//Get/Post Download--------------------------end	
	
	boolean IsCancelCall = false;
	/**
	 * Returns the cancel flag. The first time the flag is seen set for the current request it also
	 * tells native code, so nativeBpHttpDownloadRecvCancel fires at most once per Download_Start.
	 */
	public boolean IsRecvCancel()
	{
		if( recvCancel == true)
		{
			if( IsCancelCall == false)
			{
				IsCancelCall = true;
				Natives.nativeBpHttpDownloadRecvCancel(m_addressOfHttpObject);
			}
		}
		return recvCancel;
	}
	
	/**
	 * Connection shared by the worker and RecvStop; a worker disconnects any leftover one before
	 * opening its own.
	 */
	HttpURLConnection http = null;
	URL url = null;
	// Post ---------
	/**
	 * Get/Post Send/Recv Thread
	 *
	 */
	class PostTypeRecvThread extends Thread
	{
		/**
		 * Steps: build the URL, open the connection, set timeouts, send a body if there is one,
		 * open the response stream, size the limit, read until end of stream or the limit, then
		 * hand the bytes to native code unless cancelled.
		 */
		public void run()
		{
			// A failure that ends the request breaks out of this block, so the release below
			// still runs.
			request: try
			{
				try
				{
					url = new URL(m_UrlAdressString);
				}
				catch ( MalformedURLException e)
				{
					inputExceptionData("WEB NET_FAIL [MalformedURLException]");
					ExceptionToast("WEB NET_FAIL [MalformedURLException]");
					
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					break request;
				}
				
				if ( http != null )
				{
					http.disconnect();
					http = null;
				}
				
				try 
				{
					http = (HttpURLConnection) url.openConnection();
				}
				catch (IOException e)
				{
					inputExceptionData("WEB NET_FAIL [IOException]");
					ExceptionToast("WEB NET_FAIL [IOException]");
					
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
				}
				
				// The same interval bounds connecting and each single read, not the whole
				// transfer.
				http.setConnectTimeout(m_TimeoutInterval);
				http.setReadTimeout(m_TimeoutInterval);						
				http.setUseCaches(false);
																								
				// Post --------------
				if ( m_PostDataFileNameInServer != null )
				{
					http.setDoOutput(true);
						
					try //setRequestMethod
					{
						http.setRequestMethod("POST");
					}
					catch ( ProtocolException e)
					{
						inputExceptionData("WEB NET_FAIL [ProtocolException]");
						ExceptionToast("WEB NET_FAIL [ProtocolException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}	
					
					String lineEnd = "\r\n";
					String twoHyphens = "--";
					// Must match the boundary HandleHttpHeader puts into the default multipart
					// Content-Type.
					String boundary = "0xbOuNdArY";
					
					// Headers have to be set before getOutputStream, which starts the request.
					HandleHttpHeader(http);							
													
					DataOutputStream ds = null;
					try
					{
						ds = new DataOutputStream(http.getOutputStream());
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
						break request;
					}
					
					//Ex)	<CRLF>
					//		--0xbOuNdArY
					//		Content-Disposition: form-data; name="param1"; filename="filename1"
					//		Content-Type: application/octet-stream
					//		<CRLF>
					//		body1
					//		<CRLF>
					//		--0xbOuNdArY--
					try
					{
						// The part opens with a CRLF and then --boundary; writeBytes sends one
						// byte per char.
						ds.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
						
					try {
						ds.writeBytes("Content-Disposition: form-data; name=\"param1\"; filename=\"" + m_PostDataFileNameInServer + "\"" +lineEnd);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
													
					try 
					{
						ds.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
									
					try 
					{
						ds.writeBytes(m_szPostDataString);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
									
					try 
					{
						// --boundary-- closes the multipart body.
						ds.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
									
					try 
					{
						ds.flush();										
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
									
					try
					{
						ds.close();
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
				} // Post --------------- end
				else if ( m_szPostDataString != null )
				{	
					http.setDoOutput(true);
												
					try //setRequestMethod
					{
						http.setRequestMethod("POST");
					}
					catch ( ProtocolException e)
					{
						inputExceptionData("WEB NET_FAIL [ProtocolException]");
						ExceptionToast("WEB NET_FAIL [ProtocolException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}	
					
					// This is set before HandleHttpHeader, so a caller header with the same name
					// replaces it.
					if( m_PostDataLength != 0 )
					{
						//(Header설정 전에 실행)
						http.setRequestProperty("Content-Length", String.valueOf(m_PostDataLength));
					}
					else
					{
						http.setRequestProperty("Content-Length", String.valueOf(m_szPostDataString.getBytes("UTF-8").length));
					}
					
					HandleHttpHeader(http);					
					
					DataOutputStream ds = null;
					try
					{
						ds = new DataOutputStream(http.getOutputStream());
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
						break request;
					}								
																
					try 
					{
						ds.write(m_szPostDataString.getBytes());
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}									
									
					try 
					{
						ds.flush();										
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
									
					try
					{
						ds.close();
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
					}
				} // Post ---------------
				
				// For a GET, opening the input stream is what sends the request and waits for the
				// status. An HTTP error status throws here and ends the request with code 1.
				DataInputStream is = null;
				
				try
				{
					is = new DataInputStream(http.getInputStream());
				}
				catch (IOException e) 
				{
					inputExceptionData("WEB NET_FAIL [IOException]");
					ExceptionToast("WEB NET_FAIL [IOException]");
					
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					break request;
				}
				int readBufferSize = RECV_BUFFER_BASE_SIZE;				
				// -1 when the server sends no length.
				int contentLen = http.getContentLength();
				
				// For a length of 2,500,000 the limit grows 1,024,000 → 2,048,000 → 3,072,000 and
				// stops. The second test stops growth before the addition could pass
				// Integer.MAX_VALUE.
				if( contentLen > 0 && contentLen > RECV_BUFFER_BASE_SIZE )
				{
					// grow the buffer in whole base-size steps until it holds the content
					while( true )
					{
						readBufferSize += RECV_BUFFER_BASE_SIZE; 
						
						if( readBufferSize >= contentLen || readBufferSize > Integer.MAX_VALUE - RECV_BUFFER_BASE_SIZE )
						{
							break;
						}
					}
				}
				else
				{
					// Unknown or small lengths are reported to native code as the base size, which
					// is also the read limit.
					contentLen = RECV_BUFFER_BASE_SIZE;
				}
				
				// Starts at the base size and grows only when full, so a small response never
				// allocates the whole limit.
				byte[] bytes = new byte[RECV_BUFFER_BASE_SIZE];
				
				int readSize = 0;
				int readSizeToTotal = 0;
				
				if( !IsRecvCancel() )
				{
					Natives.nativeBpHttpDownlaodRecvStart(contentLen, m_addressOfHttpObject);
				}
				
				while(true)
				{				
					if ( readSizeToTotal >= bytes.length )
					{
						// Doubles the array but never beyond the limit; with a 3,072,000 limit it
						// grows 1,024,000 → 2,048,000 → 3,072,000.
						bytes = Arrays.copyOf(bytes, (int)Math.min((long)readBufferSize, (long)bytes.length * 2));
					}
					
					try
					{
						// Reads into the unused tail of the array; one read may return fewer bytes
						// than asked for.
						readSize = is.read(bytes, readSizeToTotal, bytes.length-readSizeToTotal);
					}
					catch (IOException e) 
					{
						inputExceptionData("WEB NET_FAIL [IOException]");
						ExceptionToast("WEB NET_FAIL [IOException]");
						
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
						break;
					}
					
					if ( readSize == -1 )			// End
					{	
						break;
					}
					
					readSizeToTotal += readSize;
					
					if( !IsRecvCancel() )
					{				
						// Progress carries the bytes of this read, not the running total.
						Natives.nativeBpHttpDownloadRecving(readSize, m_addressOfHttpObject);
					}
					
					// Stops at the limit without waiting for end of stream, so bytes beyond it are
					// never read.
					if ( readSizeToTotal >= readBufferSize )
					{
						break;
					}					
				} // while
				
				try
				{
					is.close();
				}
				catch (IOException e) 
				{
					inputExceptionData("WEB NET_FAIL [IOException]");
					ExceptionToast("WEB NET_FAIL [IOException]");
					
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
				}
				
				if( !IsRecvCancel() )
				{	
					// The array may be longer than the data; only the first readSizeToTotal bytes
					// are valid.
					Natives.nativeBpHttpDownloadRecvEnd(bytes, readSizeToTotal, m_addressOfHttpObject);
				}
			} /////////////////////////////////////////////////////////try
			catch (Exception e)
			{
				// Any exception that escapes the inner handlers lands here, whatever its type. It
				// is logged and reported with code 2.
				try 
				{
					inputExceptionData("WEB NET_FAIL [SocketTimeoutException]");
				}
				catch (IOException e1) 
				{
					e1.printStackTrace();
				}
				catch (Exception e2) 
				{
					e2.printStackTrace();
				}
				
				ExceptionToast("WEB NET_FAIL [SocketTimeoutException]");
				
				Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg_TimeOut);				
				e.printStackTrace();
			}
			
			// The connection and the thread reference are released after every outcome, whether
			// success, failure or cancel, unless a newer request has taken them over.
			if ( http != null && m_PostTypeThread == this )
			{
				http.disconnect();
				http = null;
			}
			
			if ( m_PostTypeThread == this )
			{
				m_PostTypeThread.interrupt();
				m_PostTypeThread = null;
			}
			
			System.gc();
		}
	} // Get/Post Send/Recv Thread
	
	/**
	 * Stops from another thread by disconnecting the shared connection and dropping the thread
	 * reference, so the worker skips its own release at the end. No cancel callback is sent from
	 * here.
	 */
	public void RecvStop()
	{
		if ( http != null )
		{
			http.disconnect();
			http = null;
		}
		
		if ( m_PostTypeThread != null )
		{
			m_PostTypeThread.interrupt();
			m_PostTypeThread = null;
		}
	}
	
	
	/**
	 * Sets Content-Type, then adds custom headers, pairing key i with value i. The default type is
	 * form-urlencoded, or multipart/form-data with the fixed boundary for a file upload.
	 */
	private void HandleHttpHeader(HttpURLConnection http)
	{
		if( m_szContentType == null ) //SetContentType
		{
			// The default is stored in the field, so it stays until the next Download_Start
			// replaces it.
			m_szContentType = "application/x-www-form-urlencoded";
			
			if ( m_PostDataFileNameInServer != null )
			{
				String BOUNDARY = "0xbOuNdArY";
				m_szContentType = "multipart/form-data; boundary=" + BOUNDARY;
			}
		}
		http.setRequestProperty("Content-Type", m_szContentType);
		
		//Header
		if ( m_HeaderKeyJSON != null && m_HeaderValueJSON != null && m_HeaderKeyJSON.length() != 0 )
		{
			// If the value array is shorter than the key array, getString throws for the missing
			// index; that header is skipped and the loop goes on.
			for ( int i=0;i<m_HeaderKeyJSON.length();i++ )
			{
				try 
				{
					http.setRequestProperty(m_HeaderKeyJSON.getString(i), m_HeaderValueJSON.getString(i));
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	
	}
}

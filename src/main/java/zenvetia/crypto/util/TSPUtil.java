/*
 * Requests time stamps from a TSA server over a plain TCP socket and checks time-stamp tokens.
 * Built with server, port, id and password, it sends a request through getResponse, checks the
 * reply's status and signature, and keeps the token in tst. Built from an encoded or Base64 token,
 * verifyTimeStampToken parses and checks it into tst instead. The time and serial getters read
 * tst, so one of these paths must succeed first. Failures return null or false and leave a message
 * and code for getErrorMsg.
 */
package zenvetia.crypto.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.tsp.TimeStampReq;
import zenvetia.crypto.x509.tsp.TimeStampResp;
import zenvetia.crypto.x509.tsp.TimeStampToken;


public class TSPUtil
{
	private String		server;
	private int			port;
	private String		id;
	private String		passwd;
	/**
	 * Milliseconds; getResponse uses it as the probe's connect timeout and as the request socket's
	 * read timeout.
	 */
	private int			setTime			= 60000;
	private String		hashalgo		= "SHA1";
	/**
	 * Only "rfc3161", in any letter case, picks the RFC 3161 request form; the default "" hashes
	 * the text with MDUtil first.
	 */
	private String		rfc				= "";
	private String		errorMsg		= null;
	
	private String		errorCode		= "Error";
	private TimeStampToken	tst			= null;
	byte[]				timeStampToken	= null;
	TimeStampResp		timeStampResp;
	private byte[]		digest;
	private byte[]		resp;
	public TSPUtil(String serverIP,int port,String id,String passwd)
	{
		server		= serverIP;
		this.port	= port;
	    	this.id		= id;
	    	this.passwd	= passwd;
	}
	public TSPUtil(String base64TimeStampToken)
	{
		try
		{	
			// If decoding fails the exception is swallowed and timeStampToken stays null, so
			// verifyTimeStampToken reports Error_00198.
			timeStampToken = Base64Util.decode(base64TimeStampToken);
		}
		catch(Exception e)
		{
		}
	}

	public TSPUtil(byte[] encodedTimeStampToken)
	{
		timeStampToken = encodedTimeStampToken;
	}

	public void setTimeout(int time)
	{
		setTime = time;
	}

	public void setHashAlgorithms(String algo)
	{
		hashalgo = algo;
	}
	
	public void setRFCType(String rfctype)
	{
		rfc = rfctype;
	}
	
	public boolean verifyTimeStampToken()
	{
		if(timeStampToken == null)
		{
			errorMsg = "잘못된 타임 스탬프 토큰 값 입니다.";
			errorCode = "Error_00198";
			return false;
		}
		try
		{
			tst = new TimeStampToken(timeStampToken);
		}
		catch(Asn1Exception asn1e)
		{
			errorMsg = "타임 스탬프 토큰 디코딩에 실패 했습니다.";
			errorCode = "Error_00199";
			return false;
		}
		
		boolean bIsValid = tst.verify();
		
		if(bIsValid)
		{
			return true;
		}
		else
		{
			errorMsg = tst.getErrorMsg();
			return false;
		}
	}
	
	public String getCallCertificate(String org)
	{
		// With id "a" and password "b", the request carries "a$b".
		String		idAndPass	= id+"$"+passwd;
		byte[] 		orgBytes	= org.getBytes();
		TimeStampReq	tsr			= null;
	
		try
		{
			// hashalgo reaches only the RFC 3161 request; the other branch hashes the
			// platform-default-charset bytes of org itself.
			if(rfc.toLowerCase().equals("rfc3161"))
			{
				tsr		= new TimeStampReq(idAndPass,org,hashalgo);
				resp	= getResponse(tsr);
			}
			else
			{
				MDUtil mu = new MDUtil();
				
				byte[] hashedBytes 	= mu.digest(orgBytes);
		
				tsr		= new TimeStampReq(hashedBytes,idAndPass);
				resp	= getResponse(tsr);
			}
		}
		catch(Exception e) 
		{
			errorMsg = "TSA 서버로 부터 응답을 받지 못했습니다.";
			errorCode = "Error_00200";
			return null;
		}
		try
		{
			
		      timeStampResp = new TimeStampResp(resp);
		      // Statuses 0 and 1 go on to verification, 2 to 5 return null with the status name
		      // and an unchanged errorCode, and any other value also goes on to verification.
		      if(timeStampResp.getStatusCode() == 0 ||	timeStampResp.getStatusCode() == 1)
		      {
		    	  
		      }
		      else
		      {
		    	  if(timeStampResp.getStatusCode() == 2)
		    	  {
		    		  errorMsg = "rejection";
		    		  return null;
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 3)
		    	  {
		    		  errorMsg = "waiting";
		    		  return null;
		    		  
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 4)
		    	  {
		    		  errorMsg = "revocationWarning";
		    		  return null; 
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 5)
		    	  {
		    		  errorMsg = "revocationNotification";
		    		  return null;
		    	  }
		      }
		      
		      boolean verifyOK = timeStampResp.verify(tsr);
		      if(!verifyOK)
		      {
		    	  errorMsg = "응답 메시지 검증을 실패 했습니다.";
		    	  errorCode = "Error_00201";
		      	return null;
		      }

				
				tst = timeStampResp.getTimeStampToken();				
				// Unlike getTimeStamp, this also caches the token's signed message digest and
				// keeps the raw reply in the field resp.
				digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
				return timeStampResp.getTimeStampTokenString();
		}
		catch(Exception e)
		{
			errorMsg = e.toString();
			return null;
		}
	}
	
	public String getTimeStamp(String org)
	{
		String		idAndPass	= id+"$"+passwd;
		byte[]		orgBytes	= org.getBytes();
		byte[] 		resp 		= null;
		TimeStampReq	tsr = null;
		try
		{
			if(rfc.toLowerCase().equals("rfc3161"))
			{
				tsr		= new TimeStampReq(idAndPass,org,hashalgo);
				resp	= getResponse(tsr);
			}
			else
			{
				MDUtil mu = new MDUtil();
				
				byte[] hashedBytes 	= mu.digest(orgBytes);
		
				tsr	= new TimeStampReq(hashedBytes,idAndPass);
				resp = getResponse(tsr);
			}
		}
		catch(Exception e)
		{
			errorMsg = "TSA 서버로 부터 응답을 받지 못했습니다.";
			errorCode = "Error_00200";
			return null;
		}
		try
		{
			timeStampResp = new TimeStampResp(resp);
		      
		      if(timeStampResp.getStatusCode() == 0 ||	timeStampResp.getStatusCode() == 1)
		      {
		    	  
		      }
		      else
		      {
		    	  if(timeStampResp.getStatusCode() == 2)
		    	  {
		    		  errorMsg = "rejection";
		    		  return null;
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 3)
		    	  {
		    		  errorMsg = "waiting";
		    		  return null;
		    		  
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 4)
		    	  {
		    		  errorMsg = "revocationWarning";
		    		  return null; 
		    	  }
		    	  else if(timeStampResp.getStatusCode() == 5)
		    	  {
		    		  errorMsg = "revocationNotification";
		    		  return null;
		    	  }
		      }
			boolean verifyOK = timeStampResp.verify(tsr);
			
			if(!verifyOK)
			{
				errorMsg = "응답 메시지 검증을 실패 했습니다.";
				errorCode = "Error_00201";
				return null;
			}
			
			tst = timeStampResp.getTimeStampToken();			
			return timeStampResp.getTimeStampTokenString();
		}
		catch(Exception e)
		{
			this.errorMsg = e.toString();
			return null;
		}
	}


	public String getGTimeWithz()
	{
		// This getter, the other time getters and getSerialNumber dereference tst without a check.
		return tst.getGeneralizedTimeString();
	}

	public String getGTime()
	{
		// Keeps the first 14 characters, year through seconds in GeneralizedTime layout, dropping
		// what getGTimeWithz shows after them.
		return tst.getGeneralizedTimeString().substring(0,14);
	}

	public String getLTime()
	{
		return tst.getLocalTimeString();
	}

	public String getTime()
	{
		return tst.getTimeString();
	}

	public byte[] getMessageDigest()
	{
		// Refreshes from tst when one exists; otherwise it returns the cached digest, which is
		// null before any token.
		if(tst != null)
		{
			digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		return digest;
	}

	public String getBase64MessageDigest()
	{
		if(tst != null)
		{
			digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		if(digest != null)
		{
			return Base64Util.encode(digest);
		}
		else
		{
			return null;
		}
	}

	public String getHexMessageDigest()
	{
		if(tst != null)
		{
			digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		if(digest != null)
		{
			return KicaUtil.toHexString(digest).toUpperCase();
		}
		else
		{
			return null;
		}
	}
	
	public int getSerialNumber()
	{
		return tst.getSerialNumber();
	}

 /**
  * Sends one framed request and returns the reply body, or null when the announced length is zero
  * or less; connection and I/O errors go to the caller.
  */
 public byte[] getResponse(TimeStampReq tsr) throws Exception
	{
		byte[] respBytes = null;
		
		byte[] tsrBytes = tsr.encode();
		byte msgType = 0;		
		
		Socket tempsoc = null;
		
		// probe the server with the configured connect timeout first
		try
		{
		    // The Socket(host, port) constructor used below has no connect timeout. This probe
		    // bounds the wait, and the method throws if it fails.
		    tempsoc = new Socket();
		    tempsoc.connect(new InetSocketAddress(server, port),setTime);
	    }
	    catch(Exception e)
	    {		    	
	        // The finally closes the probe in every case, so the request below opens a second
	        // connection.
	        throw new Exception(e);
	    }
	    finally
	    {
	        if (tempsoc != null)
	        {
	            tempsoc.close();
	        }
	    }	    
		
		Socket soc = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		
		soc = new Socket( server, port );
		try
		{
		soc.setTcpNoDelay(true);
        // Each blocking read then throws SocketTimeoutException after setTime ms without data.
        soc.setSoTimeout(setTime);
		
		// frame: length (type byte + request), type byte, request
		dos = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
		// The length counts the type byte, so a 300-byte request is announced as 301.
		dos.writeInt((tsrBytes.length+1));
		dos.write(msgType);
		dos.write(tsrBytes, 0, tsrBytes.length);
		dos.flush();
		
		dis = new DataInputStream(new BufferedInputStream(soc.getInputStream()));
		
		int len = dis.readInt();
		
		if(len > 0)
		{
			// The reply's type byte is read and discarded; since len counts it, only len-1 body
			// bytes follow.
			dis.readByte();
			respBytes = readBytes(dis, len-1);
		}
		else
		{
			System.out.println("no recv data...");
			return null;
		}
		
		soc.close();
		if(dis != null) dis.close();
		if(dos != null) dos.close();
		
		return respBytes;
		}
		finally
		{
			soc.close();
		}
	}

	private static byte[] readBytes(DataInputStream in, int length) throws IOException
	{
		// The starting capacity is capped at 8192, so a large announced length allocates only as
		// bytes arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while(remaining > 0)
		{
			// read can return fewer bytes than asked, so this loops: 20000 bytes come in chunks of
			// at most 8192, such as 8192, 8192 and 3616. An early end of stream throws
			// EOFException.
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if(n < 0)
			{
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	public String getErrorMsg(String langMode)
	{
	    CommonLog commonlog = new CommonLog();
	
	    if(langMode.equals("1"))
	    {
	    	return errorMsg;
	    }
	    else if(langMode.equals("2"))
	    {
	        return commonlog.convertLogLang(errorCode, langMode);
	    }
	    else
	    {
	        return "1: Korean, 2: English Error Message return. language mode check.";
	    }
	}

	public String getErrorMsg()
	{
	    return this.errorMsg;
	}
}

/*
 * Runs a client session with a server over one TCP connection. The constructor connects, login
 * authenticates with a signed bind request and receives a session key, and doOperation then
 * exchanges string requests and replies encrypted with that key. login must succeed before
 * writeRequest, readResponse or doOperation, because it creates the key and ciphers they use.
 * Failures do not throw: methods return false or null and leave a message for getErrMsg, while a
 * successful doOperation leaves the reply body for getData.
 */
package zenvetia.pkix.opp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import java.security.Signature;
import javax.crypto.spec.DESKeySpec;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

public class SessionInfo implements OperationCode{

	/**
	 * If connecting fails, the streams stay null and only an error message is recorded. A later
	 * login then fails inside its exception handler and returns false.
	 */
	public SessionInfo(String caAddress, int opPort) {
		try{
			Socket sock = new Socket(caAddress, opPort);
			sock.setTcpNoDelay(true);
			fromServerStream = new DataInputStream(sock.getInputStream());
			toServerStream = new DataOutputStream(sock.getOutputStream());
		}catch(Exception e){
			System.out.println("SessionInfo Exception: "+e.toString());
			putErrMsg("CA서버에 연결할 수 없습니다.");
		}
	}

	protected void setDebug(boolean ischeck){
		isDebug = ischeck;
	}
	
	protected void setDataEncoding(String charset){
		charsetString = charset;
	}

	public void setIslittle2Big(boolean islittle2Big) {
		this.islittle2Big = islittle2Big;
	}

	//로그인 과정
	public boolean login(PrivateKey admPrivKey, Certificate admCertificate)
	{
		BindRequest bindRequest;
		BindRequestInput bindRequestInput;
		BindResponse bindResponse;
		Cipher rsaCipher;
		SecretKeyFactory keyFactory;
		DESKeySpec desKeySpec;
		AlgorithmId signAlgoID;
		byte[] signValue, bindResponseMsg;
		int bindResponseLength;
		byte[] symmKey;
		Debug.log( isDebug, "SessionInfo login function");	
		Debug.log( isDebug, "input admPrivKey: " + (admPrivKey != null ? admPrivKey.getAlgorithm() : null));
		Debug.log( isDebug, "input admCertificate: " + admCertificate);		
		try{			
			bindRequestInput = new BindRequestInput(admCertificate);	
			this.admPrivKey = admPrivKey;	
			//아래라인에서 signature 생성
			signValue = sign(bindRequestInput.encode());
			Debug.log( isDebug, "var signValue: " + signValue);
			if(signValue == null){
				return false;
			}
			signAlgoID = new AlgorithmId(OID.getAlgOid(signAlgo), null);
			bindRequest = new BindRequest(bindRequestInput, signAlgoID, signValue);			
			// The four-byte length counts the type byte 16 plus the encoded request; for example,
			// a 200-byte request is announced as 201.
			toServerStream.writeInt(bindRequest.encode().length+1);
			toServerStream.write(16);
			toServerStream.write(bindRequest.encode());
			toServerStream.flush();		
			bindResponseLength = fromServerStream.readInt();
			// Discards the reply's type byte, which the length includes, so the body is the length
			// minus one.
			fromServerStream.readByte();			
			bindResponseMsg = new byte[bindResponseLength-1];
			fromServerStream.readFully(bindResponseMsg);						
			bindResponse = new BindResponse(bindResponseMsg, charsetString);
			operatorID = bindResponse.getOperator();
			Debug.log( isDebug, "var operatorID: " + operatorID);
			rsaCipher = Cipher.getInstance(asymmEncAlgo,"ZenveTia_advance");
			rsaCipher.init(Cipher.DECRYPT_MODE, admPrivKey);
			// Decrypts the session key with the admin private key. DESKeySpec then needs at least
			// eight bytes from the result.
			symmKey = rsaCipher.doFinal(bindResponse.getEncSymmKey());			
			desKeySpec = new DESKeySpec(symmKey);
			keyFactory = SecretKeyFactory.getInstance("DES","ZenveTia_advance");
			desKey = keyFactory.generateSecret(desKeySpec);
			// The two ciphers are created here but initialised again for every message in
			// writeRequest and readResponse.
			enCipher = Cipher.getInstance(symmEncAlgo,"ZenveTia_advance" );
			deCipher = Cipher.getInstance(symmEncAlgo,"ZenveTia_advance" );					
		}catch(Exception e){
			Debug.log( isDebug, "Exception: " + e.toString());
			putErrMsg("CA서버로 로그인을 할 수 없습니다.");
			return false;
		}
		return true;
	}
	
	/**
	 * Closing a socket's stream also closes the socket. Errors are ignored, and the key and
	 * ciphers are left as they are.
	 */
	public void logout(){
		try{
			toServerStream.close();
			fromServerStream.close();
		}catch(Exception e){};
	}

	/**
	 * Reverses the four bytes of an int; for example, 0x00000010 becomes 0x10000000, and applying
	 * it twice restores the value.
	 */
	private int little2Big(int v) 
   	{ 
       	return (v >>> 24) | (v << 24) |(v << 8 & 0x00FF0000) | (v >> 8 & 0x0000FF00); 
   	} 

	//writeRequest
	public boolean writeRequest(byte opCode,byte[] reqPdu)
	{
		// Builds an inner message of opcode byte, the int 1, the payload length and the payload,
		// so a 5-byte payload gives 1+4+4+5 = 14 bytes. The whole message is encrypted and sent
		// behind a plain four-byte ciphertext length. Any exception, including one from a call
		// before login, returns false with an error message.
		ZenvetiaOutputStream msgOutputStream;
		byte[] encData;
		boolean writeCheck = false;	
	        Debug.log(isDebug,"SessionInfo writeRequest function");	
	        Debug.log(isDebug,"input opCode: " + opCode);	
	        Debug.log(isDebug,"input reqPdu: " + reqPdu);	
	
		try{			
			msgOutputStream = new ZenvetiaOutputStream();
			msgOutputStream.writeByte(opCode);
			msgOutputStream.writeInt(1);			
			Debug.log(isDebug,"writeRequest Endian: " + reqPdu.length);
			// The length is byte-swapped only when islittle2Big is false and os.name contains
			// Linux. readResponse uses the same rule, so the two must change together.
			if( islittle2Big )
			{
				msgOutputStream.writeInt(reqPdu.length);		
			}
			else
			{
				if(System.getProperty("os.name").indexOf("Linux")>-1)
				{
					msgOutputStream.writeInt(little2Big(reqPdu.length));		
				}
				else
				{
					msgOutputStream.writeInt(reqPdu.length);
				}
			}
			msgOutputStream.writeBytes(reqPdu);			
			msgOutputStream.flush();
			enCipher.init(Cipher.ENCRYPT_MODE, desKey);
			encData = enCipher.doFinal(msgOutputStream.toByteArray());
			toServerStream.writeInt(encData.length);
			toServerStream.write(encData);
			toServerStream.flush();
			writeCheck = true;
		}catch(Exception e){
			Debug.log(isDebug,"Exception: " + e.toString());
			putErrMsg("CA서버로 데이터 전송에 실패했습니다.");
		}
		return writeCheck;
	}


	/**
	 * Reads a length-prefixed ciphertext and decrypts it with the session key. Parses one skipped
	 * byte, two ints (the second being the payload length) and then the payload. opCode is only
	 * logged. A read or decryption failure returns null without setting an error message;
	 * doOperation sets one.
	 */
	public String readResponse(byte opCode)
	{
		int repLength, nRec, nData;
		DataInputStream dataHandler;
		byte[] repMsg, decData, opResData;
	    Debug.log(isDebug,"SessionInfo readResponse function");	
	    Debug.log(isDebug,"input opCode: " + opCode);	

		try{			
			//이어지는 데이터를 읽어와서 DES를 통해서 복호화 시킴
			repLength = fromServerStream.readInt();
			repMsg = new byte[repLength];
			fromServerStream.readFully(repMsg);			
			deCipher.init(Cipher.DECRYPT_MODE, desKey);
			decData = deCipher.doFinal(repMsg);
			
			//읽어온데이터를 풀어 해쳐버려~~~~
			dataHandler = new DataInputStream(new ByteArrayInputStream(decData));
			dataHandler.readByte();
	
			nRec	= dataHandler.readInt();
			nData	= dataHandler.readInt();
			//Linux에서는 바이트 순서를 뒤집음
			if( !islittle2Big && System.getProperty("os.name").indexOf("Linux")>-1)
			{
				nRec = little2Big(nRec);
				nData = little2Big(nData);
			}
			opResData = new byte[nData];
			dataHandler.readFully(opResData);
			dataHandler.close();
		}catch(Exception e){
	        e.printStackTrace();
	    	Debug.log( isDebug,"Exception: " + e.toString());
			return null;
		}

	    try{
		// An empty charsetString means the platform default charset, and an unsupported charset
		// name also falls back to it.
		if(charsetString.equals(""))
		{
		    Debug.log(isDebug, "var new String(opResData): " + new String(opResData));    
		    return new String(opResData);
		}
		else{
	    	Debug.log(isDebug, "var new String(opResData, \'" + charsetString + "\'): " + new String(opResData, charsetString));
                    return new String(opResData, charsetString);
		}

	    }catch (UnsupportedEncodingException e){
	    	Debug.log( isDebug,"Exception: " + e.toString());
	    	return new String(opResData);
	    }
	}
        
	public void putErrMsg( String msg){
		errMsg = msg;
	}	

	public void putData(String responseData){
		this.responseData = responseData;
	}
	
	public String getErrMsg(){
		return errMsg;
	}
	public String getErrorMsg(){
		return errMsg;
	}

	
	public String getData(){
		return responseData;
	}	
	
	/**
	 * A reply not starting with ok becomes the error message, with its first four characters and
	 * its last character removed when it is longer than four; for example, "no: bad input!" gives
	 * "bad input". An ok reply longer than three characters loses its first three characters and
	 * its last one before it is stored for getData; for example, "ok$abc$" gives "abc". A shorter
	 * ok reply leaves the previous data in place.
	 */
	public boolean doOperation(byte opCode, String reqPdu)
	{
		String resPdu;
		boolean doOperationCheck = false;	
		
		Debug.log( isDebug, "doOperation function");	
		Debug.log( isDebug, "input opCode: "+ opCode);	
		Debug.log( isDebug, "input reqPdu: "+ reqPdu);	
		try{
			byte[] reqPduBytes=null;
			if(charsetString.equals(""))
			     reqPduBytes = reqPdu.getBytes();
			else
			     reqPduBytes = reqPdu.getBytes(charsetString);     
			doOperationCheck = writeRequest(opCode, reqPduBytes);
		}catch(UnsupportedEncodingException e){
			Debug.log( isDebug, "UnsupportedEncodingException: " +e.toString());
			putErrMsg("지원하지 않는 문자셋입니다.");
		}
		if(!doOperationCheck){
			return false;
		}		
		resPdu = readResponse(opCode);
		Debug.log( isDebug, "var resPdu: " + resPdu);		
		if(resPdu == null){
			putErrMsg("CA서버로부터 데이터 수신에 실패했습니다.");
			return false;
		}else if (!resPdu.startsWith("ok")){
			putErrMsg(resPdu.length() > 4 ? resPdu.substring(4, resPdu.length()-1) : resPdu);
			return false;
		}else{
			if(resPdu.length() > 3){
				putData(resPdu.substring(3,resPdu.length()-1));
			}
			return true;
		}
	}	

	/**
	 * Signs with signAlgo, using the key stored by login. Any exception yields null and an error
	 * message.
	 */
	public byte[] sign(byte[] data){		
		Signature signer;
		Debug.log(isDebug, "sign function");
		Debug.log(isDebug, "input data: " + data);	
		try{
			byte[] signature;
			signer = Signature.getInstance(signAlgo, "ZenveTia_advance");
			signer.initSign(admPrivKey);
			signer.update(data);
			signature = signer.sign();
			return signature;
		}catch(Exception e){
			Debug.log(isDebug, "Exception: " + e.toString());
			putErrMsg("전자서명 생성에 실패했습니다.");
			return null;	
		}
	}

	public String signToHexString(byte[] data){
		byte[] signature = sign(data);
		return signature == null ? null : toHexString(signature);
	}
	/**
	 * Writes each byte as two lowercase hex digits, adding a leading zero where needed; for
	 * example, 10 gives 0a and -1 gives ff. An empty array gives an empty string.
	 */
	public String toHexString(byte[] binData){
		StringBuffer sb = new StringBuffer();
		String unit = "";
		for(int i =0; i < binData.length; i++){
                unit = Integer.toHexString((int)binData[i]&0xff);
			if(unit.length() == 1){
				unit = "0" + unit;		
			}	
			sb.append(unit);
		}	
		return sb.toString();
	}

	public String getOperatorID(){
		return operatorID;
	}

	private String signAlgo = "SHA2withRSA";
	private String asymmEncAlgo = "RSA";
	private String symmEncAlgo = "DES/OFB/PKCS5Padding";
	private DataInputStream fromServerStream;
	private DataOutputStream toServerStream;
	private Cipher enCipher;
	private Cipher deCipher;
	private String operatorID;
	private SecretKey desKey;
	private PrivateKey admPrivKey;
	private String errMsg;
	private String responseData;
	private boolean isDebug = false;
	/**
	 * An empty value selects the platform default charset. islittle2Big set to true keeps lengths
	 * unswapped on every system.
	 */
	private String charsetString = "";
	private boolean islittle2Big = false; 
}

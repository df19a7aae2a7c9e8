/*
 * Builds a time-stamp request as an ASN.1 sequence and keeps the message hash and nonce so the
 * response can be checked against them. Two constructors emit version 0, a nonce tagged [1], a
 * SHA-1 imprint tagged [2] and extensions tagged [3]. The third follows RFC 3161 with version 1, a
 * MessageImprint, an untagged nonce, certReq set to TRUE and an extension tagged [0].
 */
package zenvetia.crypto.x509.tsp;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.ByteUtil;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.Extensions;

public class TimeStampReq extends Sequence {

	int version = 0;
	private byte[] nonce;
	private Extensions ext;
	private byte[] hashedBytes;

	/**시간정보 요청시 기본정보 생성
	 * @param orgString
	 * @throws Exception
	 */
	public TimeStampReq(String orgString) throws Exception {


		// 기본 정보
		zenvetia.crypto.asn1.Integer versionInteger = new zenvetia.crypto.asn1.Integer(version);

		this.addComponent(versionInteger);

		// The 4 random bytes become a signed BigInteger, so a first byte of 0x80 or above yields a
		// negative nonce value.
		nonce = RandomUtil.genRand(4);
		zenvetia.crypto.asn1.Integer nonceInteger = new zenvetia.crypto.asn1.Integer(new BigInteger(nonce)); // 4바이트 랜덤 nonce
		nonceInteger.setTagNumber(1);
		// -128 is 0x80, the context-specific class bits, giving this element tag [1] in that
		// class.
		nonceInteger.setTagClass((byte) -128);

		this.addComponent(nonceInteger);


		// Explicit
		Explicit expMessageImprint = new Explicit();
		AlgorithmId algoID = new AlgorithmId("1.3.14.3.2.26", false);
		MDUtil mu = new MDUtil("SHA1");
		// hashedBytes keeps the digest so it can later be compared with the imprint in the
		// response.
		hashedBytes = mu.digest(orgString.getBytes());
		OctetString hashedMessage = new OctetString( hashedBytes );

		expMessageImprint.addComponent( algoID );
		expMessageImprint.addComponent( hashedMessage );
		expMessageImprint.setTagNumber(2);
		expMessageImprint.setTagClass((byte) -128);     

		this.addComponent(expMessageImprint);

		// 사업자 아이디

		Extension ext = new Extension("2.5.4.4", "TSA_ID$TSA_PASSWORD".getBytes());
		Vector vec = new Vector();
		vec.add(ext);
		Extensions exts = new Extensions(vec);

		// Explicit
		Explicit expExtension = new Explicit();
		expExtension.addComponent(exts);
		expExtension.setTagNumber(3);
		expExtension.setTagClass((byte) -128);

		this.addComponent(expExtension);    

	}

	/**
	 * Takes a precomputed digest and labels it SHA-1 whatever its length, so callers must pass a
	 * SHA-1 hash. The credential string is stored in the extension value as default-charset bytes.
	 */
	public TimeStampReq(byte[] hashedBytes, String idAndPass) throws Exception {

		zenvetia.crypto.asn1.Integer versionInteger = new zenvetia.crypto.asn1.Integer(version);
		this.addComponent(versionInteger);
		
		nonce = RandomUtil.genRand(4);
		

		zenvetia.crypto.asn1.Integer nonceInteger = new zenvetia.crypto.asn1.Integer(new BigInteger(nonce)); 	
		nonceInteger.setTagNumber(1);
		nonceInteger.setTagClass((byte) -128);
		
		this.addComponent(nonceInteger);
		
		// Explicit
		Explicit expMessageImprint = new Explicit();
	    AlgorithmId algoID = new AlgorithmId("1.3.14.3.2.26", false);
	    // The caller's array is stored, not copied, so later changes to it also change what
	    // getHashedBytes returns.
	    this.hashedBytes = hashedBytes;
	    
	    OctetString hashedMessage = new OctetString( hashedBytes );
	    
	    expMessageImprint.addComponent( algoID );
	    expMessageImprint.addComponent( hashedMessage );
	    expMessageImprint.setTagNumber(2);    
	    expMessageImprint.setTagClass((byte) -128);
	    
	    this.addComponent(expMessageImprint);
	    
	    // 사업자 아이디 

    Extension ext = new Extension("2.5.4.4", idAndPass.getBytes());
    Vector vec = new Vector();
    vec.add(ext);
    Extensions exts = new Extensions(vec);

    // Explicit
    Explicit expExtension = new Explicit();
    expExtension.addComponent(exts);
	expExtension.setTagNumber(3);
	expExtension.setTagClass((byte) -128);
	    
	this.addComponent(expExtension);
	}

//	RFC3161
	public TimeStampReq(String idAndPass, String orgString, String hashalgo) throws Exception {

//			 기본 정보
		int rfc3161_version = 1;	    
		zenvetia.crypto.asn1.Integer versionInteger = new zenvetia.crypto.asn1.Integer(rfc3161_version);

//			 인증 정보
		MessageImprint messageImp = new MessageImprint(orgString,hashalgo);
		hashedBytes = messageImp.getHashedBytes();

		// 4바이트 랜덤 값을 양수로 만들어 nonce로 사용
		byte[] randbyte = new byte[4];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(randbyte);
		// Math.abs maps a negative int to its positive value, e.g. -5 becomes 5, before intToByte
		// writes it back as the nonce bytes.
		int tempint = ByteUtil.byteToint(randbyte);

		tempint=Math.abs(tempint);
		byte[] temprand = ByteUtil.intToByte(tempint);
		nonce = temprand;

		// This local nonce shadows the field, so this.nonce is needed to reach the stored bytes.
		zenvetia.crypto.asn1.Integer nonce = new zenvetia.crypto.asn1.Integer(new BigInteger(this.nonce));
		
		// 0xff is the DER content byte for TRUE. In RFC 3161, certReq TRUE asks the TSA to include
		// its signing certificate in the response.
		zenvetia.crypto.asn1.Boolean certReq = new zenvetia.crypto.asn1.Boolean(0xff);

    	  //extension 정보 받아서 입력하기
    	  Extension ext = new Extension("2.5.4.4", idAndPass.getBytes());
    	  
    	  //Explicit
    	  Explicit expExtension = new Explicit();
    	  expExtension.addComponent(ext);
    	 		
		   expExtension.setTagNumber(0);
		   expExtension.setTagClass((byte) -128);
		   
		   // 조합
		   this.addComponent(versionInteger);
		   this.addComponent(messageImp);
		   this.addComponent(nonce);
		   this.addComponent(certReq);
       this.addComponent(expExtension);

	}


  /** messageimprint 해쉬값
   */
  public byte[] getHashedBytes(){
	  return hashedBytes;
  }

  	/** nonce 값
   */
  public byte[] getNonce() {
	  return nonce;
  }
}

package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64InputStream;
import zenvetia.io.Base64OutputStream;

/**
 * Utility class for PKCS#7 signed data
 * 
 */
public class PKCS7Util {

    
    protected byte[] recvData;

    
    protected Set certSet;

    
    protected String errorMsg = "";

    protected String errorCode = "Error";

    
    protected String hashAlgorithm = "SHA1";

    
    protected String signAlgorithm = "";

    
    protected String hashOid = "1.3.14.3.2.26";
    
    protected String stackTraceMsg;

	public boolean addSign(byte[] signPrivKey, String passwd, byte[] signCert, String sourceFileName, String destFileName, int type) throws FileNotFoundException, IOException, Exception {

        byte[] fileBytes;
        
    	try {
    		fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00159";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}
        
        ContentInfo cInfo = null;

        // P7Format type is BASE64 -> convert ContentInfo from BASE64 format
        if (!isDER(fileBytes)) {
            byte[] encoded = null;
            InputStream inStream = null;
            Base64InputStream bis = null;

            try {
                inStream = new ByteArrayInputStream(fileBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            // P7Format type is DER -> convert ContentInfo from DER format
            cInfo = new ContentInfo(fileBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        byte[] recvData = sd.getSignedMessage();


        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
                errorCode = "Error_00165";

                stackTraceMsg = Debug.logException(e);
                
                return false;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        certSet.add(sigX509Cert);

        setConvertHashIdentifiers(cu.getSigAlgName());

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        if (signAlgorithm.equals("")) {
            signAlgorithm = cu.getSigAlgName();
        }

        SignUtil su = new SignUtil(this.signAlgorithm, false);
        su.signInit(signPrivKey, passwd);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, this.signAlgorithm,
                signature);


        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        byte[] p7ssBytes = null;

        if (type == 0) {
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;

            try {
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                bos.write(p7ss.encode());
                bos.flush();

                p7ssBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            } catch (Exception ex) {

            } finally {
                if (bos != null)
                    bos.close();
                if (baos != null)
                    baos.close();
            }
        } else {
            p7ssBytes = p7ss.encode();
        }

 
        try {
        	FileUtil.writeBytesToFile(p7ssBytes, destFileName);
        	
        	return true;

        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            
            stackTraceMsg = Debug.logException(ioe);
            
            throw new IOException();
        } 
    }
    
	public boolean addDOCSSign(byte[] pkey, byte[] signCert, String sourceFileName, String p7sFileName, String destFileName, int type) throws FileNotFoundException, IOException, Exception {

        byte[] fileBytes;
        
    	try {
    		fileBytes = FileUtil.readBytesFromFileName(p7sFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00159";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}
    	
        byte[] sourceFileBytes;
        
    	try {
    		sourceFileBytes = FileUtil.readBytesFromFileName(sourceFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 원문 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00166";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}        
        
        ContentInfo cInfo = null;

        // P7Format type is BASE64 -> convert ContentInfo from BASE64 format
        if (!isDER(fileBytes)) {
            byte[] encoded = null;
            InputStream inStream = null;
            Base64InputStream bis = null;

            try {
                inStream = new ByteArrayInputStream(fileBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            // P7Format type is DER -> convert ContentInfo from DER format
            cInfo = new ContentInfo(fileBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        byte[] recvData = sourceFileBytes;

        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
                errorCode = "Error_00165";

                stackTraceMsg = Debug.logException(e);
                
                return false;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        certSet.add(sigX509Cert);

        setConvertHashIdentifiers(cu.getSigAlgName());

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        if (signAlgorithm.equals("")) {
            signAlgorithm = cu.getSigAlgName();
        }

        SignUtil su = new SignUtil(this.signAlgorithm, false);
        RSAPrivateCrtKey rsaPkey = new RSAPrivateCrtKey(pkey);
        
        su.signInit(rsaPkey);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, this.signAlgorithm,
                signature);


        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        byte[] p7ssBytes = null;

        if (type == 0) {
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;

            try {
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                bos.write(p7ss.encode());
                bos.flush();

                p7ssBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            } catch (Exception ex) {

            } finally {
                if (bos != null)
                    bos.close();
                if (baos != null)
                    baos.close();
            }
        } else {
            p7ssBytes = p7ss.encode();
        }

 
        try {
        	FileUtil.writeBytesToFile(p7ssBytes, destFileName);
        	
        	return true;

        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            
            stackTraceMsg = Debug.logException(ioe);
            
            throw new IOException();
        }
    }        
    
    public String addSign(byte[] p7sBytes, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        InputStream inStream = null;
        Base64InputStream bis = null;
        byte[] encoded = null;
        ContentInfo cInfo = null;

        if (!isDER(p7sBytes)) {

            try {
                inStream = new ByteArrayInputStream(p7sBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            cInfo = new ContentInfo(p7sBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        byte[] recvData = sd.getSignedMessage();

        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        certSet.add(sigX509Cert);

        setConvertHashIdentifiers(cu.getSigAlgName());

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        if (signAlgorithm.equals("")) {
            signAlgorithm = cu.getSigAlgName();
        }

        SignUtil su = new SignUtil(this.signAlgorithm, false);
        su.signInit(signPrivKey, passwd);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, this.signAlgorithm,
                signature);

        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        String resultData = "";
        ByteArrayOutputStream baos = null;
        Base64OutputStream bos = null;

        try {
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                    "-----END PKCS7-----");
            bos.write(p7ss.encode());
            bos.flush();

            resultData = baos.toString();
            bos.close();
            baos.close();
        } catch (Exception ex) {

        } finally {
            if (bos != null)
                bos.close();
            if (baos != null)
                baos.close();
        }

        return resultData;
    }

    public String addSign(String p7s, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        return addSign(p7s.getBytes(), signPrivKey, passwd, signCert);
    }

    public byte[] addSignDer(byte[] p7sBytes, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        String p7str = addSign(p7sBytes, signPrivKey, passwd, signCert);
        InputStream inStream = null;
        Base64InputStream bis = null;
        byte[] encoded = null;

        // 기존 서명 검증 실패
        if (p7str == null) {
            return null;
        }

        if (!isDER(p7str.getBytes())) {

            try {
                inStream = new ByteArrayInputStream(p7str.getBytes());
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }

            return encoded;
        } else {
            return p7str.getBytes();
        }
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public Set getCertificateSet() {
        return certSet;
    }

    public X509Certificate[] getCertificate() {
        if (certSet == null) {
            errorMsg = "인증서 Set이 초기화 되지 않았습니다.";
            errorCode = "Error_00167";
            return null;
        }

        X509Certificate[] certArray = new X509Certificate[certSet
                .size()];
        Iterator it = certSet.iterator();
        int i = 0;

        while (it.hasNext()) {
            certArray[i++] = (X509Certificate) it.next();
        }

        return certArray;
    }

    public boolean isValidCertificate(String userDN, int anyPolicy, String[] oids) {
        X509Certificate[] certArray = getCertificate();
        boolean valid = false;

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;

        if (certArray.length > 0) {
            // 첫번째 인증서를 기준으로 검증함.
            try {
                cu = new CertUtil(certArray[0].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }

            // 첫번째 인증서의 DN이 일치하지 않을 경우
            if (!cu.getSubjectDN().equals(userDN)) {

                errorMsg = "입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다.";
                errorCode = "Error_00169";
                return false;
            }

            if (anyPolicy == 0) {
                valid = cu.isValidPolicyOid(oids);

                if (valid == false) {
                    errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                    errorCode = "Error_00168";
                    return false;
                }
            }

            // 첫번째 인증서로 검증
            valid = cu.isValid(true, null);

            if (valid == false) {
                errorMsg = cu.getErrorMsg();
                return false;
            } else {
                valid = true;
            }
        }

        return valid;
    }
    
    public boolean isValidCertificate(boolean fromZenveTia, String path) {
        X509Certificate[] certArray = getCertificate();

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;

        for (int i=0; i<certArray.length; i++) {
            
            try {
                cu = new CertUtil(certArray[i].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }
            
            boolean valid = cu.isValid(fromZenveTia, path);
            
            if (valid == false) {
                errorMsg = cu.getErrorMsg();
                return false;
            } 
        }

        return true;
    }    
    
    /**
     * Set에 들어있는 인증서들의 정책과 유효성을 검증한다.
     * do_verify가 false이면 입력받은 사용자의 DN과 일치하는 인증서만 검증하며,
     * 일치하는 인증서가 없으면 실패로 판단한다.
     *
     * @param do_verify  true일 경우 Set 내 모든 인증서를 검증
     * @param userDN     do_verify가 false일 경우 비교할 인증서 DN
     * @param anyPolicy  0일 경우에만 정책을 검증함.
     * @param oids       필수 정책 OID
     * @return           boolean
     */
    public boolean isValidCertificate(boolean do_verify, String userDN, int anyPolicy, String[] oids) {
        X509Certificate[] certArray = getCertificate();
        boolean valid = false;
        boolean ismember = false;

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;
        int len = certArray.length;

        
        /*************************************************
        * 1. 인증서 Set에 add되어 있는 인증서 전체에 대해 유효성 검증
        * 2. do_verify 값에 따라 내부 로직 분기
        *************************************************/
        for (int i=0; i<len; i++) {
            try {
                cu = new CertUtil(certArray[i].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }

            if (do_verify) {

                if (anyPolicy == 0) {
                    valid = cu.isValidPolicyOid(oids);

                    if (valid == false) {
                        errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                        errorCode = "Error_00168";
                        return false;
                    }
                }

                valid = cu.isValid(1);

                if (valid == false) {
                    errorMsg = cu.getErrorMsg();
                    return false;
                } else {
                    valid = true;
                    ismember = true;
                }

            } else {
                // 인증서의 DN이 일치하는 경우
                if (cu.getSubjectDN().equals(userDN)) {

                    if (anyPolicy == 0) {
                        valid = cu.isValidPolicyOid(oids);

                        if (valid == false) {
                            errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                            errorCode = "Error_00168";

                            return false;
                        }
                    }

                    valid = cu.isValid(1);

                    if (valid == false) {
                        errorMsg = cu.getErrorMsg();
                        return false;
                    } else {
                        valid = true;
                        ismember = true;
                    }
                }
            }
        }

        if (ismember == false) {
            errorMsg = "입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다.";
            errorCode = "Error_00169";
            
            return false;
        }

        return valid;
    }

    public boolean isValidCertificate() {
        return isValidCertificate(true, null);
    }
}

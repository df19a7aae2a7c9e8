package zenvetia.crypto.util;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64OutputStream;

public class PKCS7Util
{
    protected String errorMsg = "";
    protected String errorCode = "Error";

    protected String hashAlgorithm = "SHA1";
    protected String signAlgorithm = "";


    protected String hashOid = "1.3.14.3.2.26";
    protected String stackTraceMsg;
    
	
    public boolean genEncPassDOCSSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            return false;
        return  genDOCSSignedData(signPrivKey,passwd,signCert,sourceFileName,destFileName,type );

    }

    public boolean genEncPassSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            return false;

        return  genSignedData(signPrivKey,passwd,signCert,sourceFileName,destFileName,type );
    }
    public byte[] genEncPassSignedDataDer(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            new Exception();
        return genSignedDataDer(signPrivKey,passwd,signCert,data);
    }
    public String genEncPassSignedData(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            new Exception();
        return genSignedData(signPrivKey,passwd,signCert,data);
    }

    public boolean addEncPassDetachedSign(byte[] signPrivKey,String encpass,byte[] signCert,String datafileName,String sourceFileName,String destFileName, int type) throws FileNotFoundException, IOException, Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            return false;
        return addDetachedSign(signPrivKey, passwd, signCert, datafileName, sourceFileName, destFileName, type);

    }

    public String addEncPassDetachedSign(String data,byte[] p7sBytes,byte[] signPrivKey,String encpass,byte[] signCert)throws Exception{
        return addEncPassDetachedSign(data.getBytes(),p7sBytes,signPrivKey,encpass,signCert);
    }
    public String addEncPassDetachedSign(byte[] data,byte[] p7sBytes,byte[] signPrivKey,String encpass,byte[] signCert)throws Exception{
        //decrypt passwd
        String passwd = decPasswd(encpass);
        if(passwd == null)
            new Exception();
        return addDetachedSign(data,p7sBytes, signPrivKey,passwd,signCert);
    }


    public boolean genEncPassDetachedSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException,Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            new Exception();

        return genDetachedSignedData(signPrivKey,passwd, signCert, sourceFileName, destFileName,type);
    }

    public byte[] genEncPassDetachedSignedDataDer(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            new Exception();

        return genDetachedSignedDataDer(signPrivKey, passwd, signCert, data);

    }

    public String genEncPassDetachedSignedData(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            new Exception();

        return genDetachedSignedData(signPrivKey, passwd, signCert, data);

    }


    public byte[] genSignedDataDer(byte[] signPrivKey,String passwd,byte[] signCert,byte[] data) throws Exception{
        ContentInfo p7s = null;
        // 4: content attached
        p7s = signedData(signPrivKey,passwd,signCert,data,4);

        if(p7s == null)
            throw new Exception();
        return p7s.encode();

    }
    public boolean genSignedData(byte[] signPrivKey,String passwd,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        p7s = signedData(signPrivKey,passwd,signCert,fileBytes,4);

        if(p7s == null)
            throw new Exception();

        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }


    public boolean genDOCSSignedData(byte[] pkey,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        p7s = signedData(pkey,signCert,fileBytes,3);

        if(p7s == null)
            throw new Exception();

        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }

    public boolean genDOCSSignedData(byte[] signPrivKey,String passwd,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        p7s = signedData(signPrivKey,passwd,signCert,fileBytes,3);

        if(p7s == null)
            throw new Exception();

        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }

    protected ContentInfo signedData(byte[] signPrivKey,String passwd,byte[] signCert,byte[] data,int signType) throws Exception
    {
        ContentInfo contentInfo=null;
        if(signType == 4) {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
        } else {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
        }


        HashSet certs=null;
        X509Certificate sigX509Cert = null;
        CertUtil cu=null;

        try{
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        }catch(Exception e){
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);
            return null;
        }

        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime

        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);


        //Hash Alg indentifier config-- 인증서에 따라서 선택됨.
        setConvertHashIdentifiers(cu.getSigAlgName());

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        mu.update(data);
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        if(signAlgorithm.equals(""))
            signAlgorithm = cu.getSigAlgName();
        SignUtil su = new SignUtil(signAlgorithm,false);
        byte[] signature=null;
        try{
            su.signInit(signPrivKey,passwd);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        }catch(Exception e){
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        String digestEncryptionAlgorithm="";
        if(signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }
        else{
            digestEncryptionAlgorithm = signAlgorithm;
        }
        SignerInfo signerInfo = new SignerInfo(issuer,algoID,signedAttr,digestEncryptionAlgorithm,signature);
        signers.add(signerInfo);


        //signedData set crl null
        Set crls = null;
        SignedData signedData =new SignedData(digestAlgos,contentInfo,certs,crls,signers);

        //p7s 메시지 형식으로 완성
        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2",signedData);

        return  p7s;
    }


    protected ContentInfo signedData(byte[] signPrivKey, String passwd, byte[] signCert, InputStream is) throws Exception
    {
        ContentInfo contentInfo = null;
        contentInfo = new ContentInfo("1.2.840.113549.1.7.1",null);

        HashSet certs = null;
        X509Certificate sigX509Cert = null;
        CertUtil cu = null;

        try {
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        } catch (Exception e) {
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);


        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime
        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        //Hash Alg indentifier config-- 인증서에 따라서 선택됨.
        setConvertHashIdentifiers(cu.getSigAlgName());

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        int length = 1024;
        byte[] readBuffer = new byte[length];
        int readLength = 0;
        while ((readLength = is.read(readBuffer)) > 0) {
            mu.update(readBuffer, 0, readLength);
        }
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);


        if (signAlgorithm.equals(""))
            signAlgorithm = cu.getSigAlgName();

        SignUtil su = new SignUtil(signAlgorithm,false);
        byte[] signature = null;
        try {
            su.signInit(signPrivKey, passwd);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        } catch (Exception e) {
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        String digestEncryptionAlgorithm = "";
        if (signAlgorithm.indexOf("RSA") > -1) {
            digestEncryptionAlgorithm = "RSA";
        } else {
            digestEncryptionAlgorithm = signAlgorithm;
        }

        SignerInfo signerInfo = new SignerInfo(issuer, algoID, signedAttr, digestEncryptionAlgorithm, signature);
        signers.add(signerInfo);

        //signedData set crl null
        Set crls = null;
        SignedData signedData = new SignedData(digestAlgos, contentInfo, certs, crls, signers);

        //p7s 메시지 형식으로 완성
        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2", signedData);


        return p7s;
    }


    protected ContentInfo signedData(byte[] pkey,byte[] signCert,byte[] data,int signType) throws Exception
    {
        ContentInfo contentInfo=null;
        if(signType == 4) {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
        } else {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
        }


        HashSet certs=null;
        X509Certificate sigX509Cert = null;
        CertUtil cu=null;

        try{
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        }catch(Exception e){
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);

            return null;
        }


        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime

        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);


        //Hash Alg indentifier config-- 인증서에 따라서 선택됨.
        setConvertHashIdentifiers(cu.getSigAlgName());

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        mu.update(data);
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        if(signAlgorithm.equals(""))
            signAlgorithm = cu.getSigAlgName();
        SignUtil su = new SignUtil(signAlgorithm,false);
        byte[] signature=null;
        RSAPrivateCrtKey rsaPkey = null;
        rsaPkey = new RSAPrivateCrtKey(pkey);

        try{
            su.signInit(rsaPkey);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        }catch(Exception e){
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }


        String digestEncryptionAlgorithm="";
        if(signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }
        else{
            digestEncryptionAlgorithm = signAlgorithm;
        }
        SignerInfo signerInfo = new SignerInfo(issuer,algoID,signedAttr,digestEncryptionAlgorithm,signature);
        signers.add(signerInfo);


        Set crls = null;
        SignedData signedData =new SignedData(digestAlgos,contentInfo,certs,crls,signers);

        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2",signedData);


        return  p7s;
    }


    public String genEnvelopedData(byte[] recipCert,byte[] data) throws Exception{

        ContentInfo p7e = null;

        p7e = envelopedData(recipCert,data);

        if(p7e == null)
            throw new Exception();
        String resultData ="";

        ByteArrayOutputStream
        baos = null;
        Base64OutputStream bos = null;

        try{
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
            bos.write(p7e.encode());
            bos.flush();

            resultData = baos.toString();

            bos.close();
            baos.close();
        }catch(Exception e)
        {}
        finally{
            if(bos != null)
                bos.close();
            if(baos != null)
                baos.close();
        }


        return resultData;
    }

    public String genEnvelopedData(CertUtil[] cu,byte[] data) throws Exception{

        ContentInfo p7e = null;

        p7e = envelopedData(cu,data);

        if(p7e == null)
            throw new Exception();
        String resultData ="";

        ByteArrayOutputStream
                baos = null;
        Base64OutputStream bos = null;

        try{
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
            bos.write(p7e.encode());
            bos.flush();

            resultData = baos.toString();


            bos.close();
            baos.close();
        }catch(Exception e)
        {}
        finally{
            if(bos != null)
                bos.close();
            if(baos != null)
                baos.close();
        }

        return resultData;
    }

    public byte[] genEnvelopedDataDer(byte[] recipCert,byte[] data) throws Exception{

        ContentInfo p7e = null;

        p7e = envelopedData(recipCert,data);

        if(p7e == null)
            throw new Exception();

        return p7e.encode();
    }
    public byte[] genEnvelopedDataDer(CertUtil[] cu,byte[] data) throws Exception{

        ContentInfo p7e = null;

        p7e = envelopedData(cu,data);

        if(p7e == null)
            throw new Exception();

        return p7e.encode();
    }

}

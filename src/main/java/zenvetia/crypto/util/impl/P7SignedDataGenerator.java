/*
 * Builds PKCS7 SignedData messages and adds signers to existing ones. Keys come from bytes,
 * optionally unlocked with a password that decPassword can first decrypt, or from KMKeyFactory by
 * alias and index. Many public overloads only prepare the key and the content stream, then call
 * one of two signedData cores or one of two addSign cores. Each core picks a hash, digests the
 * content, signs the encoded signed attributes and wraps the SignedData in an outer ContentInfo.
 * The hash name and OID live in shared fields that setConvertHashIdentifiers rewrites on every
 * core call, and an empty signAlgorithm is filled from the certificate and then kept for later
 * calls on the same instance. Results come back as PEM text, DER bytes or a written file, and
 * failures set the inherited errorMsg, errorCode and stackTraceMsg fields before returning false
 * or null or throwing.
 */
package zenvetia.crypto.util.impl;

import com.ellazo.km.api.KMKeyFactory;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.security.Signature;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.CMSException;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64InputStream;

public class P7SignedDataGenerator extends P7EnvelopedDataGenerator {
    /**
     * Digest OID written into the digestAlgorithms set and into each new SignerInfo. It starts as
     * the OID that setConvertHashIdentifiers pairs with SHA1, so it matches the starting
     * hashAlgorithm.
     */
    protected String hashOid = "1.3.14.3.2.26";
    /**
     * Digest name handed to MDUtil and getMessageDigest. It must stay paired with hashOid, so
     * change both only through setConvertHashIdentifiers.
     */
    protected String hashAlgorithm = "SHA1";
    /**
     * Signature algorithm name. When it is null or empty, each signing core copies the
     * certificate's algorithm name into it, and that name then stays in effect for every later
     * call on this instance until setSignAlgorithm replaces it.
     */
    protected String signAlgorithm = "";

    /**
     * P7SignedDataGenerator
     */
    public P7SignedDataGenerator() {
        super();
    }

    /**
     * P7SignedDataGenerator
     *
     * @param algorithm
     */
    public P7SignedDataGenerator(String algorithm) {
        // Runs the no-arg constructor first so the superclass is set up before the algorithm
        // fields are written. A null algorithm throws NullPointerException inside
        // setConvertHashIdentifiers.
        this();
        signAlgorithm = algorithm;
        setConvertHashIdentifiers(algorithm);
    }

    /**
     * setSignAlgorithm
     *
     * @param signAlgorithm
     */
    public void setSignAlgorithm(String signAlgorithm) {
        // Also rewrites hashAlgorithm and hashOid from the name. The signedData cores later derive
        // them again from the certificate, while the addSign cores derive them from this field.
        this.signAlgorithm = signAlgorithm;
        setConvertHashIdentifiers(signAlgorithm);
    }

    /***************************************************************************
     * genEncPassDOCSSignedData
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공, false: 실패
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genEncPassDOCSSignedData(byte[] signPrivKey, String encpass, byte[] signCert,
                                            String sourceFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        // decPassword turns the encrypted password into plain text. A null result is reported here
        // as false rather than thrown, as in most file-based wrappers;
        // genEncPassDetachedSignedData and the file form of addEncPassSign throw instead.
        String passwd = decPassword(encpass);
        if (passwd == null)
            return false;
        // Delegates to genDOCSSignedData with the plain password, which signs in detached mode
        // (signType 3) and writes the destination file.
        return genDOCSSignedData(signPrivKey, passwd, signCert, sourceFileName,
                destFileName, type);
    }

    /***************************************************************************
     * genEncPassSignedData
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공, false: 실패
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genEncPassSignedData(byte[] signPrivKey, String encpass,
                                        byte[] signCert, String sourceFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            return false;
        // Same decrypt-then-delegate pattern, but the target embeds the file content in the
        // message (signType 4).
        return genSignedData(signPrivKey, passwd, signCert, sourceFileName,
                destFileName, type);
    }

    /***************************************************************************
     * genEncPassSignedDataDer
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param data
     * @return 바이너리 DER
     * @throws Exception
     */
    public byte[] genEncPassSignedDataDer(byte[] signPrivKey, String encpass, byte[] signCert,
                                          byte[] data) throws Exception {
        String passwd = decPassword(encpass);
        // In-memory wrappers cannot return false, so a failed decryption becomes a bare Exception
        // with no message.
        if (passwd == null)
            throw new Exception();
        // Returns DER bytes with the content embedded.
        return genSignedDataDer(signPrivKey, passwd, signCert, data);
    }

    /***************************************************************************
     * genEncPassSignedData
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param data
     * @return PEM String
     * @throws Exception
     */
    public String genEncPassSignedData(byte[] signPrivKey, String encpass, byte[] signCert,
                                       byte[] data) throws Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        // Returns PEM text with the content embedded.
        return genSignedData(signPrivKey, passwd, signCert, data);
    }

    /***************************************************************************
     * addEncPassDetachedSign
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param datafileName
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공, false: 실패
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean addEncPassDetachedSign(byte[] signPrivKey, String encpass,
                                          byte[] signCert, String datafileName, String sourceFileName,
                                          String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            return false;
        // Adds a detached signer: datafileName holds the original content and sourceFileName the
        // existing message, which is rewritten to destFileName.
        return addDetachedSign(signPrivKey, passwd, signCert, datafileName,
                sourceFileName, destFileName, type);
    }

    /***************************************************************************
     * addEncPassDetachedSign
     *
     * @param data
     * @param p7sBytes
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @return PEM String
     * @throws Exception
     */
    public String addEncPassDetachedSign(String data, byte[] p7sBytes,
                                         byte[] signPrivKey, String encpass, byte[] signCert) throws Exception {
        // String.getBytes uses the platform default charset, so the same text can give different
        // bytes, and a different digest, on machines with different defaults.
        return addEncPassDetachedSign(data.getBytes(), p7sBytes, signPrivKey,
                encpass, signCert);
    }

    /***************************************************************************
     * addEncPassDetachedSign
     *
     * @param data
     * @param p7sBytes
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @return PEM String
     * @throws Exception
     */
    public String addEncPassDetachedSign(byte[] data, byte[] p7sBytes,
                                         byte[] signPrivKey, String encpass, byte[] signCert) throws Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        // The existing message p7sBytes may be PEM or DER, and the result comes back as PEM text.
        return addDetachedSign(data, p7sBytes, signPrivKey, passwd, signCert);
    }

    /***************************************************************************
     * genEncPassDetachedSignedData
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genEncPassDetachedSignedData(byte[] signPrivKey,
                                                String encpass, byte[] signCert, String sourceFileName, String destFileName,
                                                int type) throws FileNotFoundException, IOException, Exception {
        String passwd = decPassword(encpass);
        // Unlike the other boolean file wrappers, a failed decryption throws here instead of
        // returning false.
        if (passwd == null)
            throw new Exception();
        return genDetachedSignedData(signPrivKey, passwd, signCert,
                sourceFileName, destFileName, type);
    }

    /***************************************************************************
     * genEncPassDetachedSignedDataDer
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param data
     * @return 바이너리 DER
     * @throws Exception
     */
    public byte[] genEncPassDetachedSignedDataDer(byte[] signPrivKey,
                                                  String encpass, byte[] signCert, byte[] data) throws Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        // DER output for a detached signature, so the caller must keep data to verify it later.
        return genDetachedSignedDataDer(signPrivKey, passwd, signCert, data);
    }

    /***************************************************************************
     * genEncPassDetachedSignedData
     *
     * @param signPrivKey
     * @param encpass
     * @param signCert
     * @param data
     * @return PEM String
     * @throws Exception
     */
    public String genEncPassDetachedSignedData(byte[] signPrivKey,
                                               String encpass, byte[] signCert, byte[] data) throws Exception {
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        // PEM output for a detached signature.
        return genDetachedSignedData(signPrivKey, passwd, signCert, data);
    }

    /***************************************************************************
     * genSignedData
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param data
     * @return PEM String
     * @throws Exception
     */
    public String genSignedData(byte[] signPrivKey, String passwd,
                                byte[] signCert, byte[] data) throws Exception {
        // signType 4 embeds data, and KeyUtil decrypts the key with passwd. A null from signedData
        // means the certificate could not be loaded or signing failed, with details already in
        // errorMsg, and it is turned into a bare Exception.
        ContentInfo p7s = signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, data, 4);
        if (p7s == null) {
            throw new Exception();
        }
        // encode() yields the DER form, which P7Common.toPemString wraps as PEM text.
        return P7Common.toPemString(p7s.encode());
    }

    /***************************************************************************
     * genDetachedSignedData
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param data
     * @return PEM String
     * @throws Exception
     */
    public String genDetachedSignedData(byte[] signPrivKey, String passwd,
                                        byte[] signCert, byte[] data) throws Exception {
        // 원문 데이타 검증(detached일 경우)
        if (data == null || data.length == 0) {
            // A detached message holds no content, so there would be nothing to digest. Empty or
            // null input is rejected before KeyUtil is asked to decrypt the key.
            errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
            errorCode = "Error_00174";
            throw new Exception();
        }

        // signType 3 leaves the content out; only its digest reaches the message, through the
        // MessageDigest signed attribute.
        ContentInfo p7s = signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, data, 3);
        if (p7s == null) {
            throw new Exception();
        }
        return P7Common.toPemString(p7s.encode());
    }

    /****************************************************************************
     * genDetachedSignedDataDer
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param data
     * @return 바이너리 DER
     * @throws Exception
     */
    public byte[] genDetachedSignedDataDer(byte[] signPrivKey, String passwd,
                                           byte[] signCert, byte[] data) throws Exception {
        // 원문 데이타 검증(detached일 경우)
        if (data == null || data.length == 0) {
            // Same guard as the PEM variant, with the same error code, so callers can tell missing
            // content apart from key or certificate errors.
            errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
            errorCode = "Error_00174";
            throw new Exception();
        }

        // The data is wrapped in a stream here, while the PEM variant passes the array to an
        // overload that does the wrapping.
        ContentInfo p7s = signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, new ByteArrayInputStream(data), 3);
        if (p7s == null) {
            throw new Exception();
        }
        // Returned without PEM wrapping.
        return p7s.encode();
    }

    /****************************************************************************
     * genDetachedSignedData
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genDetachedSignedData(byte[] signPrivKey, String passwd,
                                         byte[] signCert, String sourceFileName, String destFileName,
                                         int type) throws FileNotFoundException, IOException, Exception {
        // Detached file signing (signType 3). The file form of genSignedData opens and closes the
        // source stream.
        return genSignedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, sourceFileName, destFileName, type, 3);
    }

    /****************************************************************************
     * genSignedDataDer
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param data
     * @return 바이너리 DER
     * @throws Exception
     */
    public byte[] genSignedDataDer(byte[] signPrivKey, String passwd,
                                   byte[] signCert, byte[] data) throws Exception {
        // No empty-data guard here: an empty array is signed as empty embedded content.
        ContentInfo p7s = signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, new ByteArrayInputStream(data), 4);
        if (p7s == null) {
            throw new Exception();
        }
        return p7s.encode();
    }

    /****************************************************************************
     * genSignedData
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genSignedData(byte[] signPrivKey, String passwd,
                                 byte[] signCert, String sourceFileName, String destFileName,
                                 int type) throws FileNotFoundException, IOException, Exception {
        // Embedded file signing (signType 4).
        return genSignedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, sourceFileName, destFileName, type, 4);
    }

    /****************************************************************************
     * genDOCSSignedData
     *
     * @param pkey
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genDOCSSignedData(byte[] pkey, byte[] signCert, String sourceFileName,
                                     String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        // Builds an RSAPrivateCrtKey straight from the bytes with no password step, then signs in
        // detached mode (signType 3).
        return genSignedData(new RSAPrivateCrtKey(pkey),
                signCert, sourceFileName, destFileName, type, 3);
    }

    /****************************************************************************
     * genDOCSSignedData
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genDOCSSignedData(byte[] signPrivKey, String passwd,
                                     byte[] signCert, String sourceFileName, String destFileName,
                                     int type) throws FileNotFoundException, IOException, Exception {
        // Same behaviour as genDetachedSignedData with a password; both produce detached messages.
        return genSignedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, sourceFileName, destFileName, type, 3);
    }

    /****************************************************************************
     * 파일 원문을 전자서명하여 PEM(type 0) 또는 DER(type 1)로 저장한다.
     *
     * @param privKey
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @param signType
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean genSignedData(PrivateKey privKey, byte[] signCert,
                                 String sourceFileName, String destFileName, int type, int signType)
            throws FileNotFoundException, IOException, Exception {
        // The stream is opened inside the try and closed in finally, so it is released even when
        // signing throws. signedData reads it either fully into memory (embedded) or straight into
        // the digest (detached).
        FileInputStream is = null;
        ContentInfo p7s = null;
        try {
            is = new FileInputStream(sourceFileName);
            p7s = signedData(privKey, signCert, is, signType);
        } catch (FileNotFoundException fnfe) {
            // The original exception is kept only through Debug.logException, and a new
            // FileNotFoundException without a message is thrown. The error fields carry the
            // details.
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
        } finally {
            // Close failures are swallowed so they cannot replace the signing result or the
            // exception already in flight.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // A null p7s means signedData already set errorMsg for a certificate or signing failure.
        if (p7s == null)
            throw new Exception();

        // Encoding happens after the input stream is closed, and the same p7s.encode() result
        // feeds both output forms.
        byte[] p7sBytes = null;
        if (type == 0)
            p7sBytes = P7Common.toPemData(p7s.encode());
        else if (type == 1)
            p7sBytes = p7s.encode();

        try {
            // Any IOException from the write is reported as a bad destination path with
            // Error_00160.
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
            return true;
        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);
            throw new IOException();
        }
    }

    /**
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param is
     * @param signType
     * @return
     * @throws Exception 원문포함, 미포함에 따라서 전자서명하는 함수.
     */
    protected ContentInfo signedData(byte[] signPrivKey, String passwd,
                                     byte[] signCert, InputStream is, int signType) throws Exception {
        // Overload that decrypts the key with KeyUtil before the shared core runs, so a wrong
        // password fails before any content is read.
        return signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, is, signType);
    }

    /**
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param is
     * @return
     * @throws Exception 원문미포함으로 전자서명 하는 함수
     */
    protected ContentInfo signedData(byte[] signPrivKey, String passwd,
                                     byte[] signCert, InputStream is) throws Exception {
        // Fixed to detached mode (signType 3), so despite the shared name it never embeds the
        // content.
        return signedData(new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, is, 3);
    }

    /***************************************************************************
     * signedData
     *
     * @param pkey
     * @param signCert
     * @param data
     * @param signType
     * @return ContentInfo
     * @throws Exception
     */
    protected ContentInfo signedData(byte[] pkey, byte[] signCert, byte[] data, int signType)
            throws Exception {
        // Builds an RSAPrivateCrtKey from the bytes without a password, then wraps data in a
        // stream for the core.
        return signedData(new RSAPrivateCrtKey(pkey), signCert,
                new ByteArrayInputStream(data), signType);
    }

    /**
     * @throws Exception
     */
    protected ContentInfo signedData(PrivateKey privKey, byte[] signCert,
                                     byte[] data, int signType) throws Exception {
        // Wraps the array in a ByteArrayInputStream; a null array throws NullPointerException
        // there.
        return signedData(privKey, signCert, new ByteArrayInputStream(data),
                signType);
    }

    /**
     * Core signer for a PrivateKey. It loads the certificate, chooses the hash from the
     * certificate's signature algorithm, digests the content, signs the encoded signed attributes,
     * and returns SignedData inside an outer ContentInfo. It returns null after setting errorMsg
     * when the certificate cannot be parsed or signing fails. The caller owns is, and it is read
     * to the end exactly once.
     */
    protected ContentInfo signedData(PrivateKey priv, byte[] signCert,
                                     InputStream is, int signType) throws Exception {
        // is로부터 전자서명할 원문 메시지를 받아 들인다.
        byte[] data = null;
        ContentInfo contentInfo = null;
        // Only signType 4 embeds the content. Every other value, 3 included, takes the detached
        // branch, where the inner ContentInfo keeps the same content-type OID but has null
        // content, so a verifier must supply the original bytes.
        if (signType == 4) // 원문 포함
        {
            // Embedded mode buffers the whole input because the bytes are needed twice: once as
            // the OctetString content and once for the digest.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readed = 0;
            // Reads 1024 bytes at a time. The loop stops at -1 for end of stream and also on a
            // 0-byte read.
            while ((readed = is.read(buffer)) > 0)
                out.write(buffer, 0, readed);
            data = out.toByteArray();
            contentInfo = new ContentInfo(
                    "1.2.840.113549.1.7.1",
                    new OctetString(data));
        } else
            // 원문 미포함(detached 전자서명)
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1",
                    null);

        // 서명에 사용할 인증서를 받아들여 여기서 정보를 추출한다.
        // 생성된 인증서로 부터 IssuerAndSerialNumber를 얻는다.
        CertUtil cu = null;
        try {
            // A certificate that cannot be parsed ends signing with null and Error_00161 rather
            // than an exception, so callers must check the result.
            cu = new CertUtil(signCert);
        } catch (Exception ex) {
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(ex);
            return null;
        }

        // SignedData 생성 준비..........
        HashSet certs = new HashSet();
        certs.add(cu.getX509Certificate()); // 서명을 체크하기 위해 인증서 추가

        // The SignerInfo names its certificate by the issuer and serial number taken from it.
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                cu.getX509Certificate());

        // The signed attributes are content type, message digest and signing time. Their encoding,
        // not the content itself, is what the private key signs.
        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType(
                "1.2.840.113549.1.7.1");
        SigningTime signingTime = new SigningTime(new UTCTime(0));

        // The hash follows the certificate's signature algorithm, not signAlgorithm. For example,
        // a certificate whose algorithm is SHA256withRSA gives SHA-256 even if signAlgorithm names
        // SHA1.
        setConvertHashIdentifiers(cu.getSigAlgName());
        HashSet digestAlgos = new HashSet();
        digestAlgos.add(new AlgorithmId(hashOid));
        // Created only after setConvertHashIdentifiers, so the digest uses the same algorithm as
        // the hashOid recorded in digestAlgos.
        MDUtil mu = new MDUtil(hashAlgorithm, false);
        // data is null only in detached mode. The stream is then hashed chunk by chunk without
        // being buffered, so large inputs need no extra memory.
        if (data == null) {
            int length = 1024;
            byte[] readBuffer = new byte[length];
            int readLength = 0;
            while ((readLength = is.read(readBuffer)) > 0) {
                mu.update(readBuffer, 0, readLength);
            }
        } else {
            mu.update(data);
        }

        signedAttr.add(cType);
        // mu.digest() covers every content byte, which ties the signature over the attributes to
        // the content.
        signedAttr.add(new MessageDigest(mu.digest()));
        signedAttr.add(signingTime);

        // The same signedAttr set is passed to the SignerInfo below, so the stored attributes
        // match the bytes that were signed.
        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // The fallback writes the shared field, so the certificate's name remains in force for
        // later calls on this instance.
        if (signAlgorithm == null || signAlgorithm.length() == 0)
            signAlgorithm = cu.getSigAlgName();

        // SignUtil signs the DER of the signed attributes with priv. Any failure returns null, and
        // errorMsg is copied from SignUtil's own message.
        SignUtil su = new SignUtil(signAlgorithm, false);
        byte[] signature = null;
        try {
            su.signInit(priv);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        } catch (Exception ex) {
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(ex);
            return null;
        }

        // Takes the part after WITH for the SignerInfo. For SHA256withRSA the uppercase form is
        // SHA256WITHRSA, WITH sits at index 6, and substring(10) of the original name gives RSA. A
        // name with no WITH after index 0 but containing RSA maps to RSA; anything else is used
        // unchanged.
        String digestEncryptionAlgorithm = "";
        String upperString = signAlgorithm.toUpperCase();
        int idx = upperString.indexOf("WITH");
        if (idx > 0) {
            digestEncryptionAlgorithm = signAlgorithm.substring(idx
                    + ("WITH").length());
        } else if (upperString.indexOf("RSA") != -1) {
            digestEncryptionAlgorithm = "RSA";
        } else {
            digestEncryptionAlgorithm = signAlgorithm;
        }

        HashSet signers = new HashSet();
        // The SignerInfo repeats hashOid, so this signer's digest algorithm matches the single
        // entry placed in digestAlgos.
        signers.add(new SignerInfo(issuer, new AlgorithmId(hashOid),
                signedAttr, digestEncryptionAlgorithm, signature));

        // No CRLs are added to the message.
        Set crls = null;
        SignedData signedData = new SignedData(digestAlgos, contentInfo,
                certs, crls, signers);

        // The outer ContentInfo uses a different OID from the inner content one, marking the
        // payload as SignedData.
        ContentInfo p7s = new ContentInfo(
                "1.2.840.113549.1.7.2", signedData);
        return p7s;
    }

    /**
     * @param alias
     * @param cert_index
     * @param data
     * @return
     * @throws Exception
     */
    public String genSignedData(String alias, int cert_index, byte[] data)
            throws Exception {
        // Key and certificate come from KMKeyFactory by alias and cert_index, and signType 4
        // embeds data.
        ContentInfo p7s = signedData(alias, cert_index, new ByteArrayInputStream(data), 4);
        if (p7s == null) {
            throw new Exception();
        }
        return P7Common.toPemString(p7s.encode());
    }

    /**
     * @param alias
     * @param cert_index
     * @param data
     * @return
     * @throws Exception
     */
    public String genDetachedSignedData(String alias, int cert_index, byte[] data)
            throws Exception {
        // Detached counterpart; a null result means the alias-based core recorded the failure in
        // errorMsg.
        ContentInfo p7s = signedData(alias, cert_index, new ByteArrayInputStream(data), 3);
        if (p7s == null) {
            throw new Exception();
        }
        return P7Common.toPemString(p7s.encode());
    }

    /**
     * Alias-based core that mirrors the PrivateKey core in content handling, hash choice and
     * SignerInfo layout. The certificate and key are looked up in KMKeyFactory, and KMSignature
     * does the signing. It returns null with errorMsg set when the certificate lookup fails,
     * signing throws, or no signature is produced.
     */
    protected ContentInfo signedData(String alias, int cert_index,
                                     InputStream is, int signType) throws Exception {
        // is로부터 전자서명할 원문 메시지를 받아 들인다.
        byte[] data = null;
        ContentInfo contentInfo = null;
        if (signType == 4) // 원문 포함
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readed = 0;
            while ((readed = is.read(buffer)) > 0)
                out.write(buffer, 0, readed);
            data = out.toByteArray();
            contentInfo = new ContentInfo(
                    "1.2.840.113549.1.7.1",
                    new OctetString(data));
        } else
            // 원문 미포함(detached 전자서명)
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1",
                    null);

        // 서명에 사용할 인증서를 받아들여 여기서 정보를 추출한다.
        // 생성된 인증서로 부터 IssuerAndSerialNumber를 얻는다.
        CertUtil cu = null;
        try {
            // Any error from the lookup or from parsing the certificate becomes a null result with
            // Error_00161.
            cu = new CertUtil(
                    KMKeyFactory.getInstance().getCertificate(alias, cert_index));
        } catch (Exception ex) {
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(ex);
            return null;
        }

        // SignedData 생성 준비..........
        HashSet certs = new HashSet();
        certs.add(cu.getX509Certificate()); // 서명을 체크하기 위해 인증서 추가

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                cu.getX509Certificate());

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType(
                "1.2.840.113549.1.7.1");
        SigningTime signingTime = new SigningTime(new UTCTime(0));

        // As in the PrivateKey core, the hash follows the certificate's algorithm name.
        setConvertHashIdentifiers(cu.getSigAlgName());
        HashSet digestAlgos = new HashSet();
        digestAlgos.add(new AlgorithmId(hashOid));
        MDUtil mu = new MDUtil(hashAlgorithm, false);
        if (data == null) {
            int length = 1024;
            byte[] readBuffer = new byte[length];
            int readLength = 0;
            while ((readLength = is.read(readBuffer)) > 0) {
                mu.update(readBuffer, 0, readLength);
            }
        } else {
            mu.update(data);
        }

        signedAttr.add(cType);
        signedAttr.add(new MessageDigest(mu.digest()));
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        if (signAlgorithm == null || signAlgorithm.length() == 0)
            signAlgorithm = cu.getSigAlgName();

        // The key lookup sits outside the try, so its failures propagate as exceptions instead of
        // a null result.
        KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);
        KMSignature signer = new KMSignature(signAlgorithm);

        byte[] signature = null;
        try {
            signer.init(key);
            // KMSignature.sign receives the whole encoded attribute block in one call.
            signature = signer.sign(signedAttributes.encode());
        } catch (Exception ex) {
            // Only the exception message is kept; errorCode is not changed on this path.
            errorMsg = ex.getMessage();
            stackTraceMsg = Debug.logException(ex);
            return null;
        }
        // A null signature returned without an exception is also treated as a failure.
        if (signature == null) {
            errorMsg = "전자서명 생성에 실패하였습니다.";
            return null;
        }

        // Same name split as the PrivateKey core, so SHA384withRSA gives RSA.
        String digestEncryptionAlgorithm = "";
        String upperString = signAlgorithm.toUpperCase();
        int idx = upperString.indexOf("WITH");
        if (idx > 0) {
            digestEncryptionAlgorithm = signAlgorithm.substring(idx
                    + ("WITH").length());
        } else if (upperString.indexOf("RSA") != -1) {
            digestEncryptionAlgorithm = "RSA";
        } else {
            digestEncryptionAlgorithm = signAlgorithm;
        }

        HashSet signers = new HashSet();
        signers.add(new SignerInfo(issuer, new AlgorithmId(hashOid),
                signedAttr, digestEncryptionAlgorithm, signature));

        Set crls = null;
        SignedData signedData = new SignedData(digestAlgos, contentInfo,
                certs, crls, signers);

        ContentInfo p7s = new ContentInfo(
                "1.2.840.113549.1.7.2", signedData);
        return p7s;
    }

    /***************************************************************************
     * addDetachedSign
     *
     * @param data
     * @param p7sBytes
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @return PEM String
     * @throws Exception
     */
    public String addDetachedSign(String data, byte[] p7sBytes, byte[] signPrivKey, String passwd,
                                  byte[] signCert) throws Exception {
        // Default-charset bytes, as in the other String overloads.
        return addDetachedSign(data.getBytes(), p7sBytes, signPrivKey, passwd,
                signCert);
    }

    /***************************************************************************
     * addDetachedSign
     *
     * @param data
     * @param p7sBytes
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @return PEM String
     * @throws Exception
     */
    public String addDetachedSign(byte[] data, byte[] p7sBytes, byte[] signPrivKey, String passwd,
                                  byte[] signCert) throws Exception {
        // type 0 makes addSign return PEM bytes, which are turned into a String with the default
        // charset. A null from addSign makes this constructor throw.
        return new String(addSign(new ByteArrayInputStream(data), p7sBytes, new KeyUtil(
                signPrivKey).getPrivateKey(passwd), signCert, 0));
    }

    /***************************************************************************
     * addDetachedSign
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param datafileName
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean addDetachedSign(byte[] signPrivKey, String passwd, byte[] signCert,
                                   String datafileName, String sourceFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        // sourceFileName is the existing message here; the content comes from datafileName.
        byte[] p7Data;
        try {
            p7Data = FileUtil.readBytesFromFileName(sourceFileName);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
        }
        byte[] outputData = null;

        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(datafileName);
            // The whole content file is read into memory and wrapped in a ByteArrayInputStream,
            // because addSign rewinds the stream with reset() after checking each existing signer.
            outputData = addSign(new ByteArrayInputStream(fileStream.readAllBytes()), p7Data,
                    new KeyUtil(signPrivKey).getPrivateKey(passwd), signCert, type);
        } catch (FileNotFoundException fnfe) {
            // A missing content file gets its own code, Error_00166, distinct from a missing
            // message file.
            errorMsg = "전자 서명할 원문 파일을 찾을 수 없습니다.";
            errorCode = "Error_00166";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            // outputData holds PEM when type is 0 and DER for any other value.
            FileUtil.writeBytesToFile(outputData, destFileName);
            return true;
        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);
            throw new IOException();
        }
    }

    /***************************************************************************
     * addSign
     *
     * @param signPrivKey
     * @param passwd
     * @param signCert
     * @param sourceFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean addSign(byte[] signPrivKey, String passwd, byte[] signCert,
                           String sourceFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        byte[] p7Data;
        try {
            // Only the message is read; no separate content is given.
            p7Data = FileUtil.readBytesFromFileName(sourceFileName);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
        }
        byte[] outputData = null;
        // A null content stream makes addSign use the content stored in the message itself.
        outputData = addSign(null, p7Data, new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, type);

        try {
            FileUtil.writeBytesToFile(outputData, destFileName);
            return true;
        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);
            throw new IOException();
        }
    }

    /***************************************************************************
     * addDOCSSign
     *
     * @param pkey
     * @param signCert
     * @param sourceFileName
     * @param p7sFileName
     * @param destFileName
     * @param type
     * @return true: 성공
     * @throws FileNotFoundException 파일 찾을 수 없음.
     * @throws IOException           파일 입출력 에러
     * @throws Exception
     */
    public boolean addDOCSSign(byte[] pkey, byte[] signCert, String sourceFileName,
                               String p7sFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        byte[] p7Data;
        try {
            // Here p7sFileName is the existing message and sourceFileName the content, unlike
            // addDetachedSign, where sourceFileName is the message.
            p7Data = FileUtil.readBytesFromFileName(p7sFileName);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
        }

        // The content read sits outside any try, so its exceptions propagate without setting the
        // error fields. The key is built from raw bytes with no password.
        byte[] outputData = addSign(new ByteArrayInputStream(FileUtil.readBytesFromFileName(sourceFileName)), p7Data, new RSAPrivateCrtKey(
                pkey), signCert, type);
        try {
            FileUtil.writeBytesToFile(outputData, destFileName);
            return true;
        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);
            throw new IOException();
        }
    }

    public String addSign(byte[] p7Data, byte[] signPrivKey, String passwd, byte[] signCert)
            throws Exception {
        // Uses the content embedded in p7Data and returns PEM text.
        return new String(addSign(null, p7Data, new KeyUtil(signPrivKey).getPrivateKey(passwd),
                signCert, 0));
    }

    public String addSign(String p7s, byte[] signPrivKey, String passwd, byte[] signCert)
            throws Exception {
        // Converts the PEM string with the default charset before adding the signer.
        return addSign(p7s.getBytes(), signPrivKey, passwd, signCert);
    }

    public byte[] addSignDer(byte[] p7sBytes, byte[] signPrivKey, String passwd, byte[] signCert)
            throws Exception {
        // addSign with these arguments yields PEM, so the Base64 branch below is the usual path.
        // Text that is already DER is returned as its default-charset bytes.
        String p7str = addSign(p7sBytes, signPrivKey, passwd, signCert);
        InputStream in = null;
        Base64InputStream base64in = null;
        byte[] decodeData = null;
        if (P7Common.isDER(p7str.getBytes()) == false) {
            try {
                in = new ByteArrayInputStream(p7str.getBytes());
                base64in = new Base64InputStream(in,
                        "-----BEGIN PKCS7-----", "-----END PKCS7-----");
                // available() is taken as the full decoded length, and a single read fills the
                // array.
                decodeData = new byte[base64in.available()];
                base64in.read(decodeData);
                base64in.close();
                in.close();
            } catch (Exception e) {
                // On a decoding error the method returns whatever decodeData holds at that point:
                // null if the allocation was not reached, otherwise the allocated array.
                return decodeData;
            } finally {
                // The explicit closes above run only on success; these cover the error path and
                // close again after success.
                if (base64in != null)
                    base64in.close();
                if (in != null)
                    in.close();
            }

        } else
            return p7str.getBytes();
        return decodeData;
    }

    public String addEncPassSign(String p7s, byte[] signPrivKey, String encpass, byte[] signCert)
            throws Exception {
        return addEncPassSign(p7s.getBytes(), signPrivKey, encpass, signCert);
    }

    public String addEncPassSign(byte[] p7sBytes, byte[] signPrivKey, String encpass, byte[] signCert)
            throws Exception {
        // Throws on failed decryption, then signs with the content embedded in the message.
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        return addSign(p7sBytes, signPrivKey, passwd, signCert);
    }

    public boolean addEncPassSign(byte[] signPrivKey, String encpass, byte[] signCert,
                                  String sourceFileName, String destFileName, int type)
            throws FileNotFoundException, IOException, Exception {
        // This file wrapper throws on failed decryption, while genEncPassSignedData returns false.
        String passwd = decPassword(encpass);
        if (passwd == null)
            throw new Exception();
        return addSign(signPrivKey, passwd, signCert, sourceFileName,
                destFileName, type);
    }

    /*
     * addSign 처리 함수
     */
    public byte[] addSign(InputStream contentStream, byte[] p7Data,
                          PrivateKey priv,
                          byte[] signCert, int type) throws Exception {
        ContentInfo cInfo = null;

        // Accepts either encoding. Non-DER input is treated as PEM and Base64-decoded between the
        // PKCS7 markers, with available() giving the decoded size.
        if (P7Common.isDER(p7Data) == false) {
            Base64InputStream bis = new Base64InputStream(
                    new ByteArrayInputStream(p7Data),
                    "-----BEGIN PKCS7-----", "-----END PKCS7-----");
            byte[] encoded = new byte[bis.available()];
            bis.read(encoded);
            cInfo = new ContentInfo(encoded);
        } else {
            cInfo = new ContentInfo(p7Data);
        }
        cInfo.getContentType();
        // The outer content is re-encoded and parsed as SignedData. Its digest algorithms,
        // certificates and signer infos are then changed in place and reused, and the casts
        // require those sets to be HashSets.
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;
        // With no external content the message's own content is used. Callers in this class
        // otherwise pass a ByteArrayInputStream, which the reset() below can rewind.
        if (contentStream == null)
            contentStream = new ByteArrayInputStream(sd.getSignedMessage());

        // 동일한 원문으로부터 다른 키로 전자서명을 추가하는 경우 원래 원문에 대한 digiset취하여 하는데,
        // 기존 전자서명된 원본파일에 대한 정보로 부터 원문 추출
        // 그 후 fileMsg에 digitSet 취하여 원본의 digest와 비교하여 내 생성한 전자서명의 digest를 추가한다.

        // 서명에 사용할 인증서를 받아들여 여기서 정보를 추출한다.
        // 생성된 인증서로 부터 IssuerAndSerialNumber를 얻는다.
        CertUtil cu = new CertUtil(signCert);

        // Unlike the signedData cores, the hash here follows signAlgorithm, which is filled from
        // the certificate only when empty, so the new signer's digest matches the algorithm it
        // signs with.
        if (this.signAlgorithm == null
                || this.signAlgorithm.length() < 1) {
            this.signAlgorithm = cu.getSigAlgName();
        }
        // 전자서명 하고자는 인증서의 알고리즘에 따라 입력하지 않은 경우 자동으로 알고리즘 설정
        setConvertHashIdentifiers(this.signAlgorithm);

        // 기존 전자서명 정보와 자신이 가진 원문이 일치하는 검사
        byte[] newHashValue = null;
        // Every existing signer is verified against the content. Only the first gets a digest
        // filter in the new hash, and its output becomes newHashValue for the new MessageDigest
        // attribute. With two signers, the first verify computes the digest and the second only
        // verifies.
        for (Iterator signerIterator = signerSet.iterator(); signerIterator
                .hasNext(); ) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                if (newHashValue == null) {
                    signer.setDigestOutputFilter(getMessageDigest(hashAlgorithm));
                    signer.verify(contentStream);
                    newHashValue = signer.getDigestOutputFilter().digest();
                } else {
                    signer.verify(contentStream);
                }
                // Rewinds so the next signer reads the full content again; a ByteArrayInputStream
                // with no mark set resets to position 0.
                contentStream.reset();
            } catch (Exception ex) {
                // Any verification failure aborts the whole addition and returns null. Only a
                // stack trace is printed, and the error fields are left unchanged.
                ex.printStackTrace();
                return null;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        X509Certificate sigX509Cert = cu.getX509Certificate();
        // certs is the same set object as certSet, so the signer certificate joins the parsed set.
        // A certificate with an equal encoding that is already there is not added twice.
        HashSet certs = certSet;
        certs.add(sigX509Cert);

        // hashOid is added only if no existing entry has the same OID, so signers that use the
        // same hash share one entry.
        boolean existAlgorithm = false;
        for (Iterator it = digestAlgosSet.iterator(); it.hasNext(); ) {
            AlgorithmId algId = (AlgorithmId) it.next();
            if (hashOid.equals(algId.getOid())) {
                existAlgorithm = true;
                break;
            }
        }
        if (existAlgorithm == false)
            digestAlgosSet.add(new AlgorithmId(hashOid));

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                sigX509Cert);
        HashSet signedAttr = new HashSet();

        signedAttr.add(new ContentType(
                "1.2.840.113549.1.7.1"));
        signedAttr.add(new MessageDigest(newHashValue));
        signedAttr.add(new SigningTime(new UTCTime(0)));

        // Attributes are built fresh for the new signer; existing SignerInfos keep theirs
        // untouched.
        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
        // Unlike in the signedData core, signing errors here are not caught and propagate as
        // exceptions.
        SignUtil su = new SignUtil(signAlgorithm, false);
        su.signInit(priv);
        su.signUpdate(signedAttributes.encode());
        byte[] signatureValue = su.signFinal();

        // This SignerInfo gets the full signAlgorithm name, whereas the signedData cores pass only
        // the part after WITH.
        SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid), signedAttr,
                signAlgorithm, signatureValue);
        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo, certs, crls, signerSet);

        // type 0 returns PEM bytes; any other value returns DER.
        if (type == 0) {
            p7Data = P7Common.toPemData((new ContentInfo("1.2.840.113549.1.7.2",
                    signedData).encode()));
        } else {
            p7Data = (new ContentInfo("1.2.840.113549.1.7.2", signedData).encode());
        }
        return p7Data;
    }


    /***************************************************************************
     * addDetachedSign( PKCS7Data + 추가된 전자서명 )
     *
     * @param data
     * @param p7sBytes
     * @param alias
     * @param cert_index
     * @return PEM String
     * @throws Exception
     */
    public String addDetachedSign(byte[] data, byte[] p7sBytes, String alias, int cert_index)
            throws Exception {
        // The data is wrapped in a stream for the rewind done during verification, and PEM bytes
        // come back as a default-charset String.
        return new String(addSign(new ByteArrayInputStream(data), p7sBytes, alias, cert_index, 0));
    }

    /***************************************************************************
     * addSign( detached + 추가된 전자서명 )
     *
     * @param alias
     * @param cert_index
     * @param p7sBytes
     * @return PEM String
     * @throws Exception
     */
    public String addSign(String alias, int cert_index, byte[] p7sBytes) throws Exception {
        // A null stream makes the core use the content embedded in p7sBytes.
        return new String(addSign(null, p7sBytes, alias, cert_index, 0));
    }

    /*
     * addSign 처리 함수
     */
    public byte[] addSign(InputStream contentStream, byte[] p7Data,
                          String alias, int cert_index, int type) throws Exception {
        ContentInfo cInfo = null;

        // Accepts PEM or DER, decoded exactly as in the PrivateKey addSign.
        if (P7Common.isDER(p7Data) == false) {
            Base64InputStream bis = new Base64InputStream(
                    new ByteArrayInputStream(p7Data),
                    "-----BEGIN PKCS7-----", "-----END PKCS7-----");
            byte[] encoded = new byte[bis.available()];
            bis.read(encoded);
            cInfo = new ContentInfo(encoded);
        } else {
            cInfo = new ContentInfo(p7Data);
        }
        cInfo.getContentType();
        // The casts that follow assume the parsed sets are HashSets, which are then changed in
        // place.
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;
        // With no external content, the message's own content is hashed and checked.
        if (contentStream == null)
            contentStream = new ByteArrayInputStream(sd.getSignedMessage());

        // 동일한 원문으로부터 다른 키로 전자서명을 추가하는 경우 원래 원문에 대한 digiset취하여 하는데,
        // 기존 전자서명된 원본파일에 대한 정보로 부터 원문 추출
        // 그 후 fileMsg에 digitSet 취하여 원본의 digest와 비교하여 내 생성한 전자서명의 digest를 추가한다.

        // 서명에 사용할 인증서를 받아들여 여기서 정보를 추출한다.
        // 생성된 인증서로 부터 IssuerAndSerialNumber를 얻는다.
        CertUtil cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias, cert_index));

        // The certificate lookup just above is not caught, so its errors propagate, unlike the
        // alias signedData core, which returns null.
        if (this.signAlgorithm == null || this.signAlgorithm.length() == 0) {
            this.signAlgorithm = cu.getSigAlgName();
        }
        // 전자서명 하고자는 인증서의 알고리즘에 따라 입력하지 않은 경우 자동으로 알고리즘 설정
        setConvertHashIdentifiers(this.signAlgorithm);

        // 기존 전자서명 정보와 자신이 가진 원문이 일치하는 검사
        byte[] newHashValue = null;
        // Same verification pass as the PrivateKey addSign: the first signer's digest filter
        // yields the content digest in the new hash.
        for (Iterator signerIterator = signerSet.iterator(); signerIterator
                .hasNext(); ) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                if (newHashValue == null) {
                    signer.setDigestOutputFilter(getMessageDigest(hashAlgorithm));
                    signer.verify(contentStream);
                    newHashValue = signer.getDigestOutputFilter().digest();
                } else {
                    signer.verify(contentStream);
                }
                // The rewind lets each later signer verify against the full content.
                contentStream.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returns null after printing the trace; the error fields are not set.
                return null;
            }
        }

        // digest 추가
        boolean existAlgorithm = false;
        // Reuses an existing digest algorithm entry when its OID already matches hashOid.
        for (Iterator it = digestAlgosSet.iterator(); it.hasNext(); ) {
            AlgorithmId algId = (AlgorithmId) it.next();
            if (hashOid.equals(algId.getOid())) {
                existAlgorithm = true;
                break;
            }
        }
        if (existAlgorithm == false)
            digestAlgosSet.add(new AlgorithmId(hashOid));

        ContentInfo contentInfo = sd.getContentInfo();
        X509Certificate sigX509Cert = cu.getX509Certificate();
        HashSet certs = certSet;
        // Adds the signer certificate to the parsed set that is reused in the rebuilt SignedData.
        certs.add(sigX509Cert);

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                sigX509Cert);

        HashSet signedAttr = new HashSet();
        signedAttr.add(new ContentType(
                "1.2.840.113549.1.7.1"));
        signedAttr.add(new MessageDigest(newHashValue));
        signedAttr.add(new SigningTime(new UTCTime(0)));

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // Key lookup and signing are not wrapped, so their failures propagate to the caller.
        KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);
        KMSignature signer = new KMSignature(signAlgorithm);
        signer.init(key);
        byte[] signature = signer.sign(signedAttributes.encode());

        // Stores the full signAlgorithm name and the new signature next to the existing signers.
        SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid), signedAttr,
                signAlgorithm, signature);
        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo, certs, crls, signerSet);

        // type 0 returns PEM bytes; any other value returns DER.
        if (type == 0) {
            p7Data = P7Common.toPemData((new ContentInfo("1.2.840.113549.1.7.2",
                    signedData).encode()));
        } else {
            p7Data = (new ContentInfo("1.2.840.113549.1.7.2", signedData).encode());
        }
        return p7Data;
    }

    /**
     * Returns a Signature from the fixed provider name, already set up for signing with priv.
     */
    Signature getSignature(String signAlgorithm, PrivateKey priv)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException {
        Signature sign = Signature.getInstance(signAlgorithm, "ZenveTia_advance");
        sign.initSign(priv);
        return sign;
    }

    /**
     * Returns a Signature from the same provider, set up to verify with pubKey.
     */
    Signature getSignature(String signAlgorithm, PublicKey pubKey)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException {
        Signature sign = Signature.getInstance(signAlgorithm, "ZenveTia_advance");
        sign.initVerify(pubKey);
        return sign;
    }

    /**
     * Supplies the digest filter for addSign. Any lookup failure, such as an unknown name or a
     * missing provider, is rethrown as CMSException carrying the original exception's text.
     */
    java.security.MessageDigest getMessageDigest(String hashAlgorithm)
            throws CMSException {
        try {
            return java.security.MessageDigest.getInstance(
                    hashAlgorithm, "ZenveTia_advance");
        } catch (Exception ex) {
            throw new CMSException(ex.toString());
        }
    }

    /*
     * 메시지 다이이젖 알고리즘이 변경 가능하도록 변경하기 위해 Oid와 Name간의 변환을 취하기 위함.
     */
    void setConvertHashIdentifiers(String signalgorithm) {
        // "SHA224"도 "SHA2"를 포함하므로 SHA-256 판정에서 제외한다.
        if (!((signalgorithm.indexOf("SHA2") > -1 && signalgorithm.indexOf("SHA224") <= -1)
                || signalgorithm.indexOf("SHA-256") > -1)) {
            // Reached only when the name did not select SHA-256. Case-sensitive substring tests
            // run in order SHA-256, SHA-384, SHA-512, SHA-224, with SHA1 as the default.
            // SHA256withRSA gives SHA-256; SHA224withRSA contains SHA2 but also SHA224, so it
            // skips the first test and ends at SHA-224. SHA384withECDSA contains SHA3 and gives
            // SHA-384. A null name throws NullPointerException.
            if (!(signalgorithm.indexOf("SHA3") > -1
                    || signalgorithm.indexOf("SHA-384") > -1)) {
                // SHA512withRSA contains SHA5 and stops here with SHA-512.
                if (!(signalgorithm.indexOf("SHA5") > -1
                        || signalgorithm.indexOf("SHA-512") > -1)) {
                    if (!(signalgorithm.indexOf("SHA224") > -1
                            || signalgorithm.indexOf("SHA-224") > -1)) {
                        // Any name not matched above, including lowercase spellings such as
                        // sha256withrsa, falls back to SHA1 and its OID.
                        hashAlgorithm = "SHA1";
                        hashOid = "1.3.14.3.2.26";
                    } else {
                        // Name and OID are always set together, so hashAlgorithm and hashOid never
                        // disagree.
                        hashAlgorithm = "SHA-224";
                        hashOid = "2.16.840.1.101.3.4.2.4";
                    }

                } else {
                    hashAlgorithm = "SHA-512";
                    hashOid = "2.16.840.1.101.3.4.2.3";
                }

            } else {
                hashAlgorithm = "SHA-384";
                hashOid = "2.16.840.1.101.3.4.2.2";
            }
        } else {
            // The SHA224 exclusion in the first test is what keeps SHA224 names out of this
            // branch.
            hashAlgorithm = "SHA-256";
            hashOid = "2.16.840.1.101.3.4.2.1";
        }
    }
}

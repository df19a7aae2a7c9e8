/*
 * Verifies and opens PKCS#7 messages of the signedData, envelopedData and signedAndEnvelopedData
 * types, given as PEM text, DER bytes or files. PEM is detected by comparing the first 21 bytes
 * against the BEGIN PKCS7 marker, or chosen by a caller's format flag. Entry points strip the
 * armour and pass the result to one of two verifyPKCS7 engines. The streaming engine recovers
 * content keys with an RSA private key rebuilt from an encrypted key and password; the in-memory
 * engine unwraps content keys through the KM key factory under an alias. Both engines leave the
 * recovered content in recvData and the message's certificates in certSet, which getRecvData,
 * getCertificate and the isValidCertificate checks read afterwards, so those calls belong after a
 * verify on the same instance. Most failures are reported as false or null, with errorMsg,
 * errorCode and stackTraceMsg set by the step that failed.
 */
package zenvetia.crypto.util.impl;

import com.ellazo.km.api.KMCipher;
import com.ellazo.km.api.KMConstants;
import com.ellazo.km.api.KMSecretKey;
import com.ellazo.km.api.KMSecretKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.util.KicaUtil;
import zenvetia.crypto.x509.Attribute;
import zenvetia.io.Base64InputStream;

/**
 * Each verify or getSignedTime call overwrites recvData and certSet, and a later failed call does
 * not clear them, so they can still hold results from an earlier message. errorMsg, errorCode and
 * stackTraceMsg are not declared here and come from the superclass chain. A call that fails
 * without setting one of them leaves its earlier value in place. Concurrent calls on one instance
 * overwrite each other's results.
 */
public class P7Verify extends P7SignedAndEnvelopedGenerator {
    /**
     * Holds the content recovered by the last successful verification: the signed content for
     * signedData, or the decrypted plaintext for the enveloped types. It is set to null when the
     * streaming engine wrote to a caller's output stream instead. getSignedTimeCore also sets it
     * for signedData.
     */
    protected byte recvData[];
    /**
     * Holds the certificates of the last parsed signedData or signedAndEnvelopedData message;
     * parsing an envelopedData message leaves it unchanged. It is the source for getCertificate
     * and every isValidCertificate variant, and it is handed to each Signer built during
     * verification.
     */
    protected Set certSet;

    /**
     * Detached check without a private key. It passes a null key and password, so no KeyUtil is
     * built.
     */
    public boolean verifyDetached(byte data[], byte p7Data[])
    {
        return verifyDetached(data, p7Data, null, null);
    }

    public boolean verifyDetached(byte data[], byte p7Data[], byte encPrivKey[],
                                  String passwd)
    {
        // Detached verification needs the signed content, so null or empty content is rejected
        // with Error_00174 before p7Data is touched.
        if(data == null || data.length == 0)
        {
            errorMsg  = "PKCS7 \uc804\uc790\uc11c\uba85\uc744 \uac80\uc99d\ud560  \uc6d0\ubb38 \ub370\uc774\ud130\ub97c \uc785\ub825\ud558\uc138\uc694.";

            errorCode = "Error_00174";

            return false;
        }

        // The PEM marker is 21 characters long, so tempData receives the first 21 bytes of p7Data.
        // arraycopy runs outside the try: a p7Data shorter than 21 bytes throws
        // IndexOutOfBoundsException to the caller, and a null p7Data throws NullPointerException.
        byte tempData[] = new byte["-----BEGIN PKCS7-----".length()];

        System.arraycopy(p7Data, 0, tempData, 0, tempData.length);

        boolean isPemFormatte = true;

        // Any mismatch in those 21 bytes treats the whole input as raw DER and passes it on
        // undecoded.
        if(!KicaUtil.equalsBinData(tempData,
                                   "-----BEGIN PKCS7-----".getBytes()))
            isPemFormatte = false;

        try
        {
            if(isPemFormatte)
            {
                InputStream          in = new ByteArrayInputStream(p7Data);
                Base64InputStream    bin = new Base64InputStream(in,
                                                   "-----BEGIN PKCS7-----",
                                                   "-----END PKCS7-----");

                // The buffer is sized from available() on the Base64 stream and filled by a single
                // read. The decoded length therefore depends on what the stream reports up front,
                // and the count returned by read is not checked.
                byte    decoded[] = new byte[bin.available()];

                bin.read(decoded);

                // data becomes the content stream for the engine, so for signedData the digests
                // run over these bytes rather than over any content embedded in the message.
                return verifyPKCS7(data, decoded, encPrivKey, passwd);
            }
            else
                return verifyPKCS7(data, p7Data, encPrivKey, passwd);
        }
        catch(Exception e)
        {
            // Exceptions from decoding, key recovery or signer verification end here as false,
            // with only stackTraceMsg updated. errorMsg and errorCode keep whatever the failing
            // step set, if it set anything.
            stackTraceMsg = Debug.logException(e);

            return false;
        }
    }

    /**
     * Detached file verification without a private key. format is 0 for PEM text and 1 for DER, as
     * in the full overload.
     */
    public boolean verifyDetachedFromFile(String datafileName,
                                          String p7fileName,
                                          int format)
        throws FileNotFoundException, IOException
    {
        return verifyDetachedFromFile(datafileName, p7fileName,
                                      null, null, format);
    }

    /**
     * Passes null for decFileName, so the content is not written to a file and ends up in recvData
     * instead.
     */
    public boolean verifyDetachedFromFile(String datafileName,
                                          String p7fileName,
                                          byte encPrivKey[], String passwd,
                                          int format)
        throws FileNotFoundException, IOException
    {
        return verifyDetachedFromFile(datafileName, null, p7fileName,
                                      encPrivKey, passwd, format);
    }

    /**
     * Reads the whole PKCS#7 file into memory and strips the PEM armour when format is 0. The data
     * file name is handed on so the content itself is streamed from disk. When decFileName is
     * given, the engine writes through to that file and recvData is set to null.
     */
    public boolean verifyDetachedFromFile(String datafileName,
                                          String decFileName,
                                          String p7fileName,
                                          byte encPrivKey[], String passwd,
                                          int format)
        throws FileNotFoundException, IOException
    {
        byte p7encoded[] = null;

        try
        {
            // Read errors are rethrown as new exceptions without a message or cause after errorMsg
            // and errorCode are set, so callers must read those fields to learn the reason.
            p7encoded = FileUtil.readBytesFromFileName(p7fileName);
        }
        catch(FileNotFoundException fnfe)
        {
            errorMsg  = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00106";

            stackTraceMsg = Debug.logException(fnfe);

            throw new FileNotFoundException();
        }
        catch(IOException ioe)
        {
            errorMsg  = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00107";

            stackTraceMsg = Debug.logException(ioe);

            throw new java.io.IOException();
        }

        try
        {
            byte encoded[] = null;

            // 0: Base64 (PEM) encoded, 1: binary DER
            if(format == 0)
            {
                // The caller states the format here instead of the marker being sniffed. A format
                // other than 0 or 1 leaves encoded null, and it is passed to the engine as is.
                InputStream          in = new ByteArrayInputStream(p7encoded);
                Base64InputStream    bin = new Base64InputStream(in,
                                                   "-----BEGIN PKCS7-----",
                                                   "-----END PKCS7-----");

                encoded = new byte[bin.available()];

                bin.read(encoded);
            }
            else if(format == 1)
                encoded = p7encoded;

            // A missing data file is handled inside the engine: it returns false with errorMsg
            // taken from the IOException message, whereas a missing PKCS#7 file is thrown.
            return verifyPKCS7(datafileName, decFileName, encoded,
                               encPrivKey, passwd);
        }
        catch(Exception e)
        {
            stackTraceMsg = Debug.logException(e);

            return false;
        }
    }

    /**
     * Opens the data file as the content stream and, when decFileName is non-null, an output file
     * that receives the engine's output. Both files are closed in finally whatever the outcome.
     * The private key is recovered only when encPrivKey is non-null. An IOException, including a
     * missing data file, becomes false with errorMsg taken from its message. Other exceptions,
     * such as a failed key recovery, propagate to the caller.
     */
    protected boolean verifyPKCS7(String dataFileName,
                                  String decFileName,
                                  byte p7Encoded[], byte encPrivKey[],
                                  String passwd)
        throws Exception
    {
        FileInputStream     input = null;

        FileOutputStream    output = null;

        try
        {
            input = new FileInputStream(dataFileName);

            // FileOutputStream truncates any existing file of that name before verification runs.
            // Content is written while it streams, so a failed check can leave the file empty or
            // partly written.
            output = (decFileName != null) ? new FileOutputStream(decFileName) : null;

            return verifyPKCS7(input, output, p7Encoded, ((encPrivKey != null) ?
                               new KeyUtil(encPrivKey).getPrivateKey(passwd) : null));
        }
        catch(IOException ioe)
        {
            errorMsg  = ioe.getMessage();
            stackTraceMsg = Debug.logException(ioe);

            return false;
        }
        finally
        {
            if(input != null)
                try { input.close(); } catch(IOException ioe) {}

            if(output != null)
                try { output.close(); } catch(IOException ioe) {}
        }
    }

    /**
     * Attached form: both streams are null, so the engine reads the signed content from inside the
     * message and collects its output into recvData. Here data is the PKCS#7 encoding itself.
     */
    protected boolean verifyPKCS7(byte data[], byte encPrivKey[],
                                  String passwd)
        throws Exception
    {
        return verifyPKCS7(null, null, data, ((encPrivKey != null) ?
                           new KeyUtil(encPrivKey).getPrivateKey(passwd) : null));
    }

    /**
     * Detached form over an in-memory content array. output stays null, so the result lands in
     * recvData.
     */
    protected boolean verifyPKCS7(byte data[], byte p7Data[],
                                  byte encPrivKey[], String passwd)
        throws Exception
    {
        return verifyPKCS7(new ByteArrayInputStream(data), null, p7Data, ((encPrivKey != null) ?
                           new KeyUtil(encPrivKey).getPrivateKey(passwd) : null));
    }

    /**
     * Streaming engine shared by every key-based entry point. A non-null input replaces the
     * content embedded in the message, and a non-null output receives the verified or decrypted
     * content in place of recvData. keyEncryptKey is used only by the two enveloped branches. In
     * the signedData branch, exceptions from SignerInfoVerify.verify are not caught and reach the
     * caller.
     */
    protected boolean verifyPKCS7(InputStream input, OutputStream output,
                                  byte encoded[], PrivateKey keyEncryptKey)
        throws Exception
    {
        ContentInfo cInfo = null;

        try
        {
            cInfo = new ContentInfo(encoded);
        }
        catch(Exception e)
        {
            errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";

            errorCode = "Error_00111";

            stackTraceMsg = Debug.logException(e);

            return false;
        }

        // When the caller gives no output stream, a ByteArrayOutputStream collects the content.
        // The cast at the end relies on this being the only case in which output is null.
        OutputStream    innerOutput = (output != null) ? output : new ByteArrayOutputStream();

        InputStream     innerInput = null;

        String contentType = cInfo.getContentType();
        // The content types are the standard PKCS#7 OIDs: 7.2 is signedData, 7.3 is envelopedData
        // and 7.4 is signedAndEnvelopedData. Any other type ends with Error_00111.
        if(contentType.equals("1.2.840.113549.1.7.2"))
        {
            SignedData sdVrf = new SignedData(cInfo.getContent().encode());

            // A caller-supplied input takes priority, which is what lets detached verification
            // work; otherwise the content embedded in the SignedData is read.
            innerInput = (input != null) ? input :
                         new ByteArrayInputStream(sdVrf.getSignedMessage());

            // certSet is replaced before any signature is checked, so it reflects this message
            // even when verification fails later.
            certSet = sdVrf.getCertificates();
            Set signers = sdVrf.getSignerInfos();
            // With zero signer infos the loops below would check nothing, so such a message is
            // rejected as malformed.
            if(signers.isEmpty())
            {
                errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
                errorCode = "Error_00111";
                return false;
            }
            Iterator  si_list = signers.iterator();
            ArrayList streamList = new ArrayList();

            // each signer wraps the previous stream so one pass feeds all digests
            OutputStream updateStream = innerOutput;

            // Each SignerInfoVerify receives the stream built so far and returns the stream to
            // write to next. updateStream ends up as the outermost stream, and streamList keeps
            // the wrapping order for the verify pass. With signers A and B the chain is B over A
            // over innerOutput.
            while(si_list.hasNext())
            {
                SignerInfoVerify    siv =
                    new SignerInfoVerify(new Signer((SignerInfo)si_list.next(), certSet));

                updateStream = siv.setOutputStream(updateStream);

                streamList.add(siv);
            }

            int len = 0;
            byte buf[] = new byte[1024];

            // Content is copied in 1024-byte chunks. read returns -1 at end of stream, which stops
            // the loop.
            while((len = innerInput.read(buf)) >= 0)
                updateStream.write(buf, 0, len);

            // The outermost stream is flushed once, before any verify call, so buffered bytes
            // reach the inner wrappers before the digests are checked.
            updateStream.flush();

            // Signers are checked in the order they were wrapped. An exception from any verify
            // call leaves this method at once, so later signers are not checked.
            for(int i = 0; i < streamList.size(); i++)
                ((SignerInfoVerify)streamList.get(i)).verify();
        }
        else if(contentType.equals("1.2.840.113549.1.7.3"))
        {
            EnvelopedData edVrf =
                new EnvelopedData(cInfo.getContent().encode());

            // The content-encryption key comes from RSA decryption of a recipient's encrypted key.
            // null means that no recipient's key could be decrypted with keyEncryptKey.
            byte secretKeyValue[] = getDecryptedSecretKey(edVrf.getRecipientInfos(),
                                                          keyEncryptKey);

            if(secretKeyValue == null)
            {
                errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";

                errorCode = "Error_00112";

                return false;
            }

            EncryptedContentInfo eci = edVrf.getEncryptedContentInfo();

            byte iv[] = eci.getIV();

            byte encryptedContent[] = eci.getEncryptedContent(); 

            // A non-null input stream replaces the encrypted content carried in the message, so
            // the caller can supply the ciphertext separately.
            innerInput = (input != null) ? input :
                         new ByteArrayInputStream(encryptedContent);

            try
            {
                // OID 1.2.410.200004.1.4 selects SEED and 1.2.410.200004.5.2.100.2 selects ARIA,
                // both in CBC mode with PKCS5 padding. Any other OID falls back to SEED instead of
                // failing.
                String tempoid = eci.getContentEncryptionAlgorithm().getOid();

                String cipherAlgorithm = null;

                if(tempoid.equals("1.2.410.200004.1.4"))
                    cipherAlgorithm = "SEED/CBC/PKCS5";
                else if(tempoid.equals("1.2.410.200004.5.2.100.2"))
                    cipherAlgorithm = "ARIA/CBC/PKCS5";
                else
                    cipherAlgorithm = "SEED/CBC/PKCS5";

                // Decrypted bytes flow straight into innerOutput. With a caller's output stream,
                // plaintext is therefore written while decryption is still in progress.
                CipherOutputStream cipherOutput =
                    new CipherOutputStream(innerOutput,
                                           getCipher(2,
                                                     cipherAlgorithm,
                                                     secretKeyValue, iv));

                P7Common.copyStream(innerInput, cipherOutput);

                // Padding can only be removed once the end of the ciphertext is known, so finish
                // comes after the copy has completed.
                cipherOutput.finish();
            }
            catch(Exception e)
            {
                // Any decryption failure returns false with errorMsg taken from the exception
                // message, which may be null.
                errorMsg = e.getMessage();

                e.printStackTrace();

                stackTraceMsg = Debug.logException(e);

                return false;
            }
        }
        else if(contentType.equals("1.2.840.113549.1.7.4"))
        {
            // The signer chain is built before the content key is recovered, and decrypted bytes
            // are written into it, so the digests see the plaintext rather than the ciphertext.
            SignedAndEnvelopedData saeData =
                new SignedAndEnvelopedData(cInfo.getContent().encode());

            saeData.getRecipientInfos();
            certSet = saeData.getCertificates();
            // Zero signer infos are accepted in this branch. updateStream then stays innerOutput,
            // and the plaintext is returned without any signer being checked.
            Set signers = saeData.getSignerInfos();
            Iterator  si_list = signers.iterator();
            ArrayList streamList = new ArrayList();

            // each signer wraps the previous stream so one pass feeds all digests
            OutputStream updateStream = innerOutput;

            while(si_list.hasNext())
            {
                SignerInfoVerify    siv =
                    new SignerInfoVerify(new Signer((SignerInfo)si_list.next(), certSet));

                updateStream = siv.setOutputStream(updateStream);

                streamList.add(siv);
            }

            // Key recovery uses the same RSA recipient search as the envelopedData branch.
            byte decryptKey[] = getDecryptedSecretKey(saeData.getRecipientInfos(),
                                                      keyEncryptKey);

            if(decryptKey == null)
            {
                errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";

                errorCode = "Error_00112";

                return false;
            }

            EncryptedContentInfo eci = saeData.getEncryptedContentInfo();

            byte encryptedContent[] = eci.getEncryptedContent();

            byte iv[] = eci.getIV();

            // As in the other branches, a caller's input stream replaces the encrypted content
            // carried in the message.
            innerInput = (input != null) ? input :
                         new ByteArrayInputStream(encryptedContent);

            try
            {
                String tempoid = eci.getContentEncryptionAlgorithm().getOid();

                String cipherAlgorithm = null;

                if(tempoid.equals("1.2.410.200004.1.4"))
                    cipherAlgorithm = "SEED/CBC/PKCS5";
                else if(tempoid.equals("1.2.410.200004.5.2.100.2"))
                    cipherAlgorithm = "ARIA/CBC/PKCS5";
                else
                    cipherAlgorithm = "SEED/CBC/PKCS5";

                // Here decryption is pulled through a CipherInputStream and pushed into the signer
                // chain in 8192-byte chunks. This is the reverse of the envelopedData branch,
                // which pushes ciphertext into a cipher stream. read returns -1 at end of stream.
                CipherInputStream cipherInput =
                     new CipherInputStream(innerInput,
                                           getCipher(2,
                                                     cipherAlgorithm,
                                                     decryptKey, iv));

                int len;

                byte buffer[] = new byte[8192];

                while((len = cipherInput.read(buffer)) >= 0)
                    updateStream.write(buffer, 0, len);

                // Every signer's own update stream is flushed, the innermost included, before any
                // signature is checked, so each digest has received all of the plaintext.
                for(int i = 0; i < streamList.size(); i++)
                    ((SignerInfoVerify)streamList.get(i)).getUpdateStream().flush();

                for(int i = 0; i < streamList.size(); i++)
                {
                    SignerInfoVerify siv =
                        (SignerInfoVerify)streamList.get(i);

                    siv.getUpdateStream().flush();

                    // verify also receives the content key, IV and algorithm chosen above, so it
                    // works with the same cipher settings that opened the content.
                    siv.verify(decryptKey, iv, cipherAlgorithm);
                }
            }
            catch(Exception e)
            {
                // A failed decryption and a failed signer check both end here with errorMsg taken
                // from the exception. Plaintext already written to a caller's output stream is not
                // undone.
                e.printStackTrace();

                errorMsg = e.getMessage();
                stackTraceMsg = Debug.logException(e);

                return false;
            }
        }
        else
        {
            errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";

            errorCode = "Error_00111";

            return false;
        }

        // innerOutput is the ByteArrayOutputStream only when output was null, so the cast cannot
        // fail. With a caller's stream, recvData is set to null.
        recvData = (output == null) ? ((ByteArrayOutputStream)innerOutput).toByteArray() : null;

        return true;
    }

    /**
     * Tries each recipient's encrypted key with the same RSA private key and returns the first
     * successful decryption. It returns null when the set is empty or every attempt fails. A
     * failed attempt is not fatal: errorMsg is taken from CipherUtil and the loop moves on, so
     * after a success errorMsg may still hold a message from an earlier recipient. The method is
     * package-private.
     */
    byte[] getDecryptedSecretKey(Set recipts, PrivateKey privKey)
    {
        Iterator comps = recipts.iterator();

        RecipientInfo   ri = null;

        byte decryptedKey[] = null, encryptedKey[] = null;

        CipherUtil    cipher = new CipherUtil("RSA");

        while(comps.hasNext())
        {
            ri = (RecipientInfo)comps.next();

            encryptedKey = ri.getEncryptedKey();

            try
            {
                // decryptInit runs for every recipient and decryptFinal runs in finally after each
                // attempt, so each try starts from a freshly initialised cipher.
                cipher.decryptInit(privKey);

                decryptedKey = cipher.decryptUpdate(encryptedKey);
            }
            catch(Exception e) 
            {
                errorMsg = cipher.getErrorMsg();
                stackTraceMsg = Debug.logException(e);
            }
            finally
            {
                if(cipher != null)
                    cipher.decryptFinal();
            }

            // A null result also counts as a failure, and the next recipient is tried. With three
            // recipients of which only the second can be decrypted by this key, the first attempt
            // sets errorMsg and the second ends the loop.
            if(decryptedKey != null)
                break;
        }

        return decryptedKey;
    }

    /**
     * The String is converted with the platform default charset before parsing.
     */
    public boolean verifyEncPass(String p7Data, byte[] encPrivKey,
                                 String encpass)
    {
        return verifyEncPass(p7Data.getBytes(), encPrivKey, encpass);
    }

    /**
     * decPassword, which is not declared in this class, turns encpass into the password. If it
     * yields null the call returns false, and no error is set here. A null encpass passes a null
     * password on unchanged.
     */
    public boolean verifyEncPass(byte[] p7Data, byte[] encPrivKey,
                                 String encpass)
    {
        String passwd = null;

        if(encpass != null)
        {
            passwd = decPassword(encpass);

            if(passwd == null)
                return false;
        }

        return verify(p7Data, encPrivKey, passwd);
    }

    /**
     * Handles the password exactly as verifyEncPass does, then runs file-based attached
     * verification that writes the content to outFileName.
     */
    public boolean verifyFromFileEncPass(String fileName,
                                         String outFileName,
                                         byte[] encPrivKey,
                                         String encpass, int format)
        throws FileNotFoundException, IOException
    {
        String passwd = null;

        if(encpass != null)
        {
            passwd = decPassword(encpass);

            if(passwd == null)
                return false;
        }

        return (verifyFromFile(fileName, outFileName, encPrivKey,
                               passwd, format));
    }

    /**
     * Attached verification of an in-memory message, with an optional encrypted private key for
     * the enveloped types. The PEM check copies 21 bytes outside the try, so a shorter array
     * throws IndexOutOfBoundsException to the caller.
     */
    public boolean verify(byte[] p7Data,
                          byte[] encPrivKey,
                          String passwd)
    {
        byte tempData[] = new byte["-----BEGIN PKCS7-----".length()];

        System.arraycopy(p7Data, 0, tempData, 0, tempData.length);

        boolean isPemFormatte = true;

        if(!KicaUtil.equalsBinData(tempData,
                                   "-----BEGIN PKCS7-----".getBytes()))
            isPemFormatte = false;

        try
        {
            if(isPemFormatte)
            {
                byte[] encoded = null;
                InputStream in = null;
                Base64InputStream bin = null;

                try
                {
                    in = new ByteArrayInputStream(p7Data);
                    bin = new Base64InputStream(in,
                                                "-----BEGIN PKCS7-----",
                                                "-----END PKCS7-----");

                    // Decoding errors are swallowed by the empty catch. encoded may stay null or
                    // hold only part of the data, and it is still handed to verifyPKCS7.
                    encoded = new byte[bin.available()];
                    bin.read(encoded);
                }
                catch(Exception e) {}
                finally
                {
                    // Both streams are closed in finally, whether or not decoding succeeded, and
                    // close errors are ignored.
                    if(bin != null)
                        try { bin.close(); } catch(IOException ioe) {}
                    if(in != null)
                        try { in.close(); } catch(IOException ioe) {}
                }

                return verifyPKCS7(encoded, encPrivKey, passwd);
	        }
            else
                return verifyPKCS7(p7Data, encPrivKey, passwd);
        }
        catch(Exception e)
        {
            // Exceptions that escape verifyPKCS7, such as a failed key recovery or a signer verify
            // error, are logged and return false here.
            stackTraceMsg = Debug.logException(e);

            e.printStackTrace();

            return false;
        }
    }

    /**
     * Attached file verification. The message file is read whole, decoded according to format (0
     * is PEM, 1 is DER) and verified; on success recvData is written to outFileName. A failed
     * verification writes nothing. Read and write errors are rethrown as new exceptions after
     * errorMsg and errorCode are set.
     */
    public boolean verifyFromFile(String fileName, String outFileName,
                                  byte[] encPrivKey, String passwd, int format)
        throws FileNotFoundException, IOException
    {
        byte[] encoded = null;

        try
        {
            encoded = FileUtil.readBytesFromFileName(fileName);
        }
        catch(FileNotFoundException fnfe)
        {
            errorMsg  = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00106";

            stackTraceMsg = Debug.logException(fnfe);

            throw new FileNotFoundException();
        }
        catch(IOException ioe)
        {
            errorMsg  = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00107";

            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        boolean bRet = false;

        try
        {
            byte[] tempEncode = null;

            // The format is given explicitly, with no sniffing. Any other value leaves tempEncode
            // null, and verifyPKCS7 is still called with it.
            if(format == 0)
            {
                InputStream in = null;
                Base64InputStream bin = null;

                try
                {
                    in = new ByteArrayInputStream(encoded);
                    bin = new Base64InputStream(in,
                                                "-----BEGIN PKCS7-----",
                                                "-----END PKCS7-----");

                    tempEncode = new byte[bin.available()];
                    bin.read(tempEncode);

                    bin.close();
                    in.close();
                }
                catch(Exception e) {}
                finally
                {
                    // These closes are not wrapped in their own try, so an IOException from one of
                    // them goes to the outer catch and the call returns false.
                    if(bin != null)
                        bin.close();
                    if(in != null)
                        in.close();
                }
            }
            else if(format == 1)
                tempEncode = encoded;

            bRet = verifyPKCS7(tempEncode, encPrivKey, passwd);
        }
        catch(Exception e)
        {
            stackTraceMsg = Debug.logException(e);

            return false;
        }

        if(bRet)
        {
            // recvData comes from the engine run with a null output stream. It holds the embedded
            // content for signedData and the decrypted plaintext for the enveloped types.
            byte[] recv = getRecvData();

            try
            {
                FileUtil.writeBytesToFile(recv, outFileName);
            }
            catch(IOException ioe)
            {
                // This exception is thrown even though the message has already verified.
                // Error_00108 distinguishes a write failure from the read errors.
                errorMsg  = "\uc6d0\ubb38\uc744 \uc800\uc7a5\ud560 \ud30c\uc77c \uacbd\ub85c\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";

                errorCode = "Error_00108";

                stackTraceMsg = Debug.logException(ioe);

                throw new IOException();
            }
        }

        return bRet;
    }

    /**
     * Converts with the platform default charset, which suits PEM text because the armour and the
     * Base64 body are ASCII.
     */
    public boolean verify(String p7Data, byte[] encPrivKey, String passwd)
    {
        return verify(p7Data.getBytes(), encPrivKey, passwd);
    }

    /**
     * Passes no key or password, so no KeyUtil is built.
     */
    public boolean verify(String p7Data)
    {
        return verify(p7Data.getBytes(), null, null);
    }

    /**
     * Null before any successful verification, and null after a streaming verification that wrote
     * to a caller's output stream. A later failed call does not clear it. The array itself is
     * returned, not a copy.
     */
    public byte[] getRecvData()
    {
        return recvData;
    }

    /**
     * Returns the field itself, so changes the caller makes to the set affect later certificate
     * checks on this instance.
     */
    public Set getCertificateSet()
    {
        return certSet;
    }

    /**
     * Copies certSet into an array in the set's iteration order. Every element must be an
     * X509Certificate, or the cast throws ClassCastException. Returns null with Error_00167 while
     * certSet is null, for example before any signedData or signedAndEnvelopedData has been
     * parsed.
     */
    public X509Certificate[] getCertificate()
    {
        if(certSet == null)
        {
            errorMsg  = "\uc778\uc99d\uc11c Set\uc774 \ucd08\uae30\ud654 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00167";

            return null;
        }

        X509Certificate[] cert_list = new X509Certificate[certSet.size()];

        Iterator it = certSet.iterator();

        int cnt = 0;

        while(it.hasNext())
            cert_list[cnt++] = (X509Certificate)it.next();

        return cert_list;
    }

    /**
     * Checks only the first certificate in iteration order. Its subject must match userDN, it must
     * pass isValidPolicyOid(oids) when anyPolicy is 0, and isValid(true, null) must pass. The
     * checks run in that order and stop at the first failure. An empty set returns false without
     * an error being set here.
     */
    public boolean isValidCertificate(String userDN, int anyPolicy, String[] oids)
    {
        X509Certificate[] cert_list = getCertificate();

        boolean selfchk = false, polchk = false, dateleg = false;

        if(cert_list == null)
            return false;

        CertUtil cu = null;

        if(cert_list.length > 0)
        {
            try
            {
                cu = new CertUtil(cert_list[0].getEncoded());
            }
            catch(Exception e)
            {
                stackTraceMsg = Debug.logException(e);

                return false;
            }

            selfchk = cu.isSubjectDN(userDN);

            if(!selfchk)
            {
                errorMsg  = "\uc785\ub825\ubc1b\uc740 \uc0ac\uc6a9\uc790\uc758 DN\uacfc \uc11c\uba85\ud55c \uc778\uc99d\uc11c\uc758 DN\uc774 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";

                errorCode = "Error_00169";

                return false;
            }

            if(anyPolicy == 0)
            {
                polchk = cu.isValidPolicyOid(oids);

                if(!polchk)
                {
                    errorMsg  = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";

                    errorCode = "Error_00168";

                    return false;
                }
            }

            // The message comes from CertUtil, and errorCode keeps its previous value on this
            // failure.
            dateleg = cu.isValid(true, null);

            if(!dateleg)
            {
                errorMsg = cu.getErrorMsg();

                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Every certificate in the set must pass isValid(fromZenveTia, path), and the first failure
     * returns false with CertUtil's message. An empty set passes the loop and returns true.
     */
    public boolean isValidCertificate(boolean fromZenveTia, String path)
    {
        X509Certificate[] cert_list = getCertificate();

        boolean dateleg = false;

        if(cert_list == null)
            return false;

        CertUtil cu = null;

        for(int i = 0; i < cert_list.length; i++)
        {
            try
            {
                cu = new CertUtil(cert_list[i].getEncoded());
            }
            catch(Exception e)
            {
                stackTraceMsg = Debug.logException(e);

                return false;
            }

            dateleg = cu.isValid(fromZenveTia, path);

            if(!dateleg)
            {
                errorMsg = cu.getErrorMsg();

                return false;
            }
        }

        return true;
    }

    /**
     * With do_verify true, every certificate must pass the policy check (when anyPolicy is 0) and
     * isValid(1), and userDN is not consulted. With do_verify false, only certificates whose
     * subject matches userDN are checked, and the rest are skipped. In both modes at least one
     * certificate must be checked and pass; otherwise, including for an empty set, Error_00169 is
     * reported.
     */
    public boolean isValidCertificate(boolean do_verify, String userDN, int anyPolicy, String[] oids)
    {
        X509Certificate[] cert_list = getCertificate();

        boolean selfchk = false, polchk = false, dateleg = false, ismember = false;

        if(cert_list == null)
            return false;

        CertUtil cu = null;

        for(int i = 0; i < cert_list.length; i++)
        {
            try
            {
                cu = new CertUtil(cert_list[i].getEncoded());
            }
            catch(Exception e)
            {
                stackTraceMsg = Debug.logException(e);

                return false;
            }

            if(do_verify)
            {
                if(anyPolicy == 0)
                {
                    polchk = cu.isValidPolicyOid(oids);

                    if(!polchk)
                    {
                        errorMsg  = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";

                        errorCode = "Error_00168";

                        return false;
                    }
                }

                dateleg = cu.isValid(1);

                if(!dateleg)
                {
                    errorMsg = cu.getErrorMsg();

                    return false;
                }

                // ismember records that at least one certificate has been checked and passed; the
                // check after the loop reads it.
                selfchk = true; ismember = true;
            }
            else
            {
                // A certificate with a different subject is skipped without error. With two
                // certificates where only the second matches, the result depends on the second
                // alone.
                if(cu.isSubjectDN(userDN))
                {
                    if(anyPolicy == 0)
                    {
                        polchk = cu.isValidPolicyOid(oids);

                        if(!polchk)
                        {
                            errorMsg  = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";

                            errorCode = "Error_00168";

                            return false;
                        }
                    }

                    dateleg = cu.isValid(1);

                    if(!dateleg)
                    {
                        errorMsg = cu.getErrorMsg();

                        return false;
                    }

                    selfchk = true; ismember = true;
                }
            }
        }

        if(!ismember)
        {
            errorMsg  = "\uc785\ub825\ubc1b\uc740 \uc0ac\uc6a9\uc790\uc758 DN\uacfc \uc11c\uba85\ud55c \uc778\uc99d\uc11c\uc758 DN\uc774 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00169";

            return false;
        }

        return true;
    }

    /**
     * Runs isValid(true, null) on every certificate.
     */
    public boolean isValidCertificate()
    {
        return isValidCertificate(true, null);
    }

    /**
     * The same check with a null path.
     */
    public boolean isValidCertificate(boolean fromZenveTia)
    {
        return isValidCertificate(fromZenveTia, null);
    }

    /**
     * Returns the signing time of each signer, in signer-set order, from a PEM or DER message, or
     * null on any failure. The 21-byte PEM check runs outside the try. As a side effect it
     * refreshes certSet, and for signedData also recvData, without checking any signature.
     */
    public String[] getSignedTime(byte p7Data[])
    {
        byte tempData[] = new byte["-----BEGIN PKCS7-----".length()];

        System.arraycopy(p7Data, 0, tempData, 0, tempData.length);

        boolean isPemFormatte = true;

        if(!KicaUtil.equalsBinData(tempData,
                                   "-----BEGIN PKCS7-----".getBytes()))
            isPemFormatte = false;

        try
        {
            String[] signedTimeList = null;

            if(isPemFormatte)
            {
                InputStream          in = new ByteArrayInputStream(p7Data);
                Base64InputStream    bin = new Base64InputStream(in,
                                                   "-----BEGIN PKCS7-----",
                                                   "-----END PKCS7-----");

                byte    decoded[] = new byte[bin.available()];

                bin.read(decoded);

                signedTimeList = getSignedTimeCore(decoded);
            }
            else
                signedTimeList = getSignedTimeCore(p7Data);

            return signedTimeList;

        }
        catch(Exception e)
        {
            // Exceptions thrown while parsing the SignedData or SignedAndEnvelopedData structure
            // in getSignedTimeCore end here with Error_00247.
            errorMsg  = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00247";

            stackTraceMsg = Debug.logException(e);

            return null;
        }
    }

    /**
     * Parses the ContentInfo and, for the two signed types, collects one time string per signer
     * into an array sized to the signer count. envelopedData carries no signers and returns null
     * with Error_00247. An unknown content type returns null without an error being set here.
     */
    private String[] getSignedTimeCore(byte encoded[]) throws Exception
    {
        String[] signedTimeList = null;

        ContentInfo cInfo = null;

        try
        {
            cInfo = new ContentInfo(encoded);
        }
        catch(Exception e)
        {
            errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";

            errorCode = "Error_00111";

            stackTraceMsg = Debug.logException(e);

            return null;
        }

        String contentType = cInfo.getContentType();

        if(contentType.equals("1.2.840.113549.1.7.2"))
        {
            SignedData sdVrf = new SignedData(cInfo.getContent().encode());

            certSet = sdVrf.getCertificates();

            // recvData is set to the embedded content even though no signature is checked on this
            // path.
            recvData = sdVrf.getSignedMessage();

            Set signers = sdVrf.getSignerInfos();

            Iterator  si_list = signers.iterator();

            SignerInfo  si = null;

            // Two signers give a two-element array, filled in iterator order. A signer without a
            // signing-time attribute makes getSignedTime return null, and the getTime call on that
            // null throws, so the whole call returns null rather than a partial array.
            signedTimeList = new String[signers.size()];

            int i = 0;

            while(si_list.hasNext())
            {
                si = (SignerInfo)si_list.next();

                try
                {
                    SignedAttributes signedAttributes =
                        new SignedAttributes(si.getSignedAttributes());

                    UTCTime signedTime = getSignedTime(signedAttributes);

                    signedTimeList[i] = signedTime.getTime();

                    i = i + 1;
                }
                catch(Exception e)
                {
                    errorMsg  = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

                    errorCode = "Error_00247";

                    stackTraceMsg = Debug.logException(e);

                    return null;
                }
            }

            return signedTimeList;
        }
        else if(contentType.equals("1.2.840.113549.1.7.3"))
        {
            errorMsg = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00247";

            return null;
        }
        else if(contentType.equals("1.2.840.113549.1.7.4"))
        {
            SignedAndEnvelopedData sdVrf =
                new SignedAndEnvelopedData(cInfo.getContent().encode());

            // Only certSet is refreshed here; recvData is left untouched because the content is
            // still encrypted.
            certSet = sdVrf.getCertificates();

            Set signers = sdVrf.getSignerInfos();

            Iterator  si_list = signers.iterator();

            SignerInfo  si = null;

            signedTimeList = new String[signers.size()];

            int i = 0;

            while(si_list.hasNext())
            {
                si = (SignerInfo)si_list.next();

                try
                {
                    SignedAttributes signedAttributes =
                        new SignedAttributes(si.getSignedAttributes());

                    UTCTime signedTime = getSignedTime(signedAttributes);

                    signedTimeList[i] = signedTime.getTime();

                    i = i + 1;
                }
                catch(Exception e)
                {
                    errorMsg  = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

                    errorCode = "Error_00247";

                    stackTraceMsg = Debug.logException(e);

                    return null;
                }
            }

            return signedTimeList;
        }

        return signedTimeList;
    }

    /**
     * Scans every signed attribute for the PKCS#9 signingTime type 1.2.840.113549.1.9.5 and takes
     * the first entry of its value set, cast to UTCTime. If the attribute occurs more than once,
     * the last occurrence wins; if it is absent, the result is null. A value that is not a UTCTime
     * fails the cast with ClassCastException.
     */
    public UTCTime getSignedTime(SignedAttributes signedAttributes)
    {
        UTCTime   signedTime = null;

        Iterator signedAttributeIterator =
            signedAttributes.getAttributes().iterator();

        Attribute  att = null;

        Vector    values = null;

        while(signedAttributeIterator.hasNext())
        {
                att = (Attribute)signedAttributeIterator.next();

                if(att.getType().equals("1.2.840.113549.1.9.5"))
                {
                    values = att.getValues();

                    signedTime = (UTCTime)values.get(0);
                }
        }

        return signedTime;
    }

    /**
     * Attached verification whose content keys are unwrapped by the KM key factory under alias,
     * instead of by an RSA private key. The String is converted with the platform default charset.
     * At least 21 bytes are needed for the PEM check, which runs outside the try.
     */
    public boolean verify(String p7Data, String alias, int cert_index)
    {
        byte tempData[] = new byte["-----BEGIN PKCS7-----".length()];

        System.arraycopy(p7Data.getBytes(), 0, tempData, 0, tempData.length);

        boolean isPemFormatte = true;

        if(!KicaUtil.equalsBinData(tempData,
                                   "-----BEGIN PKCS7-----".getBytes()))
            isPemFormatte = false;

        try
        {
            if(isPemFormatte)
            {
                byte[] encoded = null;
                InputStream in = null;
                Base64InputStream bin = null;

                try
                {
                    in = new ByteArrayInputStream(p7Data.getBytes());
                    bin = new Base64InputStream(in,
                                                "-----BEGIN PKCS7-----",
                                                "-----END PKCS7-----");

                    // As in the key-based verify, decoding errors are swallowed, and encoded is
                    // passed on even when it is null.
                    encoded = new byte[bin.available()];
                    bin.read(encoded);

                    bin.close();
                    in.close();
                }
                catch(Exception e) {}
                finally
                {
                    if(bin != null)
                        bin.close();
                    if(in != null)
                        in.close();
                }

                return verifyPKCS7(encoded, alias, cert_index);
            }
            else
                return verifyPKCS7(p7Data.getBytes(), alias, cert_index);
        }
        catch(Exception e)
        {
            stackTraceMsg = Debug.logException(e);

            return false;
        }
    }

    /**
     * Counterpart of the key-based verifyFromFile with the same file reading, format handling and
     * error codes. recvData is written to outFileName only after a successful check.
     */
    public boolean verifyFromFile(String fileName, String outFileName,
                                  String alias, int cert_index, int format)
        throws FileNotFoundException, IOException
    {
        byte[] encoded = null;

        try
        {
            encoded = FileUtil.readBytesFromFileName(fileName);
        }
        catch(FileNotFoundException fnfe)
        {
            errorMsg  = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00106";

            stackTraceMsg = Debug.logException(fnfe);

            throw new FileNotFoundException();
        }
        catch(IOException ioe)
        {
            errorMsg  = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";

            errorCode = "Error_00107";

            stackTraceMsg = Debug.logException(ioe);

            throw new java.io.IOException();
        }

        boolean bRet = false;

        try
        {
            byte[] tempEncode = null;

            if(format == 0)
            {
                InputStream in = null;
                Base64InputStream bin = null;

                try
                {
                    in = new ByteArrayInputStream(encoded);
                    bin = new Base64InputStream(in,
                                                "-----BEGIN PKCS7-----",
                                                "-----END PKCS7-----");

                    tempEncode = new byte[bin.available()];
                    bin.read(tempEncode);
                }
                catch(Exception e) {}
                finally
                {
                    // Close errors are ignored here, so they cannot change the result.
                    if(bin != null)
                    {
                        try { bin.close(); } catch(IOException ioe) {}
                    }
                    if(in != null)
                    {
                        try { in.close(); } catch(IOException ioe) {}
                    }
                }
            }
            else
            if(format == 1)
                tempEncode = encoded;

            bRet = verifyPKCS7(tempEncode, alias, cert_index);
        }
        catch(Exception e)
        {
            stackTraceMsg = Debug.logException(e);
            return false;
        }

        if(bRet)
        {
            byte[] recv = getRecvData();

            try
            {
                FileUtil.writeBytesToFile(recv, outFileName);
            }
            catch(java.io.IOException ioe)
            {
                errorMsg  = "\uc6d0\ubb38\uc744 \uc800\uc7a5\ud560 \ud30c\uc77c \uacbd\ub85c\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";

                errorCode = "Error_00108";

                stackTraceMsg = Debug.logException(ioe);

                throw new java.io.IOException();
            }
        }

        return bRet;
    }

    /**
     * In-memory engine that uses the KM key factory. signedData is verified against its embedded
     * content only. envelopedData is decrypted with no signature check. signedAndEnvelopedData is
     * decrypted, and then every signer is checked against the plaintext. The recovered content
     * goes to recvData on success.
     */
    protected boolean verifyPKCS7(byte[] in, String   alias, int    cert_index)
        throws Exception
    {
        ContentInfo cInfo = null;

        try
        {
            cInfo = new ContentInfo(in);
        }
        catch(Exception e)
        {
            errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";

            errorCode = "Error_00111";

            stackTraceMsg = Debug.logException(e);

            return false;
        }

        String contentType = cInfo.getContentType();
        if(contentType.equals("1.2.840.113549.1.7.2"))
        {
            SignedData sdVrf = new SignedData(cInfo.getContent().encode());

            certSet = sdVrf.getCertificates();

            // recvData holds the embedded content before the signers are checked, so after a
            // failed check getRecvData still returns it.
            recvData = sdVrf.getSignedMessage();

            Set signers = sdVrf.getSignerInfos();
            // With zero signer infos the loop would check nothing, so such a message is rejected
            // with Error_00111.
            if(signers.isEmpty())
            {
                errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
                errorCode = "Error_00111";
                return false;
            }
            Iterator  si_list = signers.iterator();
            SignerInfo  si = null;

            while(si_list.hasNext())
            {
                si = (SignerInfo)si_list.next();
                try
                {
                    // Each signer is checked against the whole content. The first exception
                    // returns false with its message, and later signers are not checked.
                    Signer signer = new Signer(si, certSet);

                    signer.verify(recvData);
                }
                catch(Exception e)
                {
                    errorMsg      = e.getMessage();
                    stackTraceMsg = Debug.logException(e);

                    return false;
                }
            }
            return true;
        }
        else if(contentType.equals("1.2.840.113549.1.7.3"))
        {
            EnvelopedData edVrf =
                new EnvelopedData(cInfo.getContent().encode());

            Set recipts = edVrf.getRecipientInfos();

            Iterator    comps = recipts.iterator();
            RecipientInfo   ri = null;

            byte vrfEncKey[] = null,
                 vrfEncContent[] = null;

            // A fresh key is unwrapped for each recipient through the factory, and the
            // content-info IV is passed to unwrapSecretKey as well.
            KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
            KMSecretKey kmsecretkey = null;

            EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();

            byte iv[] = ec.getIV();

            vrfEncContent = ec.getEncryptedContent();

            // When the content info carries no IV, a fixed 16-byte ASCII value is used, so
            // unwrapSecretKey always receives one.
            if(iv == null)
            {
                iv = "0123456789012345".getBytes();
            }

            // Recipients are tried in iteration order with the same alias, and the first non-null
            // key ends the search. If none unwraps, Error_00112 follows.
            while(comps.hasNext())
            {
                ri = (RecipientInfo)comps.next();

                vrfEncKey = ri.getEncryptedKey();
                kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias);

                if(kmsecretkey != null)
                    break;
            }

            if(kmsecretkey == null)
            {
                errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";

                errorCode = "Error_00112";

                return false;
            }

            byte[] content = null;
            KMCipher cipher = null;

            try
            {
                // Uses the same OID mapping as the streaming engine: SEED or ARIA in CBC mode with
                // PKCS5 padding, and SEED for any unknown OID.
                String tempoid = ec.getContentEncryptionAlgorithm().getOid();

                if(tempoid.equals("1.2.410.200004.1.4"))
                    cipher = new KMCipher("SEED/CBC/PKCS5");
                else if(tempoid.equals("1.2.410.200004.5.2.100.2"))
                    cipher = new KMCipher("ARIA/CBC/PKCS5");
                else
                    cipher = new KMCipher("SEED/CBC/PKCS5");

                // iv cannot be null at this point because of the default set above, and both
                // branches make the same init call, so the IV reaches the KM layer only through
                // unwrapSecretKey.
                if(iv == null)
                    cipher.init(KMConstants.DECRYPT_MODE, kmsecretkey);
                else
                    cipher.init(KMConstants.DECRYPT_MODE, kmsecretkey);

                // The whole ciphertext is decrypted in one doFinal call. A null result is reported
                // as a failure, the same as an exception.
                content = cipher.doFinal(vrfEncContent);

                if(content==null)
                {
                    errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.1";

                    return false;
                }
            }
            catch(Exception e)
            {
                errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.2";

                stackTraceMsg = Debug.logException(e);
                return false;
            }

            // No signer is checked for envelopedData, so success means only that the content
            // decrypted.
            recvData = content;

            return true;
        }
        else if(contentType.equals("1.2.840.113549.1.7.4"))
        {
            SignedAndEnvelopedData sdVrf =
                new SignedAndEnvelopedData(cInfo.getContent().encode());

            Set recipts = sdVrf.getRecipientInfos();

            certSet = sdVrf.getCertificates();

            Iterator    comps = recipts.iterator();
            RecipientInfo   ri = null;

            byte vrfEncKey[] = null,
                 vrfEncContent[] = null;

            KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
            KMSecretKey kmsecretkey = null;

            EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();

            vrfEncContent = ec.getEncryptedContent();

            byte iv[] = ec.getIV();

            if(iv == null)
                iv = "0123456789012345".getBytes();

            while(comps.hasNext())
            {
                ri = (RecipientInfo)comps.next();

                vrfEncKey = ri.getEncryptedKey();
                kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias);

                if(kmsecretkey != null)
                    break;
            }

            if(kmsecretkey == null)
            {
                errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";

                errorCode = "Error_00112";

                return false;
            }

            // tempencAlgo starts as SEED and becomes ARIA only for the ARIA OID. The cipher is
            // built outside the try, so an exception from the KMCipher constructor propagates to
            // the caller.
            String tempoid = ec.getContentEncryptionAlgorithm().getOid();

            KMCipher cipher = null;

            String tempencAlgo = "SEED/CBC/PKCS5";

            if(tempoid.equals("1.2.410.200004.1.4"))
                cipher = new KMCipher(tempencAlgo);
            else if(tempoid.equals("1.2.410.200004.5.2.100.2"))
            {
                tempencAlgo = "ARIA/CBC/PKCS5";
                cipher = new KMCipher(tempencAlgo);
            }
            else
                cipher = new KMCipher(tempencAlgo);

            byte[] content = null;

            try
            {
                if(iv == null)
                    cipher.init(KMConstants.DECRYPT_MODE, kmsecretkey);
                else
                    cipher.init(KMConstants.DECRYPT_MODE, kmsecretkey);

                content = cipher.doFinal(vrfEncContent);
            }
            catch(Exception e)
            {
                errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";

                stackTraceMsg = Debug.logException(e);

                return false;
            }

            if(content == null)
            {
                errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";
                return false;
            }
            // Signers are verified after decryption, against the plaintext. With zero signer infos
            // the loop does nothing and the plaintext is accepted.
            Set signers = sdVrf.getSignerInfos();
            Iterator  si_list = signers.iterator();
            SignerInfo  si = null;

            while(si_list.hasNext())
            {
                si = (SignerInfo)si_list.next();

                try
                {
                    Signer signer = new Signer(si, certSet);
                    try { signer.verify(content); }
                    catch(Exception ex)     // 암호화된 서명값은 본문을 연 KM 암호기로 복호화하여 검증
                    {
                        // setSignatureValue replaces the signer's stored value with the decrypted
                        // one before the retry. If that decryption or the retry throws, the outer
                        // catch returns false with that exception's message.
                        signer.setSignatureValue(cipher.doFinal(si.getSignature()));
                        signer.verify(content);
                    }
                }
                catch(Exception e)
                {
                    errorMsg = e.getMessage();
                    stackTraceMsg = Debug.logException(e);

                    return false;
                }
            }

            // recvData is set only after every signer has passed, unlike the signedData branch
            // above.
            recvData = content;

            return true;
        }

        // Any content type other than the three PKCS#7 OIDs falls through to here.
        errorMsg  = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";

        errorCode = "Error_00111";

        return false;
    }
}

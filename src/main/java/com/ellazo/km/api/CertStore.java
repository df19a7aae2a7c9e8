/*
 * Loads each configured certificate entry's signing and KM certificates and private keys from
 * files into one in-memory map, then derives two process-wide secrets: an HMAC key taken from the
 * SHA-1 of the first entry's signing private key, and a random ARIA/CBC key and IV used to wrap
 * secret keys. The construction order matters: init must fill aliases and keys before initCipher,
 * which RSA-encrypts the new key and IV under the first entry's KM certificate. The encrypt output
 * carries both the ciphertext and that RSA-wrapped key. Because of this, decrypt can fall back to
 * the first entry's KM private key when the in-memory cipher fails, for example on data wrapped by
 * an earlier process whose random key differed. The first configured entry is the default for
 * every no-alias accessor, so at least one entry must be configured.
 */
package com.ellazo.km.api;

import com.ellazo.km.api.kd.KDParametersGenerator;
import com.ellazo.km.api.kd.KDParamsGeneratorFactory;
import com.ellazo.km.api.kd.KeyParameter;
import com.ellazo.km.api.kd.ParametersWithIV;
import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.configuration.ConfigUtils;
import com.sg.common.configuration.ConfigureException;
import com.sg.common.configuration.Properties;
import com.sg.common.logging.Logger;
import com.sg.common.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.PrivateKeyInfo;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.InvalidBase64Exception;
import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.util.RandomUtil;

final class CertStore extends CipherFunctions {
	
	/**
	 * Type selectors used as the numeric suffix of map keys; in the config readers, SIGN_CERT
	 * selects the "signature" section and any other value selects "encryption".
	 */
	public static final int SIGN_CERT = 0;
    public static final int KM_CERT = 1;
    
    private static Logger log;    
    /**
     * Stays null until initStore runs, so getInstance returns null before then.
     */
    private static CertStore instance = null;
    
    static {
        LoggerFactory factory = KMLoggerFactory.getInstance();
        log = factory.getLogger(CertStore.class);
    }
    
    public static CertStore getInstance() { return CertStore.instance; }
    
    /**
     * Synchronized so that concurrent first calls build only one store; once an instance exists,
     * later calls ignore their config.
     */
    public static synchronized void initStore(ConfigUtils config) throws ConfigureException, IOException, KMCryptoException {
        if (CertStore.instance == null)
            CertStore.instance = new CertStore(config);
    }
    
    /**
     * One shared key and IV backs both ciphers, and the pair is created in initCipher. Callers
     * lock each cipher object around use because the instances are shared across threads.
     */
    InnerCipher encrypter = null, decrypter = null;
    /**
     * Created only for the first entry during init; digest locks on it because update and doFinal
     * must not interleave between threads.
     */
    Mac kmMac = null;
    /**
     * Configured aliases in file order; index 0 is the default entry.
     */
    ArrayList aliases = new ArrayList();
    /**
     * Maps the strings built by getCertAlias/getKeyAlias to raw bytes: certificate file contents,
     * or encoded private keys that are later parsed as PrivateKeyInfo.
     */
    HashMap keys = new HashMap();
    /**
     * RSA ciphertext of the 32-byte key||IV; it is attached unchanged to every EncryptedKey that
     * encrypt produces.
     */
    byte[] encryptedKmKeyInfo;
    
    private CertStore(ConfigUtils config) throws ConfigureException, IOException, KMCryptoException {
        init(config);
        initCipher();
    }
    
    /**
     * Returns null when no bytes are stored under the alias/type pair.
     */
    public byte[] getCertificate(String alias, int type) { return (byte[]) keys.get(getCertAlias(alias,type)); }
    
    public byte[] getCertificate(int type) { return getCertificate((String) aliases.get(0),type); }
    
    /**
     * The returned object carries only the map lookup string, and transform(KMPrivateKey) resolves
     * it to a key on demand.
     */
    public KMPrivateKey getPrivateKey(String alias, int type) { return new KMPrivateKey(getKeyAlias(alias,type)); }
    
    public KMPrivateKey getPrivateKey(int type) { return getPrivateKey((String) aliases.get(0),type); }
    
    public PrivateKey transform(KMPrivateKey key) {
        return getPrivateKey(key.getAlias());
    }
    
    /**
     * The encoded bytes are an EncryptedKey blob; the recovered plaintext is split using the key's
     * length, so with length 16 a 32-byte result gives a 16-byte key and a 16-byte IV.
     */
    public CipherParameter transform(KMSecretKey key) {
        return new CipherParameter(key.getKeyLength(),decrypt(key.getEncoded()));
    }
    
    /**
     * The inverse of the method above: it wraps key||IV into an EncryptedKey blob and also keeps
     * the clear IV and key length on the result.
     */
    public KMSecretKey transform(CipherParameter param) {
        return new KMSecretKey(encrypt(param.getEncoded()),param.getIv(),param.getKeyLength());
    }
    
    /**
     * doFinal resets the Mac, so each call is an independent HMAC over input alone.
     */
    public byte[] digest(byte[] input) {
        synchronized (this.kmMac) {
            this.kmMac.update(input);
            return this.kmMac.doFinal();
        }
    }
    
    void init(ConfigUtils config) throws ConfigureException, IOException, KMCryptoException {
    	
        // Expects a "certificates" section whose child property sets each describe one entry.
        Properties certificates = config.findProperties("certificates");
        List certs = certificates.getPropertiesList();
        
        for (int i = 0; i < certs.size(); i++) {
            
            ConfigUtils cert = ConfigUtils.getInstance((Properties) certs.get(i));
            
            String alias = cert.getString("alias");
            aliases.add(alias);
            log.info("Loading Certificate: alias=" + alias);
            
            keys.put(getCertAlias(alias,this.SIGN_CERT),this.getCertificate(this.SIGN_CERT,cert));
            log.info("Loading Certificate: Sign Certificate loaded!");
            
            // Kept in a local so that the first iteration can hash it below.
            byte[] pkey = this.getPrivateKey(this.SIGN_CERT,cert);
            keys.put(getKeyAlias(alias,this.SIGN_CERT),pkey);
            log.info("Loading Certificate: Sign PrivateKey loaded!");

            keys.put(getCertAlias(alias,this.KM_CERT),this.getCertificate(this.KM_CERT,cert));
            log.info("Loading Certificate: Km Certificate loaded!");
            
            keys.put(getKeyAlias(alias,this.KM_CERT),this.getPrivateKey(this.KM_CERT,cert));
            log.info("Loading Certificate: Km PrivateKey loaded!");

            // Only the first entry seeds the HMAC key.
            if (i == 0) {
                byte[] hashed = null;
                // Hashes the inner key octets from the PrivateKeyInfo, not the whole encoded
                // structure.
                try { hashed = this.getSHA1Digest((new PrivateKeyInfo(pkey).getEncodedKey())); }
                catch (Asn1Exception e) { throw new IllegalStateException("Asn1Exception: " + e.getMessage()); }
                
                // The 20-byte SHA-1 is copied into 32 zero bytes. CipherParameter(buffer) uses key
                // length 16, and because 32 >= 16+16 it takes key = digest[0..15] and IV =
                // digest[16..19] plus zeros; initMac uses only that 16-byte key.
                byte[] buffer = new byte[32];
                System.arraycopy(hashed,0,buffer,0,hashed.length);
                this.initMac(new CipherParameter(buffer));
            }
        }
    }
    
    private void initMac(CipherParameter keyInfo) {
        try {
            kmMac = Mac.getInstance("HMACwithSHA1","ZenveTia_advance");
            kmMac.init(new SecretKeySpec(keyInfo.getKey(),"HMAC"));
        }
        catch (InvalidKeyException e) { throw new IllegalStateException("InvalidKeyException: " + e.getMessage()); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException("NoSuchAlgorithmException: " + e.getMessage()); }
        catch (NoSuchProviderException e) { throw new IllegalStateException("IllegalStateException: " + e.getMessage()); }
        
    }
    
    private void initCipher() throws KMCryptoException {
        
        ParametersWithIV ivParams = null;
        try {
            KDParamsGeneratorFactory factory = KDParamsGeneratorFactory.getInstance();            
            // The derivation input includes 32 freshly generated random bytes, so each store
            // instance gets a new key and IV.
            KDParametersGenerator msgDigest = factory.getParameterGenerator(0,"SHA1",new KDParamsGeneratorFactory.DerivationParameters(null,new RandomUtil("TPRNG").generate(32),1024));
            // Asks for 16 and 16, which matches the 16-byte key and 16-byte IV layout that
            // CipherParameter uses elsewhere.
            ivParams = (ParametersWithIV)msgDigest.generateDerivedParameters(16,16);            
        }
        catch (NoSuchAlgorithmException e) { throw new KMCryptoException(e); }
        catch (NoSuchProviderException e) { throw new KMCryptoException(e); }
        
        // The encoded form is key||IV, 32 bytes; this is what gets RSA-wrapped below.
        CipherParameter keyInfo = new CipherParameter(
                ((KeyParameter)ivParams.getParameters()).getKey(),
                ivParams.getIV());
        // Separate encrypt and decrypt instances so that each can be locked independently.
        this.encrypter = new InnerCipher("ARIA/CBC/PKCS5");
        this.encrypter.init(ENCRYPT_MODE,keyInfo);
        this.decrypter = new InnerCipher("ARIA/CBC/PKCS5");
        this.decrypter.init(DECRYPT_MODE,keyInfo);
        
        // Uses the first entry's KM certificate, which init has already loaded into keys.
        this.encryptedKmKeyInfo = this.encryptRSA(this.getCertificate(CertStore.KM_CERT),keyInfo.getEncoded());
        
        keyInfo = null; // keyInfo is Sensitive Information
        System.gc();
    }
    
    /**
     * Only type "plain" is accepted and any other type throws. The password comes from the named
     * file, or from "value" when reading "file" raises ConfigureException. Trailing CR/LF runs are
     * stripped, so a file holding "pw\r\n" yields "pw".
     */
    String getPassword(ConfigUtils root) throws ConfigureException, IOException {
        ConfigUtils pass = ConfigUtils.getInstance(root.findProperties("password"));
        String type = pass.getString("type");
        if (type.equals("plain")) {
            try { return new String(FileUtil.readBytesFromFileName(pass.getString("file"))).replaceAll("[\r\n]+$", ""); }
            catch (ConfigureException e) { return pass.getString("value"); }
        }
        else throw new ConfigureException("cannot find certificate Password!!");
    }
    
    /**
     * The optional "dir" on the entry is prefixed to the file name from the selected section.
     */
    byte[] getCertificate(int type, ConfigUtils root) throws ConfigureException, IOException {
        String name = null;
        if (type == this.SIGN_CERT) name = "signature";
        else name = "encryption";
        ConfigUtils cert = ConfigUtils.getInstance(root.findProperties(name));
        String dir = root.getString("dir");
        String certFile = ((dir == null)? cert.getString("certFile") : dir + File.separator + cert.getString("certFile"));
        // Checks the raw property rather than the built path, because with dir set a missing name
        // would still produce a non-null path.
        if (cert.getString("certFile") == null)
            throw new ConfigureException("cannot find certFile Property!!");
        
        return FileUtil.readBytesFromFileName(certFile);
    }
    
    byte[] getPrivateKey(int type, ConfigUtils root) throws ConfigureException, IOException {
        String dir = root.getString("dir");
        String name = null;
        if (type == this.SIGN_CERT) name = "signature";
        else name = "encryption";
        ConfigUtils cert = ConfigUtils.getInstance(root.findProperties(name));
        String keyFile = ((dir == null)? cert.getString("keyFile") : dir + File.separator + cert.getString("keyFile"));
        if (keyFile == null)
            throw new ConfigureException("cannot find certFile Property!!");
        KeyUtil ku = new KeyUtil(keyFile);
        PrivateKey key;
        // One password per entry unlocks both the signing and the KM key files; every failure
        // while reading the key is rethrown as ConfigureException.
        try {
            key = ku.getPrivateKey(this.getPassword(root));
        }
        catch (InvalidKeySpecException e) { throw new ConfigureException(e.getMessage()); }
        catch (Asn1Exception e) { throw new ConfigureException(e.getMessage()); }
        catch (InvalidBase64Exception e) { throw new ConfigureException(e.getMessage()); }
        catch (Exception e){ throw new ConfigureException(e.getMessage()); }
        
        // Stores the encoded form rather than the key object; getPrivateKey(String) parses it back
        // each time it is used.
        return key.getEncoded();
    }
    
    /**
     * Resolves the first entry's key of the given type and returns null when parsing fails; the
     * decrypt fallback relies on it.
     */
    PrivateKey getDefaultPrivateKey(int type) {
        byte[] keyBytes = (byte[]) this.keys.get(getKeyAlias((String) this.aliases.get(0),type));
        PrivateKeyInfo pki;
        try {
            try { pki = new PrivateKeyInfo(keyBytes); }
            catch (Asn1Exception e) { e.printStackTrace();return null; }
            // The inner key octets from PrivateKeyInfo are parsed as an RSA CRT private key.
            return new RSAPrivateCrtKey(pki.getEncodedKey());
        }
        catch (zenvetia.crypto.asn1.Asn1Exception e) { e.printStackTrace(); return null; }
    }
    
    /**
     * Expects a full lookup string from getKeyAlias, not a bare alias. An unknown string leaves
     * keyBytes null, and the length print then throws NullPointerException.
     */
    PrivateKey getPrivateKey(String alias) {
        log.info("[" + alias + "] PrivateKey is used !");
        System.out.println("alias: " + alias);
        byte[] keyBytes = (byte[]) this.keys.get(alias);
        System.out.println("len = " + keyBytes.length);
        PrivateKeyInfo pki;
        try {
            try { pki = new PrivateKeyInfo(keyBytes); }
            catch (Asn1Exception e) { e.printStackTrace();return null; }
            return new RSAPrivateCrtKey(pki.getEncodedKey());
        }
        catch (zenvetia.crypto.asn1.Asn1Exception e) { e.printStackTrace(); return null; }
    }
    
    /**
     * First tries the shared in-memory cipher. A KMCryptoException, such as a digest mismatch,
     * triggers recovery of the key from the blob's RSA-wrapped system key.
     */
    byte[] decrypt(byte[] encrypted) {
        EncryptedKey encryptedKey = new EncryptedKey(encrypted);
        try {
            synchronized (this.decrypter) { return this.decrypt(this.decrypter,encryptedKey.getSecretKey()); }
        }
        catch (KMCryptoException e) {
            // fall back to the system key stored RSA-encrypted alongside the secret key
            CipherParameter tmpKey = new CipherParameter(
                    this.decryptRSA(this.getDefaultPrivateKey(CertStore.KM_CERT),encryptedKey.getSystemKey()));
            // tmpKey is built with the default 16-byte key length, so the recovered 32 bytes split
            // into key and IV just like the original keyInfo.
            try {
                return this.decrypt(tmpKey, encryptedKey.getSecretKey());
            }
            catch (KMCryptoException e1) {
                // Both the in-memory key and the recovered key have failed at this point.
                throw new IllegalArgumentException("SecretKey Decryption Failure: " + e1.getMessage());
            }
        }
    }
    
    byte[] encrypt(byte[] data) {
        try {
            // Output is an EncryptedKey whose first octet string is digest-prefixed ARIA
            // ciphertext and whose second is encryptedKmKeyInfo.
            synchronized (this.encrypter) { return new EncryptedKey(this.encrypt(this.encrypter,data),this.encryptedKmKeyInfo).encode(); }
        }
        catch (KMCryptoException e) { throw new IllegalStateException("SystemKey Encryption Failure: " + e.getMessage());}
    }
    
    /**
     * For example, ("a", 1) gives "a_CERT_1", while getCertAlias gives "a_KEY_1"; the different
     * infixes keep an entry's certificate and key from colliding in keys.
     */
    String getKeyAlias(String alias, int type) {
        return alias + "_CERT_" + Integer.toString(type);
    }
    
    String getCertAlias(String alias, int type) {
        return alias + "_KEY_" + Integer.toString(type);
    }
    
    /**
     * An ASN.1 SEQUENCE of two OCTET STRINGs. The two-array constructor only builds components for
     * encoding and leaves the fields null, while the decoding constructor fills the fields.
     */
    static class EncryptedKey extends Sequence {
        private byte[] secretKey, systemKey;
        public EncryptedKey(byte[] secretKey, byte[] systemKey) {
            this.addComponent(new OctetString(secretKey));
            this.addComponent(new OctetString(systemKey));
        }
        public EncryptedKey(byte[] encoded) {
            try { this.doDecode(encoded); }
            catch (Asn1Exception e) { throw new IllegalArgumentException("Asn1Exception: " + e.getMessage()); }
            Vector comps = this.getComponents();
            // Exactly two components are required; any other count is rejected as
            // IllegalArgumentException.
            if (comps.size() != 2)
                throw new IllegalArgumentException("Illegal EncryptedKey data!");
            
            // A component that is not an OctetString fails this cast with ClassCastException.
            OctetString tmpSecretKey = (OctetString) comps.get(0);
            this.secretKey = tmpSecretKey.getBytes();
            
            OctetString tmpSystemKey = (OctetString) comps.get(1);
            this.systemKey = tmpSystemKey.getBytes();
        }
        public byte[] getSecretKey() { return this.secretKey; }
        public byte[] getSystemKey() { return this.systemKey; }
    }
}

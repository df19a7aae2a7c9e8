/*
 * Verifies one CMS signer over content that is streamed through it. setOutputStream, called by the
 * two-argument constructor or by the caller, picks the filter: a digest stream when the signer has
 * signed attributes, otherwise a SignOutputStream that feeds a Signature built on the signer's
 * public key. Callers write the content to the stream from getUpdateStream and then call verify.
 * verify flushes the filter, then either compares the computed digest with the attribute digest
 * and hands off to the signer, or checks the signature value, decrypting it first when a key is
 * given.
 */
package zenvetia.crypto.util.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Arrays;

import java.security.MessageDigest;
import java.security.Signature;
import zenvetia.crypto.pkcs7.CMSException;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.util.CipherUtil;

/**
 * SignerInformation 검증. SignedData검증시 사용.
 */
class SignerInfoVerify {
	Signer signer = null;
	OutputStream filterStream = null;
	String signAlgorithm = null;

	public SignerInfoVerify(Signer signer) {
		this.signer = signer;
		this.signAlgorithm = signer.getSignatureAlgorithm();
	}

	public SignerInfoVerify(Signer signer, OutputStream output)
		throws CMSException {
			this.signer = signer;
			this.signAlgorithm = signer.getSignatureAlgorithm();
			setOutputStream(output);
	}

	public String getSignAlgorithm() {
		return this.signAlgorithm;
	}

	Signature getSignature(String signAlgorithm, PublicKey pubKey)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
			// The provider name is fixed to ZenveTia_advance, which P7Common's static block
			// extends with the KCDSA names.
			Signature sign = Signature.getInstance(signAlgorithm, "ZenveTia_advance");
			sign.initVerify(pubKey);
			return sign;
	}

	MessageDigest getMessageDigest(String hashAlgorithm)
		throws CMSException {
			try {
				MessageDigest sign = MessageDigest.getInstance(hashAlgorithm, "ZenveTia_advance");
				return sign;
			}
			catch(Exception ex) {
				throw new CMSException(ex.toString());
			}
	}

	public OutputStream getUpdateStream() throws CMSException {
		return this.filterStream;
	}

	public OutputStream setOutputStream(OutputStream output)
		throws CMSException {
			try {
				// Any exception from building either filter, including an unknown algorithm or
				// provider, is replaced by the same fixed key-pair message, and its details are
				// dropped.
				if(signer.getSignedAttributes() != null)
					filterStream = new DigestOutputStream(output, getMessageDigest(signer.getDigestAlgorithm()));
				else {
					filterStream = new SignOutputStream(getSignature(signAlgorithm, signer.getSignerCert().getPublicKey()), output);
				}
			} catch (Exception e) {
				throw new CMSException("Digital signature verification failed. please check key pair correct.");
			}

			return filterStream;
	}

	public boolean verify()
		throws CMSException {
			// Passes no decryption key, IV or cipher, so the signature value is checked exactly as
			// stored.
			return verify(null, null, null);
	}

	public boolean verify(byte[] decryptKey, byte []iv, String cipherAlgo)
		throws CMSException {
			// The flush hands SignOutputStream's buffered tail to the Signature before checking.
			// filterStream must already be set by setOutputStream, or this line throws
			// NullPointerException.
			try { filterStream.flush();	} catch(IOException ex) { }

			byte[] digest = null;
			// digest stays null unless the filter is the DigestOutputStream chosen when signed
			// attributes were present.
			if(filterStream instanceof DigestOutputStream)
				digest = ((DigestOutputStream)filterStream).getMessageDigest().digest();

			if(signer.getSignedAttributes() != null) {
				// Any byte mismatch, including a null attribute digest, throws. The signature
				// itself is then checked by the signer with the same decryption inputs.
				if(!Arrays.equals(signer.getAttributeDigest(), digest))
					throw new CMSException("Message digest incorrect.");

				signer.verifySignature(decryptKey, iv, cipherAlgo);
				return true;
			}
			else {
				byte []signatureValue = null;
				// With a key, the stored signature value is decrypted with cipherAlgo before
				// verification, using the IV only when one is given. Any decryption failure
				// becomes a CMSException.
				if(decryptKey != null) {
					CipherUtil cipher = new CipherUtil(cipherAlgo);
					try {
						if(iv == null) {
							cipher.decryptInit(decryptKey);
						} else {
							cipher.decryptInit(decryptKey, iv);
						}

						signatureValue = cipher.decryptUpdate(signer.getSignatureValue());
						cipher.decryptFinal();
					} catch(Exception e) {
						throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
					}
				}
				else {
					signatureValue = signer.getSignatureValue();
				}

				try {
					// The cast holds because, without signed attributes, setOutputStream built a
					// SignOutputStream. A false result and a SignatureException both end in
					// CMSException, so this method either returns true or throws.
					if(!((SignOutputStream)filterStream).verify(signatureValue)) {
						throw new CMSException("Digital signature is wrong");
					}

					return true;
				} catch (SignatureException e) {
					throw new CMSException("Digital signature verification failed. please check key pair correct.");
				}
			}
	}

	private static byte[] toDigest(String digestAlgorithm, byte[] message)
		throws CMSException {
			try {
				MessageDigest md = MessageDigest.getInstance(digestAlgorithm, "ZenveTia_advance");
				md.update(message);
				return md.digest();
			}
			catch(Exception e) {
				throw new CMSException(e.toString());
			}
	}
}

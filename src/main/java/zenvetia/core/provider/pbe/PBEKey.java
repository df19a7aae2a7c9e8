package zenvetia.core.provider.pbe;

import javax.crypto.SecretKey;

/**
 * Password key for the PBE ciphers and key derivations: getEncoded returns the password bytes.
 */
public class PBEKey implements SecretKey
{
	private static final long serialVersionUID = 1L;

	private final byte[] password;

	public PBEKey(byte[] password)
	{
		this.password = (byte[])password.clone();
	}

	public String getAlgorithm()
	{
		return "PBE";
	}

	public String getFormat()
	{
		return "RAW";
	}

	public byte[] getEncoded()
	{
		return (byte[])password.clone();
	}
}

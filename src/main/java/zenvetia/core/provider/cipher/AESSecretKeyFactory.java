package zenvetia.core.provider.cipher;

/**
 * SecretKeyFactory "AES" (registered by CipherUtil's static block) for raw AES keys.
 */
public final class AESSecretKeyFactory extends SymmetricKeyFactory
{
	public AESSecretKeyFactory()
	{
		super("AES");
	}
}

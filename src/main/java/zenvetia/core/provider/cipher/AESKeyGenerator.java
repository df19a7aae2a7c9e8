package zenvetia.core.provider.cipher;

/**
 * KeyGenerator "AES" (registered by CipherUtil's static block): 128-bit keys by default, 192 and
 * 256 on request.
 */
public final class AESKeyGenerator extends SymmetricKeyGenerator
{
	public AESKeyGenerator()
	{
		super("AES", new int[] { 128, 192, 256 });
	}
}

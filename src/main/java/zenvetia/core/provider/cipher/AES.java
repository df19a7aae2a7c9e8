package zenvetia.core.provider.cipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * Cipher "AES" (registered by CipherUtil's static block): AES with the modes, paddings and default
 * IV of {@link BlockCipherSpi}.
 */
public final class AES extends BlockCipherSpi
{
	protected BlockCipher newEngine()
	{
		return AESEngine.newInstance();
	}
}

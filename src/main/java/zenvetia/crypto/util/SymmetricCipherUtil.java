/*
 * Encrypts with a JCE Cipher for SEED in CBC mode with PKCS5 padding, taken from the
 * ZenveTia_advance provider. The static block registers that provider and adds KCDSA entries to it
 * when the class loads. encryptInit creates the cipher and key and must run before encryptUpdate
 * and encryptFinal. decryptInit re-initializes that same cipher, so it also needs encryptInit
 * first, and decryptUpdate then decrypts in one call. Caught failures return false or null and
 * leave a message, an error code and a logged stack trace in fields the getters read.
 */
package zenvetia.crypto.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;

public class SymmetricCipherUtil
{

	/**
	 * Passed to both Cipher.getInstance and SecretKeyFactory.getInstance in encryptInit, so it
	 * must name the provider the static block finds.
	 */
	private String provider			= "ZenveTia_advance";
	/**
	 * SEED has a 16-byte block, so PKCS5 padding makes every ciphertext a multiple of 16 bytes and
	 * at least one byte longer than the plaintext.
	 */
	private String transformation	= "SEED/CBC/PKCS5Padding";
	private String algorithm;
	private String mode;
	private String padding;
	private Cipher cipher;
	protected SecretKey secretKey;
	private String errorMsg = "";
	/**
	 * getErrorMsg("2") passes this key to CommonLog for an English text; it stays "Error" until a
	 * failure sets a code.
	 */
	private String errorCode = "Error";
	private String classInfo = "zenvetia.crypto.util.SymmetricCipherUtil.class : \r\n";

	/**
	 * Text from Debug.logException for the latest caught exception; it is null until one occurs.
	 */
	protected String stackTraceMsg;
	
	/**
	 * Runs once at class load. It registers the ZenveTia provider, finds it by a case-insensitive
	 * match of "ZENVETIA_ADVANCE" in its toString, and adds KCDSA signature, key factory and
	 * parameter entries to it.
	 */
	static
	{
        ZenveTia.addProvider();

        Provider[] providerlist = Security.getProviders();
        Provider zenvetiaProvider = null;
        for (int i=0; i<providerlist.length; i++)
        {
           if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1)
           {
                zenvetiaProvider = providerlist[i];
                break;
           }
        }
                
        // ZenveTia.addProvider must have registered a provider whose toString contains
        // ZENVETIA_ADVANCE, since these puts use the match directly. The Alg.Alias entries let
        // getInstance accept spellings such as "KCDSA/SHA1" for "SHA1withKCDSA".
        zenvetiaProvider.put("Signature.SHA1withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA1");
        zenvetiaProvider.put("Alg.Alias.Signature.SHA1WITHKCDSA", "SHA1withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.SHA1/KCDSA", "SHA1withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA1", "SHA1withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA1", "SHA1withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA1", "SHA1withKCDSA");

        zenvetiaProvider.put("Signature.SHA256withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA256");
        zenvetiaProvider.put("Alg.Alias.Signature.SHA256WITHKCDSA", "SHA256withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.SHA256/KCDSA", "SHA256withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA256", "SHA256withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA256", "SHA256withKCDSA");
        zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA256", "SHA256withKCDSA");

        zenvetiaProvider.put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");
        
        zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC", "zenvetia.provider.kcdsa.KCDSAParameters");
        zenvetiaProvider.put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
        zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");
	}
	protected Debug debug;


	public String getStackTraceMsg() {
		return stackTraceMsg;
	}

	public SymmetricCipherUtil()
  {
		algorithm = "SEED";
    mode = "CBC";
    padding = "PKCS5Padding";
		debug = new Debug();
  }


	/**
	 * Returns true only after the cipher is created, the raw bytes become a SEED SecretKey through
	 * the provider's key factory, and the cipher is initialized for encryption. A null key returns
	 * false before any lookup, and that message has no classInfo prefix.
	 */
	public boolean encryptInit(byte[] keyBytes)
  {
    if(keyBytes == null)
    {
      errorMsg = "키 값은 NULL일 수 없습니다.";
      errorCode = "Error_00194";
      return false;
    }
    SecretKey secretKey = null;
		try
    {
       // The specific JCE exceptions get their own codes; any other failure in this block reaches
       // the last catch with Error_00195.
       cipher = Cipher.getInstance(transformation, provider);

			KeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm, provider);
			secretKey = keyFactory.generateSecret(keySpec);
    }
		catch(NoSuchAlgorithmException nsae)
    {
			errorMsg = this.classInfo + "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			this.stackTraceMsg = Debug.logException( nsae );
			return false;
		}
		catch(NoSuchProviderException nspe)
    {
			errorMsg = this.classInfo + "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			this.stackTraceMsg = Debug.logException( nspe );
			return false;
		}
		catch(NoSuchPaddingException nspad)
    {
			errorMsg = this.classInfo + "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			this.stackTraceMsg = Debug.logException( nspad );
			return false;
		}
		catch(InvalidKeySpecException ikse)
    {
			errorMsg = this.classInfo + "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			this.stackTraceMsg = Debug.logException( ikse );
			return false;
		}
    catch(Exception e)
		{
			errorMsg = this.classInfo + "대칭키 암호화 초기화 중 에러가 발생했습니다.";
			errorCode = "Error_00195";
			this.stackTraceMsg = Debug.logException( e );
			return false;
		}

		// Kept in its own try so that a rejected key gets Error_00196, apart from the lookup
		// failures above.
		try
    {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		}
		catch(InvalidKeyException ivke)
    {
			errorMsg = this.classInfo + "올바르지 않은 형식의 대칭키 입니다.";
			errorCode = "Error_00196";
			this.stackTraceMsg = Debug.logException( ivke );
			return false;
		}

    return true;
  }
	/**
	 * Returns the output ready so far; from 20 input bytes the cipher can emit 16 and hold 4 for
	 * later. A null input throws an uncaught NullPointerException at input.length.
	 */
	public byte[] encryptUpdate(byte[] input)
  {
		try
    {
			return cipher.update(input, 0, input.length);
		}
		catch(IllegalStateException ilse)
    {
			errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException( ilse );
			return null;
		}
	}
	/**
	 * Encrypts input together with bytes held back by encryptUpdate and adds padding: 4 held plus
	 * 12 new make 16, which become 32 output bytes because a full padding block is appended.
	 */
	public byte[] encryptFinal(byte[] input)
  {
		try
    {
      return cipher.doFinal(input);
		}
		catch(IllegalStateException ilse)
    {
			errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException( ilse );
			return null;
		}
		catch(IllegalBlockSizeException ilbse)
    {
			errorMsg = this.classInfo + "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_0096";
			this.stackTraceMsg = Debug.logException( ilbse );
			return null;
		}
		catch(BadPaddingException bpe)
    {
			errorMsg = this.classInfo + "암호화를 위한 패딩이 올바르지 않습니다.";
			errorCode = "Error_0097";
			this.stackTraceMsg = Debug.logException( bpe );
			return null;
		}
	}
	/**
	 * Flushes only the held bytes; with none held, the output is one 16-byte padding block.
	 */
	public byte[] encryptFinal()
  {
		try
    {
      return cipher.doFinal();
		}
		catch(IllegalStateException ilse)
    {
			errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException( ilse );
			return null;
		}
		catch(IllegalBlockSizeException ilbse)
    {
			errorMsg = this.classInfo + "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_0096";
			this.stackTraceMsg = Debug.logException( ilbse );
			return null;
		}
		catch(BadPaddingException bpe)
    {
			errorMsg = this.classInfo + "암호화를 위한 패딩이 올바르지 않습니다.";
			errorCode = "Error_0097";
			this.stackTraceMsg = Debug.logException( bpe );
			return null;
		}
	}
	/**
	 * "1" returns the stored Korean text, "2" has CommonLog translate errorCode, and any other
	 * value returns a usage hint; a null langMode throws because equals is called on it.
	 */
	public String getErrorMsg(String langMode)
  {
    CommonLog commonlog = new CommonLog();

    if(langMode.equals("1"))
    {
      return errorMsg;
    }
    else if(langMode.equals("2"))
    {
      return commonlog.convertLogLang(errorCode, langMode);
    }
    else
    {
      return "1: Korean, 2: English Error Message return. language mode check.";
    }
	}
	public String getErrorMsg()
  {
			return errorMsg;
	}
	/**
	 * Re-initializes the cipher created by encryptInit for decryption with keyBytes.
	 */
	public boolean decryptInit(byte[] keyBytes, PrivateKey privKey)
  {
    try
    {
      // Wraps the key bytes directly rather than going through the key factory; if encryptInit
      // never ran, cipher is null and the NullPointerException lands in the second catch.
      cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(keyBytes, algorithm));
    }
    catch(InvalidKeyException ike)
    {
      errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
		  errorCode = "Error_00100";
		  stackTraceMsg = Debug.logException( ike );
      return false;
    }
    catch(Exception e)
    {
       // This path keeps the previous errorCode and leaves out the classInfo prefix.
       this.errorMsg = e.toString();
       stackTraceMsg = Debug.logException( e );
       return false;
    }
    return true;
  }
	public byte[] decryptUpdate(byte[] input)
  {
		byte[] data = null;

		try
    {
      // Uses doFinal, so the whole ciphertext must arrive in this one call and the padding is
      // stripped here.
      data = cipher.doFinal(input);
			secretKey = null;
			return data;
		}
    catch(IllegalBlockSizeException ibse)
    {
      errorMsg = this.classInfo + "복호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_00102";
			this.stackTraceMsg = Debug.logException( ibse );
   		return null;
    }
    catch(Exception e)
    {
			errorMsg = this.classInfo + e.toString() + " : 데이터 복호화에 실패했습니다.";
			errorCode = "Error_00105";
			this.stackTraceMsg = Debug.logException( e );
  		return null;
    }
  }
}

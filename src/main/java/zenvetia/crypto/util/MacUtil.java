/*
 * Computes an HMAC through one of two backends held side by side: a JCE Mac from the
 * ZenveTia_advance provider, used when init receives raw key bytes, or a KMHMac, used when init
 * receives a KMSecretKey. The constructor builds both from one algorithm string. Init chooses the
 * backend by whether mackey is set, and update, getMacLength and doFinal route through the same
 * test, so init must be called before them. A static block first registers the provider and adds
 * KCDSA signature, key factory and parameter entries to it.
 */
package zenvetia.crypto.util;

import com.ellazo.km.api.KMCryptoException;
import com.ellazo.km.api.KMHMac;
import com.ellazo.km.api.KMSecretKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;

/** 
 * HMAC을 구현한 보안클래스<br><br>
 *
 * HMAC 알고리즘을 실행하기 위한 Wrapper 클래스다. 바이트 키로 초기화하면 ZenveTia Mac을,
 * KMSecretKey로 초기화하면 KMHMac을 사용한다.
 */
public class MacUtil
{

    static{
	    ZenveTia.addProvider();
	    
	    Provider[] providerlist = Security.getProviders();	
	    Provider zenvetiaProvider =null;					
	
	    for(int index=0;index < providerlist.length;index++)
	    {
		    // Picks the first registered provider whose name, upper-cased, contains
		    // ZENVETIA_ADVANCE, so the match ignores case.
		    if( providerlist[index].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1)
		    {
			    zenvetiaProvider = providerlist[index];
			    break;					
		    }
	    }
				
		zenvetiaProvider.put("Signature.SHA1withKCDSA",
			"zenvetia.provider.kcdsa.KCDSAwithSHA1");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA1WITHKCDSA",
			"SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA1/KCDSA",
			"SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA1",
			"SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA1",
			"SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA1",
			"SHA1withKCDSA");
						
		zenvetiaProvider.put("Signature.SHA256withKCDSA",
			"zenvetia.provider.kcdsa.KCDSAwithSHA256");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA256WITHKCDSA",
			"SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA256/KCDSA",
			"SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA256",
			"SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA256",
			"SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA256",
			"SHA256withKCDSA");
				
		zenvetiaProvider.put("KeyFactory.KCDSA1",
				     "zenvetia.provider.kcdsa.KCDSAKeyFactory");
		
		zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC",
					"zenvetia.provider.kcdsa.KCDSAParameters");		
		zenvetiaProvider.put("AlgorithmParameters.KCDSA1",
			"zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey",
               "zenvetia.provider.kcdsa.KCDSASignParameters");
		
    }


	protected Mac mac=null;
	KMHMac kmMac=null;
	byte[] mackey;
	KeySpec keySpec;
	String algName;
	String hashalgName;
	
	public MacUtil(	String algorithm)
		throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
		kmMac=new KMHMac(algorithm);

		try{
			StringTokenizer st = new StringTokenizer(algorithm,"/");
			algName=st.nextToken();
			hashalgName=st.nextToken();
			// The string is split on slash, so "HMAC/SHA256" gives algName HMAC, hashalgName
			// SHA256 and the JCE name "HMACwithSHA256", while the KM backend receives the whole
			// string.
			mac = Mac.getInstance(algName+"with"+hashalgName, "ZenveTia_advance");

		} catch (NoSuchAlgorithmException nsae){
			throw new NoSuchAlgorithmException();
		} catch (NoSuchProviderException nspe){
		   throw new NoSuchProviderException();
		}  
		
	}

	public void init(byte[] keybyte) throws InvalidKeyException {

		// Setting mackey is what switches every later call to the JCE Mac; init(KMSecretKey) never
		// clears it.
		mackey=keybyte;
		keySpec = new SecretKeySpec(mackey, "HMAC");
		mac.init((Key) keySpec);
	}

	public void init(KMSecretKey secretkey) throws KMCryptoException {

		kmMac.init(secretkey);
	}

	public int getMacLength() {
		int macLength;
		if(mackey!=null)
			return mac.getMacLength();
		else{
			try{
				// Without a byte key the KM length is asked first, and any exception falls back to
				// the JCE Mac's length.
				macLength=kmMac.getMacLength();
				return macLength;
			}
			catch(Exception e){
				return mac.getMacLength();
			}
		}
	}

	public void update(byte[] inputbyte) {
		if(mackey!=null)
			mac.update(inputbyte);
		else
			kmMac.update(inputbyte);
	}

	public byte[] doFinal() {
		byte[] result;
		if(mackey!=null){
			result= mac.doFinal();
			return result;
		}
		// Reached only when no byte key was given, so the KM backend produces the result.
		result=kmMac.digest();
		return result;
	}

}

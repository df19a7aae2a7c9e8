/*
 * Groups the working public key algorithm, public key, key parameters and working issuer name into
 * one mutable object so they can be passed around together during path validation. The
 * four-argument constructor or each setter fills a field, and the matching reader returns it. The
 * no-argument constructor leaves all four fields null until their setters are called.
 */
package zenvetia.crypto.x509.valid;

import java.security.AlgorithmParameters;
import java.security.PublicKey;

import zenvetia.crypto.x509.SGX500Name;

/**
 * 경로 검증 중에 자주 등장되는 작업 변수를 묶어
 * 사용자의 편의를 돕는다.
 */
public class TempVariable 
{
	private String workingPubKeyAlgorithm;
	private PublicKey workingPublicKey;
	private AlgorithmParameters workingPublicKeyParameters;
	private SGX500Name workingIssuerName;
	
	// default constructor
	public TempVariable()
	{
		
	}
	
	
	
	// constructor
	public TempVariable(String wpa, PublicKey wpk, AlgorithmParameters wpp, SGX500Name win)
	{
		workingPubKeyAlgorithm = wpa;
		workingPublicKey = wpk;
		workingPublicKeyParameters = wpp;
		workingIssuerName = win;
	}
	
	
	//method
	public void setWorkingPublicKeyAlgorithm(String wpa)
	{
		workingPubKeyAlgorithm = wpa;
	}
	
	public String getWorkingPublicKeyAlgorithm()
	{
		return workingPubKeyAlgorithm;
	}
	
	public void setWorkingPublicKey(PublicKey wpk)
	{
		workingPublicKey = wpk;
	}
	
	public PublicKey getWorkingPublicKey()
	{
		return workingPublicKey;
	}
	
	public void setWorkingPublicKeyParameters( AlgorithmParameters wpp )
	{
		workingPublicKeyParameters = wpp;
	}
	
	/**
	 * This no-argument overload is the reader for the parameters. It returns whatever the
	 * constructor or the one-argument overload stored last, or null.
	 */
	public AlgorithmParameters setWorkingPublicKeyParameters()
	{
		return workingPublicKeyParameters;
	}
	
	public void setWorkingIssuerName(SGX500Name win)
	{
		workingIssuerName = win;
	}
	
	public SGX500Name getWorkingIssuerName()
	{
		return workingIssuerName;
	}
}

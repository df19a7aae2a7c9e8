/*
 * Holds KCDSA domain parameters p, q and g as a DSAParameterSpec. The parameters can be set from
 * that spec or from DER bytes, and can be given back as either. The static toAsn1 and toSpec
 * helpers convert between the spec and SEQUENCE { p, q, g }. KCDSAPublicKey and KCDSAPrivateKey
 * reuse these helpers for the parameter part of their encodings.
 */
package zenvetia.provider.kcdsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.Sequence;

/**
 * KCDSA domain parameters p, q, g (AlgorithmParameters "KCDSA1"). They are given and taken as a
 * DSAParameterSpec and encoded as SEQUENCE { p INTEGER, q INTEGER, g INTEGER }.
 */
public class KCDSAAlgorithmParameters extends AlgorithmParametersSpi
{
	/** KCDSA public key OID in NPKI certificates */
	static final String KCDSA1_OID = "1.2.410.200004.1.21";

	/**
	 * Null until one of the engineInit methods runs, so the getters and engineToString need init
	 * first.
	 */
	private DSAParameterSpec spec;

	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		if(!(paramSpec instanceof DSAParameterSpec))
			throw new InvalidParameterSpecException("Not DSAParameterSpec Object!!");
		spec = (DSAParameterSpec)paramSpec;
	}

	protected void engineInit(byte[] params) throws IOException
	{
		try{
			// Any failure here becomes an IOException: bytes that are not a SEQUENCE, fewer than
			// three elements, or an element that is not an INTEGER.
			spec = toSpec((Sequence)Asn1.decode(params));
		}catch(Exception e){
			throw new IOException("KCDSA Parameters decoding fail: " + e);
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException
	{
		// The format name is ignored, and every format is read as the plain DER SEQUENCE.
		engineInit(params);
	}

	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
		throws InvalidParameterSpecException
	{
		// isAssignableFrom also accepts requests for a supertype such as AlgorithmParameterSpec or
		// DSAParams, and each of these receives the same DSAParameterSpec.
		if(paramSpec.isAssignableFrom(DSAParameterSpec.class))
			return paramSpec.cast(spec);
		throw new InvalidParameterSpecException("KCDSA Parameters give only DSAParameterSpec");
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		return toAsn1(spec).encode();
	}

	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return engineGetEncoded();
	}

	protected String engineToString()
	{
		// Each value is printed in hexadecimal; for example, p = 255 prints as "ff".
		return "KCDSA Parameters\n p: " + spec.getP().toString(16) + "\n q: " + spec.getQ().toString(16)
			+ "\n g: " + spec.getG().toString(16) + "\n";
	}

	/**
	 * SEQUENCE { p, q, g }
	 */
	static Sequence toAsn1(DSAParams params)
	{
		Sequence seq = new Sequence();
		seq.addComponent(new Integer(params.getP()));
		seq.addComponent(new Integer(params.getQ()));
		seq.addComponent(new Integer(params.getG()));
		return seq;
	}

	/**
	 * Takes the first three elements, in order, as p, q and g.
	 */
	static DSAParameterSpec toSpec(Sequence seq)
	{
		// Elements after the third are ignored. With fewer than three, elementAt throws
		// ArrayIndexOutOfBoundsException.
		BigInteger p = ((Integer)seq.getComponents().elementAt(0)).getBigInteger();
		BigInteger q = ((Integer)seq.getComponents().elementAt(1)).getBigInteger();
		BigInteger g = ((Integer)seq.getComponents().elementAt(2)).getBigInteger();
		return new DSAParameterSpec(p, q, g);
	}
}

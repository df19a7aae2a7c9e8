/*
 * Builds and reads an algorithm identifier: a sequence of an object identifier followed optionally
 * by a parameter component. The building constructors add the OID and then a NULL, an encoded
 * AlgorithmParameters or an IV octet string. The decoding constructors recover the OID and
 * classify the second component as NULL, IV, OID or parameter set. Parameter sets become
 * AlgorithmParameters from the ZenveTia_advance provider, and KCDSA1 parameters are built from
 * their p, q and g integers by setKCDSAAlgorithmParameter.
 */
package zenvetia.crypto.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.DSAParameterSpec;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Null;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.provider.oid.OID;

public class AlgorithmId extends Sequence
{
	private String oid;
	/**
	 * Set only when a decoded Sequence carries an OID as its parameter; returned by getOid2.
	 */
	private String ecdsaoid;
	private AlgorithmParameters params;
	private byte[] iv;
	/**
	 * Encoding of the parameter component, kept only by the byte-array constructor when it falls
	 * through to parameter parsing.
	 */
	private byte[] p;
		
	public AlgorithmId(String oid)
	{
		this.oid = oid;
		
		addComponent(new Oid(oid));
		
		params = null;
		
		addComponent(new Null());
	}
	
	/**
	 * The boolean is not read; this form adds the OID with no parameter component.
	 */
	public AlgorithmId(String oid, boolean type)
	{
		this.oid = oid;
		
		addComponent(new Oid(oid));
	}

	public AlgorithmId(String oid, Object params) throws Asn1Exception
	{
		/* anything other than null or AlgorithmParameters is taken as an IV */
		if (params == null || params instanceof AlgorithmParameters)
		{
			this.oid = oid;

			addComponent(new Oid(oid));

			try
			{
				if (params == null)
				{
					addComponent(new Null());						
				}
				else
				{
					this.params = (AlgorithmParameters)params;

					addComponent(Asn1.decode(this.params.getEncoded()));
				}
			}
			catch(IOException e)
			{
				throw new Asn1Exception(e.toString());
			}
		}
		else
		{
			this.oid = oid;

			addComponent(new Oid(oid));

			// Any other object is cast to a byte array, so a value of a different type fails with
			// a ClassCastException.
			iv = (byte[])params;

			addComponent(new OctetString(iv));
		}
	}
	
	public AlgorithmId(byte[] buffer) throws Asn1Exception
	{
		doDecode(buffer);
		
		oid = ((Oid) components.elementAt(0)).getOid();
		
		if(components.size() <= 1)
		{
			// OID만 있는 경우...
		}
		else
		{
			try 
			{
				// The casts act as type tests: a failed cast moves on to the next candidate, first
				// NULL, then an octet-string IV, then a parameter set.
				Null nu =
					(Null) components.elementAt(1);
					
				params = null;
			} 
			catch (Exception e) 
			{
				try 
				{
					OctetString iv1 = (OctetString)components.elementAt(1);
					
					iv = iv1.getContents();
				} 
				catch (Exception e1) 
				{
					try
					{
						Sequence seq = (Sequence)components.elementAt(1);
						
						OctetString octetstr = (OctetString)seq.getComponents().elementAt(0);
						zenvetia.crypto.asn1.Integer integerseq = (zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(1);						
						
					}
					catch(Exception e2)
					{
					}					
					
					try
					{
						// If the provider has no such algorithm or cannot init from the encoding,
						// params is cleared rather than the constructor failing.
						params = AlgorithmParameters.getInstance(OID.getAlgName(oid),"ZenveTia_advance");
						((Asn1)components.elementAt(1)).encode();

						p = ((Asn1)components.elementAt(1)).encode();

						params.init(p);
					}
					catch(Exception e2)
					{
						params = null;
					}
					
					/** KCDSA1 **/
					
					Object param = components.elementAt(1);
					
					String alg = OID.getAlgName( oid );
					
					if (alg.equalsIgnoreCase(("KCDSA1")))
					{
						setKCDSAAlgorithmParameter(param);
					}
				}
			}				
		}
	}
	
	public AlgorithmId( Object algId ) throws Asn1Exception
	{
		if( algId instanceof Oid )
		{
			Oid OidObject = (Oid)algId;
			
			oid = OidObject.getOid();
			
			addComponent(OidObject);
		}
		else if( algId instanceof Sequence )
		{
			Sequence seq = (Sequence)algId;
			
			doDecode(seq.encode());
			
			Oid OidObject = (Oid)seq.getComponents().elementAt(0);
			
			oid = OidObject.getOid();
			
			// Only a two-component sequence is examined for parameters; with one component just
			// the OID is kept.
			if( seq.getComponents().size() == 2 )
			{
				
				Object param = seq.getComponents().elementAt(1);
				
				String alg = OID.getAlgName( oid );
				
				if( param instanceof OctetString )
				{
					OctetString octet = (OctetString)param;
					
					//
					// IV
					//
					iv = octet.getBytes();
				} 
				else if (param instanceof Oid){
					Oid oid = (Oid)param;					
					ecdsaoid = oid.getOid();
				}
				else if (alg.equalsIgnoreCase(("KCDSA1")))
				{
					setKCDSAAlgorithmParameter( param );
				}
			}
		}
	}
	
	private void setKCDSAAlgorithmParameter( Object param ) throws Asn1Exception
	{
		if(param instanceof Sequence)
		{
			Sequence seq = (Sequence)param;
			
			// Parameters are read as p, q and g at indexes 0 to 2; a sequence not starting with an
			// integer, or a non-sequence, leaves params unchanged.
			if( seq.getComponents().elementAt(0) instanceof zenvetia.crypto.asn1.Integer )
			{
				BigInteger p, q, g;
				
				p = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(0)).getBigInteger();
				
				q = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(1)).getBigInteger();
				
				g = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(2)).getBigInteger();
				
				try
				{
					params = AlgorithmParameters.getInstance("KCDSA1", "ZenveTia_advance" );
					
					DSAParameterSpec dspec = new DSAParameterSpec( p, q , g );
					
					params.init( dspec );
				}
				catch( Exception e )
				{	
					// Provider or spec failures surface as Asn1Exception carrying only the
					// original message.
					throw new Asn1Exception( e.getMessage() );
				}
			}
		}
	}		
	
	public String getOid()
	{
		return oid;
	}
	
	public String getOid2()
	{
		return ecdsaoid;
	}
	
	public AlgorithmParameters getParams()
	{
		return params;
	}
	
	public byte[] getIV()
	{
		return iv;
	}
	
	public byte[] getp()
	{
		return p;
	}
}

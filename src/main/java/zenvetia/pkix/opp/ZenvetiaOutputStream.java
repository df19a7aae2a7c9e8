/*
 * Collects bytes in memory through DataOutputStream-style writers; writeRequest uses it to
 * assemble a whole message before encrypting it.
 */
package zenvetia.pkix.opp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZenvetiaOutputStream{
	public ZenvetiaOutputStream(){
		out	= new ByteArrayOutputStream();
	}

	public final void writeByte(int v) throws IOException	{
	    out.write(v);
	}

	/**
	 * Writes the value high byte first; for example, 258 gives 00 00 01 02.
	 */
	public final void writeInt(int v) throws IOException	{
	    out.write((v >>> 24) & 0xFF);
	    out.write((v >>> 16) & 0xFF);
	    out.write((v >>>  8) & 0xFF);
	    out.write((v >>>  0) & 0xFF);
	}

	/**
	 * Keeps only the low eight bits of each char.
	 */
	public final void writeBytes(String s) throws IOException	{
	    int len = s.length();
	    for (int i = 0 ; i < len ; i++) {
			out.write((byte)s.charAt(i));
	    }
	}

		public final void writeBytes(byte[] s) throws IOException	{
			for (int i = 0; i < s.length; i++){
	    	out.write(s[i]);
			}
		}

	public void flush() throws IOException	{
	    out.flush();
	}

	public void reset()	{
	    out.reset();
	}

	public byte[] toByteArray()	{
	    return out.toByteArray();
	}

	protected ByteArrayOutputStream out;
	}

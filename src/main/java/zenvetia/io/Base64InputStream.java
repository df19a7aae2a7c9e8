package zenvetia.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 Input 스트림들이 가지고 있는 클래스 <P>
 * 스트림으로부터 ascii-armor 시작 문자열을 찾기 때문에
 * 생성자의 파라미터로 head 값이 필요하다
 * 
 */
public class Base64InputStream extends FilterInputStream
{
  private byte headerBytes[] = null;
  private byte footerBytes[] = null;
  
  /**
   * ascii-armored data의 시작점을 찾는다
   * <P>
   * 시작점은 header값과 footer값으로 정해진다 <BR>
   * footer값이 null 이면 스트림의 끝이 footer로 간주된다
   * 
   * @param in ascii-armored된 데이터를 가진 스트림
   * @param header ascii-armor 시작 문자열
   * @param footer ascii-armor 맺는말 (null 가능)
   */
  public Base64InputStream(InputStream in, String header, String footer)
  {
    super(in);
    // With no header, neither header nor footer is set, and decoding starts at the current
    // position with no footer check.
    if (header == null) return;
    try
    {
      headerBytes = header.getBytes();
      while (in.available() > 0 && in.read() != headerBytes[0]);
      // The scan above only matches the first header byte and stops once available() reports 0.
      // This read then takes headerBytes.length more bytes: the rest of the header plus one byte.
      byte tmp[] = new byte[headerBytes.length];
      in.read(tmp);
      footerBytes = footer.getBytes();
    }
    catch(Exception _ex)
    {
      System.out.println(_ex.toString());
    }
  }
  
  public int available()
    throws IOException
  {
    // Example: 100 available bytes report 75.
    return (in.available() / 4) * 3;
  }

  public int read(byte cbuf[])
    throws IOException
  {
    int i = 0;
    byte ecbuf[] = new byte[4];
    // Each pass turns one 4-character group into 3 bytes written at i. A cbuf length that is not a
    // multiple of 3 makes the last copy throw IndexOutOfBoundsException.
    for(; i < cbuf.length; i += 3)
    {
      int j;
      int read;
      for(j = 0; j < 4;)
      {
        read = in.read();
        if(read == -1)
        {
          if(j > 0)
            throw new IOException("Unexpected end of data encountered");
          else
            return i;
        }
        // Only the first footer byte is compared. On a match, footerBytes.length more bytes are
        // skipped and the count decoded so far is returned.
        if(footerBytes != null && read == footerBytes[0])
        {
          in.skip(footerBytes.length);
          return i;
        }
        if(read == '=')
        {
          if(j == 0)
            continue;
          System.arraycopy(fromBase64(ecbuf), 0, cbuf, i, j - 1);
          return i + j - 1;
        }
        // Bytes outside '+' (43) to 'z' (122), such as line breaks, are dropped and do not count
        // toward the group.
        if(read >= 43 && read <= 122)
          ecbuf[j++] = (byte)read;
      }

      System.arraycopy(fromBase64(ecbuf), 0, cbuf, i, 3);
    }

    return i;
  }

  private static final byte[] fromBase64(byte cbuf[])
  {
    byte tmp[] = new byte[3];
    int value[] = new int[4];
    for(int i = 0; i < cbuf.length; i++)
    {
      byte ch = cbuf[i];
      // Maps 'a'-'z' to 26-51, 'A'-'Z' to 0-25, '0'-'9' to 52-61, '+' to 62 and '/' to 63. For
      // example, 'a' (97) - 71 = 26.
      if(ch > 96)
        value[i] = ch - 71;
      else
      if(ch > 64)
        value[i] = ch - 65;
      else
      if(ch > 47)
        value[i] = ch + 4;
      else
      if(ch == 43)
        value[i] = 62;
      else
      if(ch == 47)
        value[i] = 63;
    }

    // Packs four 6-bit values into 24 bits. For example, "TWFu" gives 19, 22, 5 and 46, which
    // become the bytes 77, 97 and 110.
    tmp[0] = (byte)((value[0] & 0xff) << 2 | (value[1] & 0xff) >> 4);
    tmp[1] = (byte)((value[1] & 0xff) << 4 | (value[2] & 0xff) >> 2);
    tmp[2] = (byte)((value[2] & 0xff) << 6 | value[3] & 0xff);
    return tmp;
  }
  

}

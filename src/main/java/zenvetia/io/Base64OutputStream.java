package zenvetia.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 데이터를 ascii-armor(PEM) 형태로 Base64 인코딩하여 쓰는 스트림 <P>
 * 출력은 header, Base64 본문(한 줄 64자), footer 순서이며
 * flush() 또는 close() 시 armor가 완성된다
 *
 */
public class Base64OutputStream extends FilterOutputStream
{
  private static final byte[] CRLF = { '\r', '\n' };
  private static final byte[] ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  private byte headerBytes[] = null;
  private byte footerBytes[] = null;

  private byte group[] = new byte[3];
  private int groupLen = 0;
  private byte line[] = new byte[64];
  private int lineLen = 0;
  private boolean started = false;
  private boolean finished = false;
  private boolean closed = false;

  /**
   * @param out armor된 데이터를 받을 스트림
   * @param header ascii-armor 시작 문자열 (null 가능)
   * @param footer ascii-armor 맺는말 (null 가능)
   */
  public Base64OutputStream(OutputStream out, String header, String footer)
  {
    super(out);
    if (header != null) headerBytes = header.getBytes();
    if (footer != null) footerBytes = footer.getBytes();
  }

  public void write(int b)
    throws IOException
  {
    // flush() and close() end the armor; nothing can follow the footer.
    if (finished)
      throw new IOException("Base64 armor already finished");
    start();
    group[groupLen++] = (byte) b;
    if (groupLen == 3)
      encodeGroup();
  }

  public void write(byte b[], int off, int len)
    throws IOException
  {
    for (int i = 0; i < len; i++)
      write(b[off + i]);
  }

  /**
   * armor를 완성(마지막 그룹의 '=' padding, footer)하고 하위 스트림을 flush 한다
   */
  public void flush()
    throws IOException
  {
    finish();
    out.flush();
  }

  /**
   * armor를 완성하고 하위 스트림을 닫는다. 두 번 이상 불러도 된다
   */
  public void close()
    throws IOException
  {
    if (closed) return;
    closed = true;
    try
    {
      finish();
      out.flush();
    }
    finally
    {
      out.close();
    }
  }

  private void start()
    throws IOException
  {
    if (started) return;
    started = true;
    if (headerBytes != null)
    {
      out.write(headerBytes);
      out.write(CRLF);
    }
  }

  private void finish()
    throws IOException
  {
    if (finished) return;
    start();
    if (groupLen > 0)
      encodeGroup();
    if (lineLen > 0)
    {
      out.write(line, 0, lineLen);
      out.write(CRLF);
      lineLen = 0;
    }
    if (footerBytes != null)
    {
      out.write(footerBytes);
      out.write(CRLF);
    }
    finished = true;
  }

  // Turns the 1-3 pending bytes into four characters; a short group is padded with '='.
  private void encodeGroup()
    throws IOException
  {
    int v = (group[0] & 0xff) << 16;
    if (groupLen > 1) v |= (group[1] & 0xff) << 8;
    if (groupLen > 2) v |= group[2] & 0xff;
    line[lineLen++] = ALPHABET[(v >> 18) & 0x3f];
    line[lineLen++] = ALPHABET[(v >> 12) & 0x3f];
    line[lineLen++] = groupLen > 1 ? ALPHABET[(v >> 6) & 0x3f] : (byte) '=';
    line[lineLen++] = groupLen > 2 ? ALPHABET[v & 0x3f] : (byte) '=';
    groupLen = 0;
    if (lineLen == line.length)
    {
      out.write(line, 0, lineLen);
      out.write(CRLF);
      lineLen = 0;
    }
  }

}

package jit.timestamp;

import jit.asn1.DERBitString;

/**
 * PKIFailureInfo ::= ASN1BitString
 * 
 * badAlg               (0), --unrecognized or unsupported Algorithm
 * badRequest           (2), --transaction not permitted or supported
 * badDataFormat        (5), --the data submitted has the wrong format
 * timeNotAvailable    (14), --the TSA's time source is not available
 * unacceptedPolicy    (15), --the requested TSA policy is not supported
 * unacceptedExtension (16), --the requested extension is not supported
 * addInfoNotAvailable (17) --the additional information requested could not became available, such as auditing information
 * systemFailure       (25) --the request cannot be handled due to system failures
 *
 */
public class PKIFailureInfo extends DERBitString
{
  /**
   * Bit n of the BIT STRING sits in byte n/8 of the int, counted from the low-order byte, with bit
   * 0 of each byte at 0x80. For example, timeNotAvailable (14) is in byte 1 with mask 0x80>>>6 =
   * 0x02, giving 0x200.
   */
  public static final int failInfo_BAD_ALG = 0x80; // 0
  public static final int failInfo_BAD_REQUEST = 0x20; // 2
  public static final int failInfo_BAD_DATAFORMAT = 0x4; // 5
  public static final int failInfo_TIME_NOTAVAILABLE = 0x200; // 14
  public static final int failInfo_UNACCEPTED_POLICY = 0x100; // 15
  public static final int failInfo_UNACCEPTED_EXTENSION = 0x800000; // 16
  public static final int failInfo_ADDINFO_NOT_AVAILABLE = 0x400000; // 17
  public static final int failInfo_SYSTEM_FAILURE = 0x40000000; // 25

  public PKIFailureInfo(int failInfo)
  {
    super(DERBitString.getBytes(failInfo), DERBitString.getPadBits(failInfo));
  }
  
  public PKIFailureInfo(DERBitString failInfo)
  {
	super(failInfo.getBytes(), failInfo.getPadBits());
  }
  
  public boolean[] getFailInfo()
  {
    byte[] bFailInfo = this.getBytes();
    int length = (bFailInfo.length * 8) - this.getPadBits();
    // The array has at least 26 entries, so every named bit up to systemFailure (25) can be
    // indexed even when the encoding is shorter. Unset bits stay false. For example, 2 bytes with
    // 6 pad bits give 10 bits read.
    boolean[] failInfo = new boolean[(length < 26) ? 26 : length];
    for (int i = 0; i != length; ++i)
    {
      failInfo[i] = (bFailInfo[i / 8] & (0x80 >>> i % 8)) != 0;
    }
    return failInfo;
  }
}

package jit.asn1.x9;

import java.math.BigInteger;
import java.util.Arrays;

import jit.Fixtures;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERInteger;
import jit.asn1.DEROctetString;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.math.ec.ECPoint;
import junit.framework.TestCase;

/**
 * X9PrivateKeyInfo, X9PublicKeyInfo and X9ECIESStructure encode and parse back, over an
 * ECC key pair made by a session.
 */
public class X9Test extends TestCase
{
    public void testKeyInfosAndECIESStructure() throws Exception
    {
        JKey[] pair = Fixtures.eccKeyPair(Fixtures.session(), JKey.ECC_CURVE_192_V1);

        // The private JKey holds an X9PrivateKeyInfo.
        byte[] der = pair[1].getKey();
        X9PrivateKeyInfo pri = new X9PrivateKeyInfo((ASN1Sequence)Parser.writeBytes2DERObj(der));
        assertTrue(Arrays.equals(der, Parser.writeDERObj2Bytes(pri.getDERObject())));

        // The public JKey's key bits hold the X9PublicKeyInfo.
        der = Parser.writeDERObj2Bytes(new SubjectPublicKeyInfo(
                (ASN1Sequence)Parser.writeBytes2DERObj(pair[0].getKey())).getPublicKey());
        X9PublicKeyInfo pub = X9PublicKeyInfo.getInstance(Parser.writeBytes2DERObj(der));
        assertTrue(Arrays.equals(der, Parser.writeDERObj2Bytes(pub.getDERObject())));
        ECPoint q = pub.getECPublicKeyParameters().getQ();
        assertTrue(Arrays.equals(q.getEncoded(),
                pri.getECDomainParameters().getG().multiply(pri.getPrivateKey().getD()).getEncoded()));

        // Q || message || 20-byte MAC, written the way the ECIES encryption writes it.
        byte[] messageAndMac = new byte[45];
        Arrays.fill(messageAndMac, 25, 45, (byte)0x4d);
        X9ECIESStructure out = new X9ECIESStructure();
        out.setQ(q);
        out.setEncodedMessageAndMac(messageAndMac);
        byte[] data = out.getOutputData();
        X9ECIESStructure in = new X9ECIESStructure(data, 192, 20);
        assertEquals(q, pri.getECDomainParameters().getCurve().decodePoint(in.getQ()));
        assertEquals(25, in.getEncodedMessage().length);
        assertEquals(0x4d, in.getMacData()[0]);
        assertTrue(Arrays.equals(messageAndMac, in.getEncodedMessageAndMac()));
        assertTrue(Arrays.equals(data, in.getOutputData()));

        // No message byte after Q and the MAC, or a Q not in uncompressed form, is refused.
        byte[][] bad = { new byte[1 + 48 + 20], data };
        bad[0][0] = 0x04;
        data[0] = 0x02;
        for (int i = 0; i != bad.length; i++)
        {
            try
            {
                new X9ECIESStructure(bad[i], 192, 20);
                fail();
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }

    /** Key octets are an unsigned number, and a key info without domain parameters encodes and parses back. */
    public void testPrivateKeyOctetsAndNoParameters() throws Exception
    {
        byte[] d = new byte[24];
        Arrays.fill(d, (byte)0x9c);
        X9PrivateKeyInfo pri = new X9PrivateKeyInfo(new DEROctetString(d), X962NamedCurves.getByName("prime192v1"));
        assertEquals(new BigInteger(1, d), pri.getPrivateKey().getD());

        byte[] der = Parser.writeDERObj2Bytes(new X9PrivateKeyInfo(new DERInteger(1), new DEROctetString(d)).getDERObject());
        X9PrivateKeyInfo read = new X9PrivateKeyInfo((ASN1Sequence)Parser.writeBytes2DERObj(der));
        assertNull(read.getDomainParams());
        assertTrue(Arrays.equals(der, Parser.writeDERObj2Bytes(read.getDERObject())));
    }
}

/*
 * Round-trips each SPKM token type through DER inside an InitialContextToken, compares the bytes,
 * then reads chosen fields back. Shared constants and the seq, contextData, reqContents and cert
 * builders supply the parts; roundTrip wraps a token under a tag number, parses it, checks the tag
 * and the re-encoding, and returns the inner context for the caller to cast. Several tokens are
 * built twice, with only required parts and with optional ones, some by mutating one header object
 * between calls. A last test feeds three malformed structures to parsers and expects
 * IllegalArgumentException.
 */
package jit.asn1.spkm;

import java.util.Arrays;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.DERBitString;
import jit.asn1.DERBoolean;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERNull;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTCTime;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.CertificateList;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import junit.framework.TestCase;

/**
 * Every SPKM token, inside an InitialContextToken, encodes and parses back to an equal
 * encoding, with and without the optional parts the classes read.
 */
public class SPKMTest extends TestCase
{
    static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(
            new DERObjectIdentifier("1.2.840.113549.1.1.5"), new DERNull());
    static final DERBitString BITS = new DERBitString(new byte[] { 1, 2, 3 });
    static final DEROctetString OCTETS = new DEROctetString(new byte[] { 4, 5 });
    /**
     * Shared token ID, 0x0100 (256), used by every token below.
     */
    static final DERInteger TOK = new DERInteger(0x0100);
    static final X509Name NAME = new X509Name("CN=target");
    static final DERUTCTime TIME = new DERUTCTime("250101000000Z");
    static final Validity VALIDITY = new Validity(TIME, new DERUTCTime("260101000000Z"));
    /**
     * Sequence number 7 with direction flag true; the Mic test reads the flag back through
     * getDirIndicator.
     */
    static final SeqNum SEQ = new SeqNum(new DERInteger(7), new DERBoolean(true));

    /**
     * Builds a DER sequence in array order; an empty array gives an empty sequence.
     */
    static DERSequence seq(DEREncodable[] e)
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; i != e.length; i++)
        {
            v.add(e[i]);
        }
        return new DERSequence(v);
    }

    /** Wraps the token under its tag, checks the parsed copy re-encodes the same, returns it. */
    static DEREncodable roundTrip(int tag, DEREncodable token) throws Exception
    {
        // Encoding the whole wrapper exercises the inner token's tagging as well as its own
        // fields.
        byte[] der = Parser.writeDERObj2Bytes(new InitialContextToken(
                new DERObjectIdentifier("1.3.6.1.5.5.1.1"), new SPKMInnerContextToken(tag, token)).getDERObject());
        InitialContextToken back = InitialContextToken.getInstance(Parser.writeBytes2DERObj(der));
        assertEquals(tag, back.getInnerContextToken().getTagNo());
        // Byte-for-byte comparison catches any field that parses but is dropped, reordered or
        // re-tagged on re-encoding.
        assertTrue(Arrays.equals(der, Parser.writeDERObj2Bytes(back.getDERObject())));
        return back.getInnerContextToken().getInnerContext();
    }

    /**
     * channelID and seqNumber may be null so callers can test the forms without them; every other
     * field is set here.
     */
    static ContextData contextData(DEROctetString channelID, DERInteger seqNumber, ConfAlgs confAlgs)
    {
        ContextData cd = new ContextData();
        cd.setChannelID(channelID);
        cd.setSeqNumber(seqNumber);
        cd.setOptions(new Options(Options.MUTUAL_STATE | Options.CONF_AVAIL));
        cd.setConfAlgs(confAlgs);
        cd.setIntgAlgs(seq(new DEREncodable[] { ALG }));
        cd.setOWFAlgs(seq(new DEREncodable[] { ALG }));
        return cd;
    }

    static ReqContents reqContents(ContextData cd)
    {
        ReqContents rc = new ReqContents();
        rc.setTokID(TOK);
        rc.setContextID(BITS);
        rc.setPvno(BITS);
        rc.setRandSrc(BITS);
        rc.setTargName(NAME);
        rc.setReqData(cd);
        rc.setKeyEstbAlgs(seq(new DEREncodable[] { ALG }));
        return rc;
    }

    /** A minimal certificate and CRL: the path only carries them. */
    static X509CertificateStructure cert()
    {
        DERSequence tbs = seq(new DEREncodable[] { new DERTaggedObject(0, new DERInteger(2)), new DERInteger(1),
                ALG, NAME, seq(new DEREncodable[] { TIME, TIME }), NAME, seq(new DEREncodable[] { ALG, BITS }) });
        return X509CertificateStructure.getInstance(seq(new DEREncodable[] { tbs, ALG, BITS }));
    }

    public void testReq() throws Exception
    {
        // ConfAlgs tag 0 carries a sequence of two algorithms, checked as size 2 after parsing.
        ReqContents rc = reqContents(contextData(OCTETS, new DERInteger(9),
                new ConfAlgs(0, seq(new DEREncodable[] { ALG, ALG }))));
        rc.setTimeStamp(TIME);
        rc.setSrcName(new X509Name("CN=source"));
        rc.setValidity(VALIDITY);
        rc.setKeyEstbReq(BITS);
        rc.setKeySrcBind(OCTETS);
        // All five path fields are set here, unlike testRepTIAndRepIT, which sets only userKeyID.
        CertificationPath path = new CertificationPath();
        path.setUserKeyID(OCTETS);
        path.setUserCert(cert());
        path.setVeriyKeyID(OCTETS);
        path.setUserVerifCert(cert());
        path.setCACertificates(seq(new DEREncodable[] { cert() }));
        // A minimal CRL: a tbs of signature algorithm, issuer and one time, then algorithm and
        // signature bits.
        CertificateList crl = CertificateList.getInstance(seq(new DEREncodable[] {
                seq(new DEREncodable[] { ALG, NAME, TIME }), ALG, BITS }));
        AuthorizationData auth = new AuthorizationData();
        // Two entries; index 1 is checked below as type 2 with data {6}.
        auth.setAuthData(new DERInteger(1), OCTETS);
        auth.setAuthData(new DERInteger(2), new DEROctetString(new byte[] { 6 }));

        SPKMReq req = (SPKMReq)roundTrip(0, new SPKMReq(new ReqToken(rc, ALG, BITS),
                new CertificationData(path, crl), auth));
        ReqContents back = req.getReqToken().getReqContents();
        assertEquals("CN=source", back.getSrcName().toString());
        assertEquals(9, back.getReqData().getSeqNumber().getValue().intValue());
        assertEquals(2, back.getReqData().getConfAlgs().getAlgs().size());
        assertTrue(back.getReqData().getOptions().getOptions()[1]);
        assertNotNull(req.getCertData().getCertificationPath().getUserVerifCert());
        assertEquals(2, req.getAuthData().getCountOfInnerSeq());
        assertEquals(2, req.getAuthData().getType(1).getValue().intValue());
        assertTrue(Arrays.equals(new byte[] { 6 }, req.getAuthData().getData(1).getOctets()));

        // The second form drops certification and authorization data, channel ID and sequence
        // number, and uses ConfAlgs tag 1 with NULL, whose getNull must then be non-null.
        req = (SPKMReq)roundTrip(0, new SPKMReq(new ReqToken(
                reqContents(contextData(null, null, new ConfAlgs(1, new DERNull()))), ALG, BITS)));
        assertNull(req.getCertData());
        assertNull(req.getReqToken().getReqContents().getSrcName());
        assertNotNull(req.getReqToken().getReqContents().getReqData().getConfAlgs().getNull());
    }

    public void testRepTIAndRepIT() throws Exception
    {
        RepTIContents c = new RepTIContents();
        c.setTokID(TOK);
        c.setCotextID(BITS);
        c.setPvno(BITS);
        c.setTimeStamp(TIME);
        c.setRandTarg(BITS);
        c.setSrcName(new X509Name("CN=source"));
        c.setTargName(NAME);
        c.setRandSrc(BITS);
        c.setContextData(contextData(null, new DERInteger(3), new ConfAlgs(1, new DERNull())));
        c.setValidity(VALIDITY);
        c.setKeyEstbID(ALG);
        c.setKeyEstbStr(BITS);
        CertificationPath path = new CertificationPath();
        path.setUserKeyID(OCTETS);
        // Certification data here holds a path with only userKeyID set.
        SPKMRepTI ti = (SPKMRepTI)roundTrip(1, new SPKMRepTI(new RepTIToken(c, ALG, BITS),
                new CertificationData(path)));
        assertEquals(3, ti.getResponseToken().getRepTIContents().getContextData().getSeqNumber().getValue().intValue());
        assertNotNull(ti.getResponseToken().getRepTIContents().getValidity());

        // The second RepTI omits pvno, time stamp, source name, validity, key-establishment fields
        // and certification data; getCertData is then expected null.
        c = new RepTIContents();
        c.setTokID(TOK);
        c.setCotextID(BITS);
        c.setRandTarg(BITS);
        c.setTargName(NAME);
        c.setRandSrc(BITS);
        c.setContextData(contextData(OCTETS, null, new ConfAlgs(1, new DERNull())));
        ti = (SPKMRepTI)roundTrip(1, new SPKMRepTI(new RepTIToken(c, ALG, BITS)));
        assertNull(ti.getCertData());
        assertNotNull(ti.getResponseToken().getRepTIContents().getContextData().getChannelID());

        // The same RepITToken is round-tripped first with only required fields, then again after
        // srcName and keyEstbReq are added.
        RepITToken it = new RepITToken();
        it.setTokID(TOK);
        it.setContextID(BITS);
        it.setRandSrc(BITS);
        it.setRandTarg(BITS);
        it.setTargName(NAME);
        roundTrip(2, new SPKMRepIT(it, ALG, BITS));
        it.setSrcName(new X509Name("CN=source"));
        it.setKeyEstbReq(BITS);
        SPKMRepIT rep = (SPKMRepIT)roundTrip(2, new SPKMRepIT(it, ALG, BITS));
        assertEquals("CN=source", rep.getResponseToken().getSrcName().toString());
    }

    public void testErrorMicWrapDel() throws Exception
    {
        // Error is the only token tested in a single form.
        roundTrip(3, new SPKMError(new ErrorToken(TOK, BITS), ALG, BITS));

        MicHeader mh = new MicHeader();
        mh.setTokID(TOK);
        mh.setContextID(BITS);
        roundTrip(4, new SPKMMic(mh, BITS));
        // From here the same MicHeader also carries intAlg and sndSeq, whose direction flag must
        // survive parsing.
        mh.setIntAlg(ALG);
        mh.setSndSeq(SEQ);
        assertTrue(((SPKMMic)roundTrip(4, new SPKMMic(mh, BITS))).getMicHeader().getSndSeq().getDirIndicator().isTrue());

        WrapHeader wh = new WrapHeader();
        wh.setTokID(TOK);
        wh.setContextID(BITS);
        roundTrip(5, new SPKMWrap(wh, new WrapBody(BITS, BITS)));
        wh.setIntAlg(ALG);
        wh.setSeqNum(SEQ);
        // ConfAlg tag 0 carries an algorithm identifier, and after parsing getAlgID must equal
        // ALG; tag 1 with NULL then gives tag number 1 and a null getAlgID.
        wh.setConfAlg(new ConfAlg(0, ALG));
        ConfAlg conf = ((SPKMWrap)roundTrip(5, new SPKMWrap(wh, new WrapBody(BITS, BITS)))).getWrapHeader().getConfAlg();
        assertEquals(ALG, conf.getAlgID());
        wh.setConfAlg(new ConfAlg(1, new DERNull()));
        conf = ((SPKMWrap)roundTrip(5, new SPKMWrap(wh, new WrapBody(BITS, BITS)))).getWrapHeader().getConfAlg();
        assertEquals(1, conf.getTagNo());
        assertNull(conf.getAlgID());

        DelHeader dh = new DelHeader();
        dh.setTokID(TOK);
        dh.setContextID(BITS);
        // First without, then with intAlg and sndSeq; the parsed intAlg must equal ALG.
        roundTrip(6, new SPKMDel(dh, BITS));
        dh.setIntAlg(ALG);
        dh.setSndSeq(SEQ);
        assertEquals(ALG, ((SPKMDel)roundTrip(6, new SPKMDel(dh, BITS))).getDelHeader().getIntAlg());
    }

    public void testMalformedRefused()
    {
        // Three inputs: a WrapHeader-shaped sequence whose third element is an implicit tag 3, an
        // inner token under tag 7 (the round trips use 0 to 6), and a ContextData-shaped sequence
        // opening with a bit string and two algorithms.
        DEREncodable[] bad = { seq(new DEREncodable[] { TOK, BITS, new DERTaggedObject(false, 3, ALG) }),
                new DERTaggedObject(false, 7, seq(new DEREncodable[] { TOK, BITS })),
                seq(new DEREncodable[] { BITS, ALG, ALG }) };
        for (int i = 0; i != bad.length; i++)
        {
            try
            {
                // The index picks which parser gets the input, in the order of the array above.
                if (i == 0)
                    WrapHeader.getInstance(bad[i]);
                else if (i == 1)
                    SPKMInnerContextToken.getInstance(bad[i]);
                else
                    ContextData.getInstance(bad[i]);
                // fail throws AssertionFailedError, which the IllegalArgumentException handler
                // does not catch, so a parser that accepts the input fails the test.
                fail();
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }
}

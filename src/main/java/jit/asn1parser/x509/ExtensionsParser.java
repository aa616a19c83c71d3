/*
 * Wraps one X509Extensions set, taken directly or from a certificate, CRL or CRL entry, and turns
 * its entries into typed ASN.1 objects. The list methods walk the set's OIDs, and the name
 * variants translate each OID through the oidAndName table inherited from ExtensConstant;
 * getExtension(String) goes the other way through nameAndOid. Each typed getter looks up one fixed
 * OID and returns null when that extension is absent. Otherwise it decodes the DER bytes held in
 * the extension's OCTET STRING value into the matching structure. Nothing is cached, so every call
 * decodes again, and this class only reads the set and never changes it.
 */
package jit.asn1parser.x509;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREnumerated;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERPrintableString;
import jit.asn1.x509.AuthorityInformationAccess;
import jit.asn1.x509.AuthorityKeyIdentifier;
import jit.asn1.x509.BasicConstraints;
import jit.asn1.x509.CRLDistPoint;
import jit.asn1.x509.CRLEntry;
import jit.asn1.x509.CRLNumber;
import jit.asn1.x509.CRLReason;
import jit.asn1.x509.CertificatePolicies;
import jit.asn1.x509.ExtendedKeyUsage;
import jit.asn1.x509.GeneralNames;
import jit.asn1.x509.IssuingDistributionPoint;
import jit.asn1.x509.JITCasteCode;
import jit.asn1.x509.JITICRegistrationNumber;
import jit.asn1.x509.JITIdentifyCode;
import jit.asn1.x509.JITInsuranceNumber;
import jit.asn1.x509.JITOrganizationCode;
import jit.asn1.x509.JITStationCode;
import jit.asn1.x509.JITTaxationNumeber;
import jit.asn1.x509.KeyUsage;
import jit.asn1.x509.NameConstraints;
import jit.asn1.x509.PolicyConstraints;
import jit.asn1.x509.PolicyMappings;
import jit.asn1.x509.PrivateKeyUsagePeriod;
import jit.asn1.x509.SubjectDirectoryAttributes;
import jit.asn1.x509.SubjectKeyIdentifier;
import jit.asn1.x509.X509Extension;
import jit.asn1.x509.X509Extensions;
import jit.asn1parser.Parser;
import java.math.BigInteger;

/**
 * <p> <strong> 在对x.509证书和证书撤消列表添加Extension之后，可以用本类进行一些解析</strong></p>
 * <p> <strong> 本类可以从X509Extensions，证书，证书列表以及证书撤消列表的某个具体条目来构造，具体如下:
 * <ul>
 * <li>可以直接从X509Extensions构造</li>
 * <li>由X509Cert构造</li>
 * <li>由X509CRL构造</li>
 * <li>由CRLEntry构造</li>
 * </ul>
 * </strong></p>
 * <p><strong> 具体的解析可以对一个Extension来做，而不是一个X509Extensions,这是调
 * {@link ExtensionsParser#getExtension(DERObjectIdentifier)}
 * 或者
 * {@link ExtensionsParser#getExtension(String)}
 * 来获取特定扩展项，<br>
 * 然后在用得到的{@link X509Extension} 调用{@link Parser}中的方法来解析<br>
 *
 * 当然，对于本类，我们最好先进行以下操作查看一下本Parser含有哪些扩展{@link ExtensionsParser#listAllName()}、
 * {@link ExtensionsParser#listAllOID()}、
 * {@link ExtensionsParser#listCriticalName()}
 * 和 {@link ExtensionsParser#listCriticalOID()}
 * <br>
 * </strong></p>
 * <p>我们知道一般的extension的解析都是基于一个独立的{@link X509Extension}的，而不是用
 * {@link X509Extensions}进行解析 ,所以我们可以这样来解析getSubjectDirectoryAttributes
 * ：
 * <strong>
 * <pre> {@code
 *  DERObjectIdentifier id = X509Extensions.SubjectDirectoryAttributes;
 *  X509Extension exten = getExtension(id);
 *  if (exten == null)
 *   {
 *       return null;
 *   }
 *   ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
 *   return new SubjectDirectoryAttributes(seq);
 *  }
 *  </pre>
 *  <strong>
 */
public class ExtensionsParser extends ExtensConstant {


    /**
     * The extension set every list and get method reads; an empty set where the certificate, CRL or
     * entry has no extensions, so the lists are empty and the getters return null.
     */
    private X509Extensions extens;


    /**
     * Keeps the given reference (an empty set for null); this constructor makes no copy of it.
     */
    public ExtensionsParser(X509Extensions extensions) {
        this.extens = extensions != null ? extensions : new X509Extensions(new Hashtable());
    }

    /**
     * Hands cert.getExtensions() to the X509Extensions constructor, so if that call returns null
     * the parser still works and is simply empty.
     */
    public ExtensionsParser(X509Cert cert) throws Exception {
        this(cert.getExtensions());
    }

    /**
     * Same delegation as the certificate constructor, using the CRL's getExtensions() result.
     */
    public ExtensionsParser(X509CRL crl) throws Exception {
        this(crl.getExtensions());
    }

    /**
     * Builds a parser over one revoked entry's extensions, which is the set that the entry-level
     * getters such as getReasonCode, getInvalidityDate, getHoldInstructionCode and
     * getCertificateIssuer read.
     */
    public ExtensionsParser(CRLEntry crlEntry) {
        this(crlEntry.getExtensions());
    }


    /**
     * <p> <strong> 解析出所有的Extension的名称</strong></p>
     *
     * @return
     */
    public Vector listAllName() {
        Vector extenNameVec = new Vector<>();
        // Each call starts a fresh enumeration, so repeated or interleaved list calls share no
        // iteration state.
        Enumeration oidEnum = extens.oids();
        while (oidEnum.hasMoreElements()) {
            DERObjectIdentifier objID = (DERObjectIdentifier) oidEnum.nextElement();
            // Adds exactly one name per OID and walks the same enumeration as listAllOID, so for
            // an unchanged set, index i of both lists refers to the same extension.
            String extenName = (String) oidAndName.get(objID);
            extenNameVec.add(extenName);
        }
        return extenNameVec;
    }

    /**
     * <p> <strong> 解析出所有的Extension的OID</strong></p>
     *
     * @return
     */
    public Vector listAllOID() {
        Vector extenOIDVec = new Vector<>();
        Enumeration oidEnum = extens.oids();
        while (oidEnum.hasMoreElements()) {
            DERObjectIdentifier objID = (DERObjectIdentifier) oidEnum.nextElement();
            // getId() gives the dotted-decimal text of the OID, so this list holds Strings rather
            // than DERObjectIdentifier objects.
            extenOIDVec.add(objID.getId());
        }
        return extenOIDVec;
    }

    /**
     * <p> <strong> 解析出所有标识为critical的Extension的OID</strong></p>
     *
     * @return
     */
    public Vector listCriticalOID() {
        Vector criticalOID = new Vector<>();
        Enumeration oidEnum = extens.oids();
        while (oidEnum.hasMoreElements()) {
            DERObjectIdentifier objID = (DERObjectIdentifier) oidEnum.nextElement();
            // Criticality is read extension by extension. For example, a set of three extensions
            // where only one is marked critical gives a one-element list, and a set with none
            // marked critical gives an empty list.
            X509Extension exten = extens.getExtension(objID);
            if (exten.isCritical()) {
                criticalOID.add(objID.getId());
            }
        }
        return criticalOID;
    }


    /**
     * <p> <strong> 解析出所有标识为critical的Extension的名称</strong></p>
     *
     * @return
     */
    public Vector listCriticalName() {
        Vector criticalName = new Vector<>();
        Enumeration oidEnum = extens.oids();
        while (oidEnum.hasMoreElements()) {
            DERObjectIdentifier objID = (DERObjectIdentifier) oidEnum.nextElement();
            X509Extension exten = extens.getExtension(objID);
            if (exten.isCritical()) {
                // Uses the same filter as listCriticalOID but adds display names, so its entries
                // line up with that list's positions.
                criticalName.add(oidAndName.get(objID));
            }
        }
        return criticalName;
    }

    /**
     * Every typed getter below goes through this lookup, so its null result for an absent OID is
     * what makes each of them return null.
     */
    public X509Extension getExtension(DERObjectIdentifier derOID) {
        return extens.getExtension(derOID);
    }

    public X509Extension getExtension(String extensionName) {
        // Translates a display name to its OID through the nameAndOid table inherited from
        // ExtensConstant, then looks it up like the OID overload. The name must match a key of
        // that table exactly.
        DERObjectIdentifier oid = (DERObjectIdentifier) nameAndOid.get(extensionName);
        return getExtension(oid);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#SubjectDirectoryAttributes}，
     * 将其转换成{@link SubjectDirectoryAttributes}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public SubjectDirectoryAttributes getSubjectDirectoryAttributes() throws Exception {
        DERObjectIdentifier id = X509Extensions.SubjectDirectoryAttributes;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // An extension's value is an OCTET STRING wrapping the DER encoding of the extension's own
        // type. oct2Seq unwraps it, so the structure constructor receives the inner SEQUENCE
        // rather than the octet string.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new SubjectDirectoryAttributes(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#SubjectKeyIdentifier}
     * ，将其转换成{@link SubjectKeyIdentifier}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public SubjectKeyIdentifier getSubjectKeyIdentifier() throws Exception {
        DERObjectIdentifier id = X509Extensions.SubjectKeyIdentifier;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // A key identifier is a bare OCTET STRING inside the extension's OCTET STRING, not a
        // SEQUENCE. So the outer octets are first decoded into a DERObject, and getInstance builds
        // the identifier from that inner object.
        return SubjectKeyIdentifier.getInstance(Parser.writeBytes2DERObj(octet.getOctets()));
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#KeyUsage}，
     * 将其转换成{@link KeyUsage}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public KeyUsage getKeyUsage() throws Exception {
        DERObjectIdentifier id = X509Extensions.KeyUsage;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // KeyUsage is encoded as a BIT STRING rather than a SEQUENCE, so its octets are read
        // directly with an ASN1InputStream instead of through oct2Seq.
        byte[] octetKeyUsage = exten.getValue().getOctets();

        ByteArrayInputStream bis = new ByteArrayInputStream(octetKeyUsage);
        ASN1InputStream derIns = new ASN1InputStream(bis);
        // Only the first object in the octets is read. A value of any other ASN.1 type fails this
        // cast with ClassCastException.
        DERBitString derBitStr = (DERBitString) derIns.readObject();
        return new KeyUsage(derBitStr);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#PrivateKeyUsagePeriod}
     * ，将其转换成{@link PrivateKeyUsagePeriod}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public PrivateKeyUsagePeriod getPriKeyUsagePeriod() throws Exception {
        DERObjectIdentifier id = X509Extensions.PrivateKeyUsagePeriod;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same OCTET STRING to SEQUENCE unwrapping as getSubjectDirectoryAttributes.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new PrivateKeyUsagePeriod(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#SubjectAlternativeName}
     * ，将其转换成{@link GeneralNames}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public GeneralNames getSubjectAltName() throws Exception {
        // Subject and issuer alternative names, and the certificate issuer further down, share the
        // GeneralNames encoding. All three decode the same way and differ only in the OID they
        // look up.
        DERObjectIdentifier id = X509Extensions.SubjectAlternativeName;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new GeneralNames(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#IssuerAlternativeName}
     * ，将其转换成{@link GeneralNames}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public GeneralNames getIssuerAltName() throws Exception {
        DERObjectIdentifier id = X509Extensions.IssuerAlternativeName;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new GeneralNames(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#BasicConstraints}
     * ，将其转换成{@link BasicConstraints}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public BasicConstraints getBasicConstraints() throws Exception {
        DERObjectIdentifier id = X509Extensions.BasicConstraints;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // The constructor receives the unwrapped SEQUENCE, the same route that every
        // SEQUENCE-valued getter in this class takes.
        ASN1Sequence basicConstraints = Parser.oct2Seq(exten.getValue());
        return new BasicConstraints(basicConstraints);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#CRLNumber}
     * ，将其转换成{@link CRLNumber}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public CRLNumber getCRLNumber() throws Exception {
        DERObjectIdentifier id = X509Extensions.CRLNumber;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // CRLNumber is a plain INTEGER, and the cast throws ClassCastException if the value
        // decodes to another type. The BigInteger is then rewrapped, so callers get a CRLNumber
        // object.
        DERInteger derInt = (DERInteger) Parser.writeBytes2DERObj(octet.getOctets());
        CRLNumber crlNumber = new CRLNumber(derInt.getValue());
        return crlNumber;
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#ReasonCode}
     * ，将其转换成{@link CRLReason}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public CRLReason getReasonCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.ReasonCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // A reason code is encoded as ENUMERATED rather than INTEGER, hence the DEREnumerated
        // cast. CRLReason is built from that enumerated object.
        DEREnumerated derEnum = (DEREnumerated) Parser.writeBytes2DERObj(octet.getOctets());
        CRLReason crlReason = new CRLReason(derEnum);
        return crlReason;
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#InstructionCode}
     * ，将其转换成一个标识符对象{@link DERObjectIdentifier}</strong></p>
     *
     * @return
     */
    public DERObjectIdentifier getHoldInstructionCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.InstructionCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // The hold instruction is itself an OID, so the decoded object is returned as a
        // DERObjectIdentifier without any wrapper class.
        DERObjectIdentifier instructionCode = DERObjectIdentifier.getInstance(Parser.writeBytes2DERObj(octet.getOctets()));
        return instructionCode;
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#InvalidityDate}
     * ，将其转换成{@link DERGeneralizedTime}对象</strong></p>
     *
     * @return
     */
    public DERGeneralizedTime getInvalidityDate() throws Exception {
        DERObjectIdentifier id = X509Extensions.InvalidityDate;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // Returns the raw DERGeneralizedTime and leaves any conversion to a date to the caller.
        return DERGeneralizedTime.getInstance(Parser.writeBytes2DERObj(octet.getOctets()));
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#DeltaCRLIndicator}
     * ，将其转换成{@link BigInteger}值</strong></p>
     *
     * @return
     * @throws Exception
     */
    public BigInteger getDeltaCRLIndicator() throws Exception {
        DERObjectIdentifier id = X509Extensions.DeltaCRLIndicator;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        ASN1OctetString octet = exten.getValue();
        // The delta CRL indicator is encoded like a CRL number, holding the base CRL's number. So
        // it is decoded through CRLNumber, but only the BigInteger is returned; for example, an
        // INTEGER value 5 comes back as BigInteger 5.
        DERInteger derInt = (DERInteger) Parser.writeBytes2DERObj(octet.getOctets());
        CRLNumber crlNumber = new CRLNumber(derInt.getValue());
        return crlNumber.getCRLNumber();
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#IssuingDistributionPoint}
     * ，将其转换成{@link IssuingDistributionPoint}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public IssuingDistributionPoint getIssuingDistributionPoint() throws Exception {
        DERObjectIdentifier id = X509Extensions.IssuingDistributionPoint;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // The IssuingDistributionPoint constructor receives the unwrapped SEQUENCE, like the other
        // SEQUENCE-valued getters.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new IssuingDistributionPoint(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#CertificateIssuer}
     * ，将其转换成{@link GeneralNames}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public GeneralNames getCertificateIssuer() throws Exception {
        DERObjectIdentifier id = X509Extensions.CertificateIssuer;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Decodes exactly like getSubjectAltName and getIssuerAltName; only the OID looked up
        // differs.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new GeneralNames(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#NameConstraints}
     * ，将其转换成{@link NameConstraints}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public NameConstraints getNameConstraints() throws Exception {
        DERObjectIdentifier id = X509Extensions.NameConstraints;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // NameConstraints follows the same SEQUENCE route as the getters above.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new NameConstraints(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#CRLDistributionPoints}
     * ，将其转换成{@link CRLDistPoint}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public CRLDistPoint getCRLDistPoint() throws Exception {
        DERObjectIdentifier id = X509Extensions.CRLDistributionPoints;
        X509Extension exten = getExtension(id);
        // As in every getter here, null means only that the extension is missing. Problems with
        // decoding are left to oct2Seq and the constructor, which can throw.
        if (exten == null) {
            return null;
        }
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new CRLDistPoint(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#CertificatePolicies}
     * ，将其转换成{@link CertificatePolicies}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public CertificatePolicies getCertificatePolicies() throws Exception {
        DERObjectIdentifier id = X509Extensions.CertificatePolicies;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // CertificatePolicies is built from the unwrapped SEQUENCE of policy entries.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new CertificatePolicies(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#PolicyMappings}
     * ，将其转换成{@link PolicyMappings}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public PolicyMappings getPolicyMappings() throws Exception {
        DERObjectIdentifier id = X509Extensions.PolicyMappings;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // PolicyMappings is likewise built from the unwrapped SEQUENCE.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new PolicyMappings(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#AuthorityKeyIdentifier}
     * ，将其转换成{@link AuthorityKeyIdentifier}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public AuthorityKeyIdentifier getAuthorityKeyIdentifier() throws Exception {
        DERObjectIdentifier id = X509Extensions.AuthorityKeyIdentifier;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // AuthorityKeyIdentifier is a SEQUENCE of optional tagged fields. So, unlike
        // getSubjectKeyIdentifier, it goes through oct2Seq rather than getInstance on a bare
        // decoded object.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new AuthorityKeyIdentifier(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#PolicyConstraints}
     * ，将其转换成{@link PolicyConstraints}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public PolicyConstraints getPolicyConstraints() throws Exception {
        DERObjectIdentifier id = X509Extensions.PolicyConstraints;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // PolicyConstraints is decoded through the same SEQUENCE route.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new PolicyConstraints(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#ExtendedKeyUsage}
     * ，将其转换成{@link ExtendedKeyUsage}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public ExtendedKeyUsage getExtendedKeyUsage() throws Exception {
        DERObjectIdentifier id = X509Extensions.ExtendedKeyUsage;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // ExtendedKeyUsage is a SEQUENCE of purpose OIDs, decoded through the same oct2Seq route.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new ExtendedKeyUsage(seq);
    }


    /**
     * <p> <strong> 解析本extensionas中的{@link X509Extensions#AuthorityInformationAccess}
     * ，将其转换成{@link AuthorityInformationAccess}对象</strong></p>
     *
     * @return
     * @throws Exception
     */
    public AuthorityInformationAccess getAuthorityInfoAccess() throws Exception {
        DERObjectIdentifier id = X509Extensions.AuthorityInformationAccess;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // This is the last of the standard getters. The getters below follow the same
        // lookup-then-decode steps for the JIT OIDs defined in X509Extensions.
        ASN1Sequence seq = Parser.oct2Seq(exten.getValue());
        return new AuthorityInformationAccess(seq);
    }


    /*-----------------------------Extensions Extension-------------------------------------------*/
    public JITIdentifyCode getJITIdentifyCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_IdentifyCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Accepts any decoded ASN.1 type and lets JITIdentifyCode.getInstance decide, whereas each
        // of the other JIT getters below requires a PrintableString.
        DERObject derObj = Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return JITIdentifyCode.getInstance(derObj);
    }

    public JITInsuranceNumber getJITInsuranceNumber() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_InsuranceNumber;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // The value must decode to a PrintableString; any other ASN.1 type fails the cast with
        // ClassCastException. Only its text is passed to the wrapper constructor.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITInsuranceNumber(derPrintStr.getString());
    }

    public JITOrganizationCode getJITOrganizationCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_OrganizationCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same PrintableString-to-wrapper steps as getJITInsuranceNumber.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITOrganizationCode(derPrintStr.getString());
    }

    public JITICRegistrationNumber getJITICRegistrationNumber() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_ICRegistrationNumber;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same PrintableString-to-wrapper steps; an absent extension still yields null.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITICRegistrationNumber(derPrintStr.getString());
    }

    public JITTaxationNumeber getJITTaxationNumeber() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_TaxationNumber;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same PrintableString-to-wrapper steps, under the
        // X509Extensions.JIT_TaxationNumber OID.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITTaxationNumeber(derPrintStr.getString());
    }

    public JITStationCode getJITStationCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_StationCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same PrintableString-to-wrapper steps as the getters above.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITStationCode(derPrintStr.getString());
    }

    public JITCasteCode getJITCasteCode() throws Exception {
        DERObjectIdentifier id = X509Extensions.JIT_CasteCode;
        X509Extension exten = getExtension(id);
        if (exten == null) {
            return null;
        }
        // Uses the same steps again. Another PrintableString-valued custom extension would follow
        // this shape, with its own X509Extensions OID and wrapper class.
        DERPrintableString derPrintStr = (DERPrintableString) Parser.writeBytes2DERObj(exten.getValue().getOctets());
        return new JITCasteCode(derPrintStr.getString());
    }

}

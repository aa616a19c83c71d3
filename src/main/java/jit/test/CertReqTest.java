/*
 * Reads a Base64-wrapped PKCS#10 certification request from a fixed file and turns it into DER
 * bytes. It then hands the request's attribute set to a PKCS10Parser bound to a software-library
 * session. Control runs straight through main: file read, two decoding steps, library setup, DER
 * parse, then attribute parsing. Any exception at any step is caught once and only its toString is
 * printed, so the steps after it are skipped.
 */
package jit.test;

import java.io.FileInputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.pkcs.pkcs10.CertificationRequest;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS10Parser;
import jit.jcrypto.JCrypto;
import jit.jcrypto.Session;
import jit.util.encoders.Base64;

/**
 * Test program 
 */
public class CertReqTest {

    public static void main(String args[]) {
        try{
        	//read the cert request in 64format
            FileInputStream fin = new FileInputStream("c:/a.txt");
            byte[] data = new byte[fin.available()];
            fin.read(data);
            fin.close();
        
            //convert the cert request to der
            data = Parser.convertBase64(data);
            data = Base64.decode(data);
        
            //init jcrypto module
            JCrypto jcrypto = new JCrypto();
            jcrypto.initialize(JCrypto.JSOFT_LIB, null);
            // The session is opened with the same library constant passed to initialize, and the
            // parser built below works through it.
            Session session = jcrypto.openSession(JCrypto.JSOFT_LIB);
        
            //parser the cert request
            ASN1Sequence seq = (ASN1Sequence)Parser.writeBytes2DERObj(data);
            PKCS10Parser parser = new PKCS10Parser(session);
            CertificationRequest certRequest = new CertificationRequest(seq);
        
            ASN1Set attributes = certRequest.getCertificationRequestInfo().getAttributes();
            parser.parserAttributes(attributes);
        }catch(Exception ex){   
            System.out.println(ex.toString());
        }   
    }        
}

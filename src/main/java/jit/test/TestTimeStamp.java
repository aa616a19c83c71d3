/*
 * Round-trips time-stamp request and response structures through their DER encoding. The
 * constructor opens a software session and stores in fields a SHA-1 digest of a fixed string and a
 * MessageImprint over it. testReq encodes a request carrying that digest, parses it back and
 * compares the hashed message byte by byte. testResp does the same round trip for a response
 * holding only a status and failure info. main builds the object and runs testResp.
 */
package jit.test;

import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.jcrypto.JCrypto;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import jit.timestamp.MessageImprint;
import jit.timestamp.PKIFailureInfo;
import jit.timestamp.PKIStatusInfo;
import jit.timestamp.TimeStampReq;
import jit.timestamp.TimeStampResp;

public class TestTimeStamp{

    /**
     * Filled in by the constructor. If it throws, these stay null, and testReq's comparison then
     * throws and is caught in its own try block.
     */
    JMechanism mechanism = null;
    Session session = null;
    byte[] hashValue = null;
    MessageImprint messageImprint = null;

    //init jcrypto module and hash the test data
    public TestTimeStamp(){
    
        try{
            // String.getBytes uses the platform default charset, so the digest of this string can
            // differ between platforms with different defaults.
            byte[] data = 
                    ("\u4e07\u91cc\u957f\u57ce\u4e07\u91cc\u957f").getBytes();
            JCrypto jCrypto = new JCrypto();
            jCrypto.initialize(JCrypto.JSOFT_LIB ,null);  
            session = jCrypto.openSession(JCrypto.JSOFT_LIB);

            mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
            hashValue = session.digest(mechanism , data);
            // The OID in the imprint must name the algorithm the digest mechanism hashed with, since
            // a reader relies on it.
            messageImprint = 
                    new MessageImprint(PKCSObjectIdentifiers.sha1,hashValue);

        }catch(Exception e){
            System.out.println(e.toString());;
        }
        
    }

    public void testReq(){
        try{
            messageImprint = 
                    new MessageImprint(PKCSObjectIdentifiers.sha1, 
                                       hashValue);
            
            TimeStampReq timeStampReq = new TimeStampReq();
            timeStampReq.setVersion(1);
            timeStampReq.setMessageImprint(messageImprint);
            // The bytes are parsed again with the byte-array constructor; version and hash
            // algorithm are read back, but only the hashed message is compared.
            byte[] bTimeStampReq = timeStampReq.getEncoded();

            TimeStampReq timeStampReq1 = new TimeStampReq(bTimeStampReq);
            timeStampReq1.getVersion();
            MessageImprint messageImprint1 = timeStampReq1.getMessageImprint();
            messageImprint1.getHashAlg();
            byte[] hashMessage = messageImprint1.getHashedMessage();
            if(!isEqueal(hashValue , hashMessage))
                System.out.println("hashed message differs");
            int i =9;
        }catch(Exception e){
            System.out.println(e.toString());
        }
    }

    public void testResp(){
        try{
            PKIStatusInfo pkiStatusInfo = new PKIStatusInfo();
            // Status and failure values are set, encoded and parsed back through the byte-array
            // constructor; the values read back are fetched but not checked.
            pkiStatusInfo.setPKIStatus(2);
            PKIFailureInfo pkiFailuerInfo = new PKIFailureInfo(288);
            pkiStatusInfo.setFailInfo(pkiFailuerInfo);
            
            TimeStampResp timeStampResp = new TimeStampResp();
            timeStampResp.setPKIStatusInfo(pkiStatusInfo);
            byte[] bTimeStampResp = timeStampResp.getEncoded();
            
            TimeStampResp timeStampResp1 = new TimeStampResp(bTimeStampResp);
            PKIStatusInfo pkiStatusInfo1 = timeStampResp1.getPKIStatusInfo();
            pkiStatusInfo1.getPKIStatus();
            PKIFailureInfo pkiFailureInfo1 = pkiStatusInfo1.getFailInfo();
            pkiFailureInfo1.getFailInfo();
            int i=9;
        }catch(Exception e){
            System.out.println(e.toString());
        }
    }
        
    /**
     * Returns false as soon as the lengths or any byte differ. For two 20-byte SHA-1 digests that
     * match everywhere, the loop visits all 20 indexes and returns true. A null argument throws
     * NullPointerException.
     */
    private boolean isEqueal(byte[] a, byte[] b){
        if(a.length != b.length) return false;
        int i = 0;
        for(; i < a.length; i++){
            if(a[i] != b[i])
                return false;
        }
        return true;
    }
        
    public static void main(String[] args){
        TestTimeStamp testTimeStamp = new TestTimeStamp();

        testTimeStamp.testResp();
    
    }


}

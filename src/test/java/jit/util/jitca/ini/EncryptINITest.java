package jit.util.jitca.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import jit.Fixtures;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * Job 25: encrypted INI values over ProFile.
 */
public class EncryptINITest extends TestCase {

    public void testValuesSurviveTheFile() throws Exception {
        Session s = Fixtures.session();
        JKey key = s.generateKey(new Mechanism(Mechanism.JIT_CKM_DES_KEY_GEN), 0);
        byte[] secret = new byte[300];
        for (int i = 0; i < secret.length; i++)
            secret[i] = (byte) i;
        ProFile ini = new ProFile();
        EncryptINI.setValue(s, ini, "Digital Signature", "!Key", secret, key);
        EncryptINI.setValue(s, ini, "Password Token", "SaltValue", "salt".getBytes(), null);
        EncryptINI.setValue(s, ini, "Password Token", "!Plain", "no key".getBytes(), null);
        assertNull(ini.getValue("Digital Signature", "Missing"));
        assertNull(ini.getValue("No Section", "!Key"));
        File file = new File("encrypt-ini-test.ini");
        ini.writeToFile(file.getPath());

        BufferedReader r = new BufferedReader(new FileReader(file));
        int continuations = 0;
        for (String line; (line = r.readLine()) != null;) {
            assertTrue(line, line.length() <= 80);
            if (line.startsWith("->"))
                continuations++;
        }
        r.close();
        assertTrue(continuations > 3);

        ProFile read = new ProFile();
        read.load(file.getPath());
        assertTrue(Arrays.equals(secret, EncryptINI.getValue(s, read, "Digital Signature", "!Key", key)));
        assertEquals("salt", new String(EncryptINI.getValue(s, read, "Password Token", "SaltValue", key)));
        assertEquals("no key", new String(EncryptINI.getValue(s, read, "Password Token", "!Plain", null)));
        // the stored text is ciphertext, not the value's Base64
        assertFalse(Arrays.equals(secret, EncryptINI.getValue(s, read, "Digital Signature", "!Key", null)));
        JKey other = s.generateKey(new Mechanism(Mechanism.JIT_CKM_DES_KEY_GEN), 0);
        try {
            assertFalse(Arrays.equals(secret, EncryptINI.getValue(s, read, "Digital Signature", "!Key", other)));
        } catch (Exception refused) {
        }
    }
}

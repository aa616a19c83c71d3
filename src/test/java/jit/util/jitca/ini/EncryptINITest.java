/*
 * Tests EncryptINI storing byte values in a ProFile. Values are set with a DES key or with null,
 * written to a file, checked for line length and continuation lines, then reloaded and read back.
 * Reading an encrypted value with null must not give back the original bytes. Reading it with a
 * different key must throw InvalidCipherTextException.
 */
package jit.util.jitca.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import jit.Fixtures;
import jit.crypto.InvalidCipherTextException;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * Encrypted INI values over ProFile.
 */
public class EncryptINITest extends TestCase {

    public void testValuesSurviveTheFile() throws Exception {
        Session s = Fixtures.session();
        // fixed keys (DES-ECB), so the other key's refusal below is the same on every run
        JKey key = new JKey(JKey.CKC_KEYTYPE_SYMMETRY, "DES key1".getBytes());
        // The byte cast wraps, so the 300 bytes run 0 to 255 and then 0 to 43, covering every byte
        // value.
        byte[] secret = new byte[300];
        for (int i = 0; i < secret.length; i++)
            secret[i] = (byte) i;
        ProFile ini = new ProFile();
        EncryptINI.setValue(s, ini, "Digital Signature", "!Key", secret, key);
        // This entry is stored without a key, yet it is read back below with the key and still
        // returns "salt".
        EncryptINI.setValue(s, ini, "Password Token", "SaltValue", "salt".getBytes(), null);
        EncryptINI.setValue(s, ini, "Password Token", "!Plain", "no key".getBytes(), null);
        File file = new File("encrypt-ini-test.ini");
        ini.writeToFile(file.getPath());

        BufferedReader r = new BufferedReader(new FileReader(file));
        int continuations = 0;
        for (String line; (line = r.readLine()) != null;) {
            // No line may exceed 80 characters, and the assertion message is the offending line.
            assertTrue(line, line.length() <= 80);
            // Lines beginning "->" continue the previous value, and the long encrypted value must
            // need more than three of them.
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
        JKey other = new JKey(JKey.CKC_KEYTYPE_SYMMETRY, "DES key2".getBytes());
        // Only InvalidCipherTextException counts as a refusal, so any other exception from the
        // wrong key fails the test.
        try {
            EncryptINI.getValue(s, read, "Digital Signature", "!Key", other);
            fail("another key accepted");
        } catch (InvalidCipherTextException refused) {
        }
    }
}

/*
 * Runs the X.509 certificate and CRL programs in an order where each step reads files an earlier
 * step wrote. TestX509Cert.main writes D:/CFCATest.cer, which is copied to the two names
 * parserTest reads, and the CRL generator runs before the CRL main and parser. Standard output and
 * error both go into one buffer, which must contain no exception or error text and must contain
 * the expected serial-number line.
 */
package jit.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import junit.framework.TestCase;

/**
 * Runs TestX509Cert and TestX509CRL as written; their inputs are the files their generateTest
 * writes, copied to the paths parserTest and main read.
 */
public class X509ProgramsTest extends TestCase {

    public void testProgramsRunWithoutException() throws Exception {
        // Creates the D: path so the programs' fixed paths exist before anything is written there.
        new File("D:").mkdirs();
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Standard error goes into the same buffer, so a printed stack trace makes the check for
        // "Exception" fail.
        System.setErr(new PrintStream(printed, true));
        try {
            TestX509Cert.main(new String[0]);
            Files.copy(new File("D:/CFCATest.cer").toPath(), new File("D:/hgl9.cer").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Files.copy(new File("D:/CFCATest.cer").toPath(), new File("D:/testuser.cer").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            new TestX509Cert().parserTest();
            // The CRL generator must run before TestX509CRL.main and its parserTest, which read
            // the CRL it writes.
            new TestX509CRL().generateTest();
            TestX509CRL.main(new String[0]);
            new TestX509CRL().parserTest();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = printed.toString();
        assertTrue(text, text.indexOf("Exception") < 0 && text.indexOf("Error") < 0);
        // The serial-number line checks that parsing produced real output, not just that nothing
        // failed.
        assertTrue(text, text.indexOf("sn[1] :56ce") >= 0);
    }
}

/*
 * Runs JPFTest.main on a clean c:/test.jpf and requires exactly two printed lines, each "true".
 */
package jit.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * JPFTest runs as written; it writes c:/test.jpf, which must not exist before.
 */
public class JPFProgramTest extends TestCase {

    public void testRuns() throws Exception {
        new File("c:").mkdirs();
        // The program requires the file not to exist, so any copy left by an earlier run is
        // removed first.
        new File("c:/test.jpf").delete();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            JPFTest.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("true\ntrue\n", printed.toString());
    }
}

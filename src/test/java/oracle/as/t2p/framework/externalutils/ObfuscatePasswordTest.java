package oracle.as.t2p.framework.externalutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObfuscatePasswordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects everything printed during one test; the autoflush flag below makes each println
     * reach it at once.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureOutput() {
        // Keeps the real stream so restoreOutput can put it back; otherwise later tests would
        // print into a stale buffer.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    /**
     * Gives a form like "rw-------"; on file systems without POSIX attributes this throws
     * UnsupportedOperationException.
     */
    private static String mode(Path p) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(p));
    }

    @Test(timeout = 30000)
    public void createsOwnerOnlyFileWithoutThePlainPassword() throws Exception {
        Path p = new File(tmp.getRoot(), "a.pw").toPath();
        assertTrue(ObfuscatePassword.createPasswordFile("secret", p.toString()));
        assertTrue(out.toString().contains("CLONE-23953-INFO"));
        assertTrue(out.toString().contains("CLONE-23957-INFO"));
        // chmod runs as a process of its own, which the tool does not wait for
        for (int i = 0; i < 50 && !mode(p).equals("rw-------"); i++) {
            // At most 50 waits of 100 ms, about 5 seconds, well inside the 30 second timeout.
            Thread.sleep(100);
        }
        assertEquals("rw-------", mode(p));
        // ISO-8859-1 maps each byte to one char, so the plain bytes are found wherever they sit.
        assertFalse(new String(Files.readAllBytes(p), "ISO-8859-1").contains("secret"));
        // the tests run without a console: the tool ends instead of asking again
        out.reset();
        ObfuscatePassword.main(new String[0]);
        assertTrue(out.toString().contains("CLONE-23960-SVR"));
    }

    @Test
    public void readsBackThePasswordAndNullForAMissingFile() {
        // At 36 characters it is longer than a 16-byte MD5 digest.
        String password = "a password longer than one MD5 block";
        String loc = new File(tmp.getRoot(), "b.pw").getPath();
        assertTrue(ObfuscatePassword.createPasswordFile(password, loc));
        assertEquals(password, ObfuscatePassword.readPasswordFile(loc));
        assertNull(ObfuscatePassword.readPasswordFile(new File(tmp.getRoot(), "none.pw").getPath()));
    }

    @Test
    public void expandsVariablesInTheLocation() {
        File pw = new File(System.getenv("T2P_TEST_DIR"), "v.pw");
        pw.getParentFile().mkdirs();
        // Unix $NAME, ${NAME} and Windows %NAME% forms must all resolve to the same file.
        for (String loc : new String[] { "$T2P_TEST_DIR/v.pw", "${T2P_TEST_DIR}/v.pw", "%T2P_TEST_DIR%/v.pw" }) {
            // Deleted first because creating over an existing file is refused, as the cases below
            // show.
            pw.delete();
            assertTrue(loc, ObfuscatePassword.createPasswordFile("pw", loc));
            assertEquals(loc, "pw", ObfuscatePassword.readPasswordFile(pw.getPath()));
        }
        out.reset();
        assertFalse(ObfuscatePassword.createPasswordFile("pw", "$T2P_UNSET_VARIABLE/v.pw"));
        assertTrue(out.toString().startsWith("CLONE-23952-SVR"));
    }

    @Test
    public void refusesBadInputWithItsMessage() throws Exception {
        File existing = tmp.newFile("old.pw");
        Files.write(existing.toPath(), "keep".getBytes());
        String root = tmp.getRoot().getPath();
        // Each row holds a password, a location and the message id the output must start with.
        String[][] cases = {
            { "pw", "", "CLONE-23950-SVR" },
            { "", root + "/c.pw", "CLONE-23951-SVR" },
            { "pw", root, "CLONE-23954-SVR" },
            { "pw", existing.getPath(), "CLONE-23955-SVR" },
            { "pw", root + "/missing/d.pw", "CLONE-23956-SVR" } };
        for (String[] c : cases) {
            out.reset();
            assertFalse(c[2], ObfuscatePassword.createPasswordFile(c[0], c[1]));
            assertTrue(out.toString(), out.toString().startsWith(c[2]));
        }
        // Refused calls must create nothing and leave an existing file's contents as they were.
        assertFalse(new File(root, "c.pw").exists());
        assertEquals("keep", new String(Files.readAllBytes(existing.toPath())));
    }
}

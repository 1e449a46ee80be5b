package oracle.as.t2p.framework.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import oracle.as.t2p.framework.externalutils.ObfuscatePassword;
import oracle.security.misc.Checksum;

public class PasswordUtil {

    /**
     * Reads back a file written by ObfuscatePassword.createPasswordFile and
     * returns the password it holds, or null when it can't be read.
     *
     * @param fileLoc
     * @param caller names the caller
     */
    public static String extractPasswordFromFile(String fileLoc, String caller) {
        // The file must hold one serialized byte array; a missing file, another object type or any
        // other failure ends in null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileLoc))) {
            byte[] passwObfus = (byte[]) in.readObject();
            // The platform charset decodes the bytes.
            return new String(Checksum.MD5(passwObfus, ObfuscatePassword.key.getBytes()));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

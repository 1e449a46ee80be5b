/*
 * Stand-in for Oracle's oracle.security.misc.Checksum, which is not to be had here:
 * only the two methods that ObfuscatePassword calls, written from that caller.
 */
package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {

    /**
     * Obfuscates data under key by XOR with a stream of MD5 blocks (MD5 of the key,
     * then MD5 of the block before); calling it again on the result gives data back.
     */
    public static byte[] MD5(byte[] data, byte[] key) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] block = md5.digest(key);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && i % block.length == 0) {
                block = md5.digest(block);
            }
            result[i] = (byte) (data[i] ^ block[i % block.length]);
        }
        return result;
    }

    /** SHA-1 digest of the key followed by the data. */
    public static byte[] SHA(byte[] data, byte[] key) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(key);
        return sha.digest(data);
    }
}

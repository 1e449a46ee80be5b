/*
 * Builds a password file from the command line. main prompts on the console for a password and a
 * target path. createPasswordFile then expands environment variables in the path, creates the file
 * only if nothing exists there yet, and writes the serialized byte array that Checksum.MD5 returns
 * for the password and the static key. Outcomes are reported through printMessage as a message ID
 * plus its looked-up text, and readPasswordFile hands a file location to PasswordUtil for reading
 * back.
 */
package oracle.as.t2p.framework.externalutils;

import java.io.Console;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Pattern;

import oracle.as.t2p.framework.util.PasswordUtil;
import oracle.as.t2p.framework.util.ResourceUtil;
import oracle.security.misc.Checksum;

public class ObfuscatePassword {

    /**
     * This field is public and mutable, so createPasswordFile and the key prompt in main both use
     * whatever value it holds at call time.
     */
    public static String key = "0.859039675285207";
    
    /**
     * This method expects password and file location, it will verify if the 
     * specified location contains '$' or '%' variables.
     * It will translate each system variable to actual location and finally validates whether the 
     * file exists or not. 
     * In case the file specified is a new file, it will create a new file at that location
     * 
     * @param password
     * @param filePath
     */
    
    public static boolean createPasswordFile(String password, String filePath) {
        /** Validate file */
        if(filePath == null || filePath.length() == 0) {
            printMessage("CLONE-23950-SVR");
            return false;
        }
        /** Validate password */
        if(password == null || password.length() == 0) {
            printMessage("CLONE-23951-SVR");
            return false;
        }
        // Splitting on the quoted separator treats a Windows backslash as a literal character. A
        // leading separator yields an empty first segment, so "/a/b" rebuilds to "/a/b/" before
        // the trailing separator is trimmed.
        String fileSegments[] = filePath.split(Pattern.quote(File.separator));
        StringBuffer fullPathBuilder = new StringBuffer();
        /** 
         * Segregate the file string into required directory locations.
         * In case any variable followed by '$' or '%' it will replace system/environment variables 
         * with original values  
         */ 
        for(String filePart : fileSegments) {
            // A segment holding '$' or '%' anywhere is treated as a variable reference. All such
            // characters are stripped, so "$HOME", "${HOME}" and "%HOME%" each look up HOME, and
            // "$HOME/pw.dat" becomes "/home/u/pw.dat" when HOME is "/home/u".
            if(filePart.contains("$") || filePart.contains("%")) {
                    filePart = filePart.replaceAll("\\$", "");
                    filePart = filePart.replaceAll("\\%", "");
                    // Braces are removed only when both are present, so "${HOME" looks up "{HOME"
                    // and normally ends in the unset-variable error.
                    if(filePart.contains("{") && filePart.contains("}")) {
                        filePart = filePart.replaceAll("\\{", "");
                        filePart = filePart.replaceAll("\\}", "");
                    }
                    // An unset or empty variable makes the call return false before any file is
                    // touched.
                    filePart = System.getenv(filePart);
                    if(filePart == null || filePart.length() == 0) {
                        printMessage("CLONE-23952-SVR");
                        return false;
                    }                   
            }
            fullPathBuilder.append(filePart);
            fullPathBuilder.append(File.separator);
        }
        String filePathFinal = fullPathBuilder.toString();
        /** Check if string ends with the file separator */
        if(filePathFinal.endsWith(File.separator)) {
            filePathFinal = filePathFinal.substring(0, filePathFinal.length() - 1);
        }
        File obfuscatedPWFile = new File(filePathFinal);
        try {
            // Only a path with nothing on it proceeds. An existing file or directory is reported
            // and returns false, so an existing file is never overwritten.
            if(!obfuscatedPWFile.exists()) {
                if(!obfuscatedPWFile.isDirectory()) {
                    // Opening in "rw" mode creates the file, and the single zero byte lets its
                    // permissions be restricted before the password bytes replace it below.
                    RandomAccessFile rAccessFile = new RandomAccessFile(obfuscatedPWFile, "rw");
                    // Write a zero byte
                    rAccessFile.write(0);
                    rAccessFile.close();
                    /** Adding read/write permissions to newly created file */
                    String osName = System.getProperty("os.name").toLowerCase();
                    // On systems whose lowercased os.name does not start with "window", chmod 600
                    // limits the file to its owner.
                    if(!osName.startsWith("window"))
                        Runtime.getRuntime().exec(new String[]{ "/bin/chmod", "600", obfuscatedPWFile.getPath() });
                    printMessage("CLONE-23953-INFO", new String[]{ obfuscatedPWFile.getPath() });
                } else {
                    printMessage("CLONE-23954-SVR");
                }
            } else {
                if(obfuscatedPWFile.exists()) {
                    if(obfuscatedPWFile.isDirectory()) {
                        printMessage("CLONE-23954-SVR");
                    } else {
                        printMessage("CLONE-23955-SVR");
                    }
                    return false;
                }
            }
        } catch (FileNotFoundException f) {
            // A missing parent directory reaches this handler as the FileNotFoundException thrown
            // by the RandomAccessFile constructor.
            f.printStackTrace();
            printMessage("CLONE-23956-SVR");
            return false;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try {
                byte[] keyByte = key.getBytes();
                byte[] passwBytes = password.getBytes();
                // Both the password and the key are encoded with the platform default charset
                // before being passed to Checksum.MD5.
                byte[] passwObfus = Checksum.MD5(passwBytes, keyByte);
                Checksum.SHA(passwObfus, keyByte);
                FileOutputStream fos = new FileOutputStream(obfuscatedPWFile);
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // The array is stored as a serialized Java object, so a reader must deserialize
                // it. Opening the FileOutputStream truncates the placeholder zero byte.
                out.writeObject(passwObfus);
                out.close();
                printMessage("CLONE-23957-INFO");
                return true;
        }
        catch(IOException ioe){
            ioe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * The "API" argument is passed through unchanged to PasswordUtil.extractPasswordFromFile,
     * which does all the work.
     */
    public static String readPasswordFile(String fileLoc) {
        return PasswordUtil.extractPasswordFromFile(fileLoc, "API");
    }
    
    private static void printMessage(String msgID) {
        printMessage(msgID, null);
    }
    
    /**
     * Null or empty IDs are ignored. Otherwise the ID and its resource text, looked up with the
     * optional values, are printed to standard output separated by two spaces.
     */
    private static void printMessage(String msgID, Object[] values) {
        if(msgID != null && msgID.length() > 0) {
            String msg = ResourceUtil.getMessage(msgID, values);
            System.out.println(msgID + "  " + msg);
        }
    }
    
    public static void main(String[] args) {

        String passwdString = null;
        char[] passwd = null;
        String filePath = null;
        // Prompts until a non-empty password arrives. With no console, or when readPassword
        // returns null, the loop breaks with the password still null, which createPasswordFile
        // rejects.
        while(passwdString == null || passwdString.length() == 0) {
            Console cons;
            if ((cons = System.console()) != null &&
                (passwd = cons.readPassword("[%s]", ResourceUtil.getMessage("CLONE-23958-INFO"))) != null) {
              passwdString = new String(passwd);
              // The char array is blanked once it has been copied into the String.
              Arrays.fill(passwd, ' ');
            } else {
                break;
            }
        }
      // Prompts for a key only when the static key has been set to null or empty; with its initial
      // value this loop body never runs.
      while(key == null || key.length() == 0) {
            Console cons;
            if ((cons = System.console()) != null &&
                (key = cons.readLine("[%s]", "Key:")) != null) {
            }
        }
        // A null path falls through to createPasswordFile, which checks the path before the
        // password.
        while(filePath == null || filePath.length() == 0) {
            Console cons;
            if ((cons = System.console()) != null &&
                (filePath = cons.readLine("[%s]", ResourceUtil.getMessage("CLONE-23959-INFO"))) != null) {
            } else {
                break;
            }
        }
        boolean passwordCreated = createPasswordFile(passwdString, filePath);
        if(!passwordCreated) {
            // This follows any specific message createPasswordFile already printed, so most
            // failures show two messages.
            printMessage("CLONE-23960-SVR");
        }
    }
}

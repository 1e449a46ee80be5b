package oracle.as.t2p.framework.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceUtil {

    private static final ResourceBundle messages =
        ResourceBundle.getBundle("oracle.as.t2p.framework.util.Messages");

    public static String getMessage(String msgID) {
        // With null values, placeholders stay as written and apostrophes are still read as quotes.
        return getMessage(msgID, null);
    }

    /**
     * Returns the text for the message id, with {0}, {1}, ... filled in from values
     *
     * @param msgID
     * @param values
     */
    public static String getMessage(String msgID, Object[] values) {
        // An unknown id throws MissingResourceException instead of giving null.
        return MessageFormat.format(messages.getString(msgID), values);
    }
}

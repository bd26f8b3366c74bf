/*
 * Unchecked exception for a default text that differs from its XLIFF source text.
 */
package co.quarevio.xliff;

import java.text.MessageFormat;

public final class XliffException extends RuntimeException {

    XliffException(String message) {
        super(message);
    }

    private static String createMessage(String defaultValue, String sourceValue) {
        String format = "Default value: \"{0}\" should match XLIFF source value: \"{1}\"";
        String message = MessageFormat.format(format, defaultValue, sourceValue);
        return message;
    }

    public XliffException(String defaultValue, String sourceValue) {
        this(createMessage(defaultValue, sourceValue));
    }

    /**
     * For example, mismatchBetween("Gledaj", "Watch") builds the message Default value: "Gledaj"
     * should match XLIFF source value: "Watch", the same message the two-argument constructor
     * builds.
     */
    public static XliffException mismatchBetween(String defaultValue, String sourceValue) {
        return new XliffException(createMessage(defaultValue, sourceValue));
    }

}

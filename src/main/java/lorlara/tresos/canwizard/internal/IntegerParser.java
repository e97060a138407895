package lorlara.tresos.canwizard.internal;

/**
 * Wraps Integer.parseInt so that callers get a fallback value instead of a NumberFormatException.
 * Instances only exist inside parse(), which reads val and discards the object.
 */
public class IntegerParser {
    /**
     * The parsed value
     */
    public final int val;

    /**
     * A tryParse() like parse function for integer values. If the value can't be
     * parsed properly the default value will be used.
     *
     * @param input        String Value that shell be parsed
     * @param defaultValue Int The default value
     * @param radix        Int The radix (10 of decimal numbers, 16 for hexa decimal numbers etc).
     */
    private IntegerParser(final String input, final int defaultValue, final int radix) {
        this.val = parseValue(input, defaultValue, radix);
    }

    /**
     * Tries to parse the given String
     * @param input the string to be parsed
     * @param defaultValue default value that shall be taken if parsing fails
     * @param radix Radix of value in (10 to parse decimal numbers, 16 for hex etc)
     * @return parsed integer value
     */
    @SuppressWarnings("CheckReturnValue")
    private int parseValue(final String input, final int defaultValue, final int radix) {
        // The default is assigned before the attempt so it is returned unchanged whenever parseInt
        // throws, including for null, empty, out-of-range or wrong-radix input such as "ff" with
        // radix 10.
        int ret = defaultValue;
        try {
            // Values outside the int range, e.g. "2147483648", also throw and fall back to the
            // default rather than wrapping.
            ret = Integer.parseInt(input, radix);
        } catch (final NumberFormatException e) {
            /* SWALLOW EXCEPTION AND USE DEFAULT VALUE */
        }
        return ret;
    }

    /**
     * Tries to parse the given String
     * @param input the string to be parsed
     * @param defaultValue default value that shall be taken if parsing fails
     * @param radix Radix of value in (10 to parse decimal numbers, 16 for hex etc)
     * @return parsed integer value
     */
    public static int parse(final String input, final int defaultValue, final int radix) {
        return new IntegerParser(input, defaultValue, radix).val;
    }

    /**
     * Tries to parse the given (decimal) String
     * @param input the string to be parsed
     * @param defaultValue default value that shall be taken if parsing fails
     * @return parsed integer value
     */
    public static int parse(final String input, final int defaultValue) {
        // Radix 10, so "0x10" is not accepted and yields the default.
        return parse(input, defaultValue, 10);
    }
}

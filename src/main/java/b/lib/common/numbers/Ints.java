/*
 * Parses decimal int text, falling back instead of throwing.
 */
package b.lib.common.numbers;

public class Ints {
    /**
     * @return the number in text, or defaultValue when text is null or not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        try {
            // Out-of-range text such as 3000000000 also gives defaultValue.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

package app.common.text.util;

/** String helpers. */
public class StrUtil {
    /** The parts joined as text. */
    public static String concat(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) text.append(part);
        return text.toString();
    }
}

/**
 * Returns the throwable's class name with any package prefix cut at the last dot, followed by a
 * colon and the message when getMessage is non-null, e.g. "IOException:disk full".
 */
public final class ExceptionFormatter {
    public static String describe(Throwable error) {
        String name;
        int lastDot;

        if ((lastDot = (name = error.getClass().getName()).lastIndexOf('.', Integer.MAX_VALUE)) >= 0) {
            name = name.substring(lastDot + 1);
        }

        if (error.getMessage() != null) {
            name = new StringBuffer().append(name).append(":").append(error.getMessage()).toString();
        }

        return name;
    }
}

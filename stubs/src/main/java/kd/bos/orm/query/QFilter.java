/*
 * Stand-in for the platform's query filter. Compares "=", "<", ">" and "in"; and/or join further
 * filters to this one, read left to right. "=" and "in" match when the values' texts are equal,
 * surrounding blanks ignored (the platform stores a blank text as " "); "<" and ">" compare
 * numbers by value and dates by time.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * The properties this filter and its nested filters name.
     */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        nests.forEach(nest -> properties.addAll(nest.getProperties()));
        return properties;
    }

    /**
     * Whether the values, read by property name, pass this filter.
     */
    public boolean test(Function<String, Object> values) {
        boolean result = compare(values.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(values) : result || nests.get(i).test(values);
        }
        return result;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return textEquals(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(one -> textEquals(actual, one));
            case "<":
                return actual != null && value != null && order(actual, value) < 0;
            case ">":
                return actual != null && value != null && order(actual, value) > 0;
            default:
                throw new IllegalArgumentException("compare type not supported: " + cp);
        }
    }

    private static boolean textEquals(Object left, Object right) {
        return text(left).equals(text(right));
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    private static int order(Object left, Object right) {
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
    }
}

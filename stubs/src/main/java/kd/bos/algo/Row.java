/*
 * Stand-in for the platform's data set row: values by column name, the name's case ignored.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class Row {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public Long getLong(String name) {
        Object value = values.get(name);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        return value == null ? null : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}

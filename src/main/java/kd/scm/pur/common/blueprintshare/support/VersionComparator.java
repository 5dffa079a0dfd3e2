/*
 * Orders version strings by the runs of digits inside them, read as unbounded integers and
 * compared pair by pair from the left, so V2 < V10 and 1.2 < 1.10. Null or blank sorts below any
 * other version, and two blanks are equal. Letters and separators count only when every number
 * pair matches.
 */
package kd.scm.pur.common.blueprintshare.support;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 蓝图版本比较，逐段比较版本中的数字，如V2小于V10、1.2小于1.10；空版本最小
 */
public class VersionComparator implements Comparator<String> {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    @Override
    public int compare(String version1, String version2) {
        boolean blank1 = version1 == null || version1.trim().isEmpty();
        boolean blank2 = version2 == null || version2.trim().isEmpty();
        if (blank1 || blank2) {
            return Boolean.compare(blank2, blank1);
        }
        Matcher numbers1 = NUMBER.matcher(version1);
        Matcher numbers2 = NUMBER.matcher(version2);
        while (true) {
            boolean found1 = numbers1.find();
            boolean found2 = numbers2.find();
            if (!found1 || !found2) {
                // 数字段相同时，段多的版本大；段数也相同时按文本比较
                return found1 != found2 ? Boolean.compare(found1, found2) : version1.compareTo(version2);
            }
            // BigInteger keeps a very long digit run, such as a 25-digit build number, from
            // overflowing.
            int result = new BigInteger(numbers1.group()).compareTo(new BigInteger(numbers2.group()));
            if (result != 0) {
                return result;
            }
        }
    }
}

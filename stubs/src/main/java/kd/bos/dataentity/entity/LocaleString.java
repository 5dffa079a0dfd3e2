/*
 * Stand-in for the platform's multi-language text: zh_CN, else the first text.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class LocaleString {

    private final Map<String, String> texts;

    private LocaleString(Map<String, String> texts) {
        this.texts = texts;
    }

    public static LocaleString fromMap(Map<String, String> texts) {
        return new LocaleString(texts);
    }

    public String getLocaleValue() {
        String text = texts.get("zh_CN");
        return text != null || texts.isEmpty() ? text : texts.values().iterator().next();
    }
}

/*
 * String key/value pair with no setters and value-based equality. Two pairs are equal when both
 * keys and both values match, and null equals only null. hashCode is consistent with equals, so
 * pairs behave correctly as HashMap keys or HashSet members.
 */
package app.download;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object obj) {
        //判断是否相同的引用
        if (this == obj) {
            return true;
        }
        //判断对象是否相同的类型
        if (!(obj instanceof KeyValuePair)) {
            return false;
        }
        //转换成相同类型，再判断属性是否相等
        KeyValuePair person = (KeyValuePair) obj;
        if (this.getKey() != null ? !this.getKey().equals(person.getKey()) : person.getKey() != null) {
            return false;
        } else if (this.getValue() != null ? !this.getValue().equals(person.getValue()) : person.getValue() != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        //这里可以选择相等的属性
        int result = this.getKey() != null ? this.getKey().hashCode() : 0;
        // Standard 31-multiplier combination; for example, a null key with value "a" gives 31*0+97
        // = 97.
        result = 31 * result + (this.getValue() != null ? this.getValue().hashCode() : 0);
        return result;
    }
}

/*
 * Keeps parameters in one HashMap, storing each value as its string form. The typed put overloads
 * turn numbers and booleans into text, and the typed getters parse that text back, so a value
 * written as one type can be read as another if the text parses. A missing or unparsable value
 * gives null from the boxed getters and 0 from getInt. The contents can be exported as the live
 * map, as key=value text, or as a JSONObject.
 */
package com.ga.sdk.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：
 * 1.sdk参数容器内存类
 * 2.提供参数append方法，泛型基本类型
 */
public class GAParams {

    /**
     * This is a HashMap, so iteration order is unspecified and null values are accepted.
     */
    private final Map<String, String> configs = new HashMap<>();

    public GAParams() {
    }

    /**
     * Copies each entry into this container's own map, so later changes to the source map are not
     * seen here. A null map gives an empty container.
     */
    public GAParams(Map<String, String> param) {
        this();
        if (null != param) {
            for (String key : param.keySet()) {
                this.put(key, param.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /**
     * Merges without overwriting: a key already present keeps its value. Example: this has a=1 and
     * param has a=2, b=3, which gives a=1, b=3. A null or empty param leaves this unchanged.
     */
    public void addAll(GAParams param) {
        if (param != null && param.size() != 0) {
            Map<String, String> configs = param.getAll();
            for (String key : configs.keySet()) {
                if (!contains(key)) {
                    this.put(key, configs.get(key));
                }
            }
        }
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public void put(String key, boolean value) {
        configs.put(key, String.valueOf(value));
    }

    /**
     * The numeric overloads concatenate with an empty string, so put("lv", 12) stores "12".
     */
    public void put(String key, int value) {
        configs.put(key, value + "");
    }

    public void put(String key, long value) {
        configs.put(key, value + "");
    }

    public void put(String key, short value) {
        configs.put(key, value + "");
    }

    public void put(String key, float value) {
        configs.put(key, value + "");
    }

    public void put(String key, double value) {
        configs.put(key, value + "");
    }

    public void put(String key, byte value) {
        configs.put(key, value + "");
    }

    public String getString(String key) {
        // An absent key and a key stored with a null value both return null.
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        return null;
    }

    /**
     * Returns primitive 0 both when the key is absent and when the text is not an int. Example:
     * "12" gives 12, while "9.99" throws NumberFormatException, prints the stack trace and gives
     * 0.
     */
    public int getInt(String key) {
        String result = getString(key);
        int value = 0;
        if (result != null) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return value;
    }

    /**
     * Returns null when the key is absent or the text does not parse as a float.
     */
    public Float getFloat(String key) {
        String result = getString(key);
        Float value = null;
        if (result != null) {
            try {
                value = Float.parseFloat(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Double getDouble(String key) {
        String result = getString(key);
        Double value = null;
        if (result != null) {
            try {
                value = Double.parseDouble(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Long getLong(String key) {
        String result = getString(key);
        Long value = null;
        if (result != null) {
            try {
                value = Long.parseLong(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    /**
     * Boolean.parseBoolean does not throw. "true" in any letter case gives true, any other text
     * such as "1" gives false, and only an absent key gives null.
     */
    public Boolean getBoolean(String key) {
        String result = getString(key);
        Boolean value = null;
        if (result != null) {
            try {
                value = Boolean.parseBoolean(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Short getShort(String key) {
        String result = getString(key);
        Short value = null;
        if (result != null) {
            try {
                value = Short.parseShort(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Byte getByte(String key) {
        String result = getString(key);
        Byte value = null;
        if (result != null) {
            try {
                value = Byte.parseByte(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one key=value line per entry, each ending with a newline. An empty container
        // gives an empty string.
        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return sb.toString();
    }

    public int size() {
        return configs.size();
    }

    /**
     * Returns the backing map itself, so edits made through it change this container. addAll reads
     * the other container this way.
     */
    public Map<String, String> getAll() {
        return configs;
    }

    /**
     * Every value goes into the JSON as a string, so put("n", 5) appears as "5" rather than the
     * number 5.
     */
    public JSONObject toJSONOBject() throws JSONException {
        JSONObject map = new JSONObject();
        for (String key : configs.keySet()) {
            map.put(key, configs.get(key));
        }
        return map;
    }
}

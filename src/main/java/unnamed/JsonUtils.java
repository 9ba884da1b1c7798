package unnamed;

import org.json.JSONObject;

/**
 * JSON 辅助方法
 */
public class JsonUtils {
    /** True when the key is present and not null. */
    public static boolean hasValue(JSONObject json, String key) {
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }
}

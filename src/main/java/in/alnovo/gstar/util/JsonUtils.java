package in.alnovo.gstar.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Readers that fall back to a default for missing or JSON null values.
 */
public class JsonUtils {

    /*Returns corresponding int value for given json object and key*/
    public static int getIntOrDefault(JsonObject object, String key, int defaultValue) {
        if (object != null && object.has(key) && !object.get(key).isJsonNull()) {
            // getAsInt throws on non-numeric values. Only a missing key or JSON null returns the
            // default.
            return object.get(key).getAsInt();
        } else {
            return defaultValue;
        }
    }

    /*Returns corresponding long value for given json object element*/
    public static long getLongOrDefault(JsonElement object, long defaultValue) {
        if (object != null && !object.isJsonNull()) {
            return object.getAsLong();
        } else {
            return defaultValue;
        }
    }

    /*Returns corresponding String value along with comma for given element*/
    public static String getStringWithComma(JsonElement element) {
        // The element itself must not be null. For example, "Main St" gives "Main St, ", and null
        // or blank gives "".
        if (!element.isJsonNull() && !element.getAsString().trim().equals("")) {
            return element.getAsString() + ", ";
        } else {
            return "";
        }
    }

    /*Returns corresponding String value for given json element*/
    public static String getStringOrDefault(JsonElement object, String defaultValue) {
        // Unlike the keyed overload below, a blank string also returns the default.
        if (object != null && !object.isJsonNull() && !object.getAsString().trim().equals("")) {
            return object.getAsString();
        } else {
            return defaultValue;
        }
    }

    /*Returns String value of given element, followed by a comma when required*/
    public static String getStringWithSeparator(JsonElement element, boolean isRequired) {
        if (!element.isJsonNull() && !element.getAsString().trim().equals("")) {
            return element.getAsString() + (isRequired ? ", " : "");
        } else {
            return "";
        }
    }

    /*Returns corresponding String value for given json object and key*/
    public static String getStringOrDefault(JsonObject object, String key, String defaultValue) {
        if (object != null && object.has(key) && !object.get(key).isJsonNull()) {
            // A blank string is returned unchanged here. Only a missing key or JSON null uses the
            // default.
            return object.get(key).getAsString();
        } else {
            return defaultValue;
        }
    }

    /*Parses the array stored under given name into a list of json objects*/
    public static ArrayList<JsonObject> parseArray(String jsonString, String objName) {
        JsonParser parser = new JsonParser();
        // jsonString must hold a JSON object. A missing or null member gives an empty list, so
        // callers never get null.
        JsonElement element = parser.parse(jsonString).getAsJsonObject().get(objName);
        if (element == null || element.isJsonNull()) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            ArrayList<JsonObject> arrList = gson.fromJson(element, new TypeToken<ArrayList<JsonObject>>() {
            }.getType());
            return new ArrayList<>(arrList);
        }
    }
}

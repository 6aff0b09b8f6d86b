/*
 * Loads one JSON object from a file in a single step.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONWrapper {

    /**
     * Reads the whole file as the text of one JSON object.
     */
    public static JSONObject parseJSON(File file) throws IOException, JSONException {
        // Decodes the bytes as UTF-8. Text that is not a single JSON object throws JSONException,
        // and an unreadable file throws IOException.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}

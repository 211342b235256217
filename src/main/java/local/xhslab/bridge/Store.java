/*
 * Builds event JSON objects and writes each one as its own file in the app's private inbox
 * directory, named by the event's random id.
 */
package local.xhslab.bridge;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

final class Store {
    /**
     * ts is wall-clock time in milliseconds. A null raw or url becomes an empty string, so both
     * keys are always present.
     */
    static JSONObject event(String source, String channel, String raw, String url)
            throws Exception {
        JSONObject value = new JSONObject();
        value.put("id", UUID.randomUUID().toString());
        value.put("ts", System.currentTimeMillis());
        value.put("source", source);
        value.put("channel", channel);
        value.put("raw", raw == null ? "" : raw);
        value.put("url", url == null ? "" : url);
        return value;
    }

    static void save(Context context, JSONObject value) throws Exception {
        File directory = new File(context.getFilesDir(), "inbox");
        // The return value is ignored because mkdirs reports false when the directory already
        // exists.
        directory.mkdirs();
        // Write to a temporary file first, then rename, so no partial event file is ever visible.
        File temporary = File.createTempFile("event", ".tmp", directory);
        try (FileOutputStream out = new FileOutputStream(temporary)) {
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
            // Flushes the bytes to storage before the rename makes the file visible.
            out.getFD().sync();
        }
        // A failed rename becomes an IOException for the caller, which logs it or shows a toast.
        if (!temporary.renameTo(new File(directory, value.getString("id") + ".json"))) {
            throw new IOException("保存失败");
        }
    }
}

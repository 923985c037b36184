// Stand-in for the app's backend (test and local-run server): reads multipart/form-data bodies.
package art.color.planet.paint.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parts of a multipart/form-data body by field name. A part is kept as bytes whatever its own
 * Content-Type says: the app sends its file parts as "multipart/form-data", and they are files,
 * not nested multipart bodies.
 */
final class Multipart {

    final Map<String, byte[]> parts = new LinkedHashMap<>();

    /**
     * null when the content type has no boundary.
     */
    static Multipart parse(String contentType, byte[] body) {
        String boundary = parameter(contentType, "boundary");
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Multipart result = new Multipart();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            // the line end before the next delimiter belongs to the delimiter
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            result.readPart(body, partStart, partEnd);
            start = next;
        }
        return result;
    }

    String text(String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private void readPart(byte[] body, int from, int to) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, from);
        int contentStart;
        if (split < 0 || split > to) {
            headerEnd = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            split = indexOf(body, headerEnd, from);
            if (split < 0 || split > to) {
                return;
            }
        }
        contentStart = split + headerEnd.length;
        String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
        String name = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals("content-disposition")) {
                name = parameter(line.substring(colon + 1), "name");
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, to - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        parts.put(name, content);
    }

    /**
     * A parameter of a header value such as {@code form-data; name="x"}, quoted or not.
     */
    static String parameter(String headerValue, String key) {
        if (headerValue == null) {
            return null;
        }
        for (String piece : headerValue.split(";")) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = piece.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

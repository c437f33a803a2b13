// Stand-in for the app's servers (content services and backend), for tests and local runs:
// the tiny JSON writer and flat-object reader the stand-in server uses (plain JDK, no org.json).
package com.ls.sjdtbz.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Json {
	private static final Pattern PAIR = Pattern.compile(
			"\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,}\\s]+))");

	private final String text;

	private Json(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/** An object from key, value pairs; values are String, Number, Boolean, Json, List or null. */
	static Json obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) b.append(',');
			str(b, (String) kv[i]);
			b.append(':');
			val(b, kv[i + 1]);
		}
		return new Json(b.append('}').toString());
	}

	static Json arr(List<?> items) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) b.append(',');
			val(b, items.get(i));
		}
		return new Json(b.append(']').toString());
	}

	private static void val(StringBuilder b, Object v) {
		if (v instanceof String) str(b, (String) v);
		else if (v instanceof List) b.append(arr((List<?>) v));
		else b.append(v);
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	/** Reads a flat JSON object (string, number or boolean values) such as the app's request bodies. */
	static Map<String, String> parseFlat(String body) {
		Map<String, String> m = new HashMap<>();
		Matcher x = PAIR.matcher(body == null ? "" : body);
		while (x.find()) {
			String v = x.group(2) != null ? unescape(x.group(2)) : "null".equals(x.group(3)) ? null : x.group(3);
			m.put(unescape(x.group(1)), v);
		}
		return m;
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				b.append(c);
				continue;
			}
			char e = s.charAt(++i);
			switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				default: b.append(e);
			}
		}
		return b.toString();
	}
}

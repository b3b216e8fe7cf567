// Part of kmserver, the replacement of the app's server for local runs and tests: a tiny JSON
// writer (maps, lists, strings, numbers, booleans, null) for the server's replies.
package kmserver;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

final class Json {

	private Json() {
	}

	static String write(Object value) {
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			b.append(Double.isFinite(d) ? BigDecimal.valueOf(d).toPlainString() : "null");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				string(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) o) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, item);
			}
			b.append(']');
		} else {
			string(b, o.toString());
		}
	}

	private static void string(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}
}

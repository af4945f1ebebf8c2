/*
 * Line-based reader that turns each line of a stream into a tag name and an attribute table and
 * hands them to an XmlParser2 handler, calling reset before the first line and commit after the
 * last. It expects one element per line, with attributes written as name="value" and separated by
 * single spaces. Empty lines and any line containing "</", including a one-line element with a
 * closing tag, are skipped.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class XmlParser {

	private XmlParser2 handler;

	public XmlParser(XmlParser2 handler) {
		this.handler = handler;
	}

	public final void parse(InputStream inputStream) throws IOException {
		handler.reset();
		InputStreamReader reader = new InputStreamReader(inputStream);
		int last = 0;
		do {
			// The line read when readLine returns a negative value is still handled, and the loop
			// exits on the next pass.
			if (last <= -1)
				break;
			StringBuffer buffer = new StringBuffer();
			last = ResourceLoader.readLine(reader, buffer);
			String line = buffer.toString();
			if (line.length() != 0
					&& line.indexOf("</") == -1) {
				String tag = null;
				int nameStart = line.indexOf('<') + 1;
				int space;
				// Without a space the name ends at '/' or just before the last character, so both
				// <a/> and <a> give the tag a.
				if ((space = line.indexOf(' ', nameStart)) == -1) {
					int nameEnd;
					if ((nameEnd = line.indexOf('/', nameStart)) == -1)
						nameEnd = line.length() - 1;
					tag = line.substring(nameStart, nameEnd);
				} else {
					tag = line.substring(nameStart, space);
				}
				Hashtable attributes = parseAttributes(line);
				// The boolean that handleElement returns is not used.
				handler.handleElement(tag, attributes);
			}
		} while (true);
		reader.close();
		handler.commit();
	}

	private static Hashtable parseAttributes(String line) {
		Hashtable attributes = new Hashtable();
		String name;
		String value;
		int valueEnd;
		for (int space = line.indexOf(' ', line.indexOf('<') + 1); space != -1; space = line.indexOf(
				' ', valueEnd + 1)) {
			int equals = line.indexOf('=', space + 1);
			name = line.substring(space + 1, equals);
			// Skips the '=' and the opening quote; the value runs to the next quote, so <x a="1"
			// b="2"/> gives a=1 and b=2.
			int valueStart = equals + 2;
			valueEnd = line.indexOf("\"", valueStart);
			value = line.substring(valueStart, valueEnd);
			attributes.put(name, value);
		}
		return attributes;
	}
}

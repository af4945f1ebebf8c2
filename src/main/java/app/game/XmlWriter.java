/*
 * Reads and writes a small subset of XML as a tree of these elements. parse reads with one
 * character of lookahead and a line counter for error messages, and readElement fills each element
 * and its children recursively. write emits attributes in the order their keys were first set,
 * then the children, and toBytes collects that text. Text between tags is skipped on reading and
 * never written.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An XML element that is read from the data files and the saves, and written to the saves.
 * Text content is ignored; attributes take double quotes.
 */
public final class XmlWriter {

	private String name;
	private Hashtable attributes = new Hashtable();
	/**
	 * A Hashtable keeps no order, so this list records each key when it is first set, and write
	 * follows it.
	 */
	private Vector attributeNames = new Vector();
	private Vector children = new Vector();

	private Reader reader;
	private int line;
	/**
	 * -2 marks an empty lookahead, because -1 is the end-of-stream value from Reader.read.
	 */
	private int peeked = -2;

	/** Sets this element's tag. */
	public final void setName(String tag) {
		name = tag;
	}

	public final String getName() {
		return name;
	}

	public final String getTagName() {
		return name;
	}

	public final Vector getChildren() {
		return children;
	}

	public final void addChild(XmlWriter child) {
		children.addElement(child);
	}

	/**
	 * Setting an existing key again changes its value but keeps its first position in the written
	 * order.
	 */
	public final void setAttribute(String key, Object value) {
		if (!attributes.containsKey(key)) {
			attributeNames.addElement(key);
		}
		attributes.put(key, value.toString());
	}

	public final void setAttribute(String key, int value) {
		setAttribute(key, String.valueOf(value));
	}

	/** Null when the attribute is absent. */
	public final String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	public final String getAttribute(String key, String defaultValue) {
		String value = getAttribute(key);
		return value == null ? defaultValue : value;
	}

	public final int getIntAttribute(String key, int defaultValue) {
		String value = getAttribute(key);
		// Integer.parseInt throws NumberFormatException on text that is not a decimal integer.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * Reads the first element of the stream into this one, with its children, then closes the
	 * stream, as XmlParser.parse does.
	 */
	public final void parse(Reader in) throws IOException {
		reader = in;
		line = 1;
		peeked = -2;
		// Blanks before the first '<' are skipped; any other first character throws
		// XmlParseException.
		expect('<');
		readElement(this);
		in.close();
		reader = null;
	}

	private int read() throws IOException {
		int c;
		if (peeked != -2) {
			c = peeked;
			peeked = -2;
		} else {
			c = reader.read();
		}
		if (c == '\n') {
			line++;
		}
		return c;
	}

	private int peek() throws IOException {
		if (peeked == -2) {
			// peek does not count lines; read counts a newline when the peeked character is
			// finally consumed.
			peeked = reader.read();
		}
		return peeked;
	}

	private int readNonBlank() throws IOException {
		int c;
		do {
			c = read();
		} while (c >= 0 && c <= ' ');
		if (c < 0) {
			throw new XmlParseException(name, line, "unexpected end of data");
		}
		return c;
	}

	private int expect(char wanted) throws IOException {
		int c = readNonBlank();
		if (c != wanted) {
			throw new XmlParseException(name, line, "'" + wanted + "' expected");
		}
		return c;
	}

	/** Reads a name whose first character is already read; the character after it is kept. */
	private String readName(int first) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = first;
		while (c > ' ' && c != '=' && c != '>' && c != '/') {
			sb.append((char) c);
			c = read();
		}
		// The character that ended the name is handed back through peeked. read has already
		// counted it if it was a newline, so line is lowered to keep it from being counted twice
		// when it is read again.
		peeked = c;
		if (c == '\n') {
			line--;
		}
		if (sb.length() == 0) {
			throw new XmlParseException(name, line, "name expected");
		}
		return sb.toString();
	}

	/** Reads one element, whose '<' is already read, with this element's reader. */
	private void readElement(XmlWriter element) throws IOException {
		// The name starts right after '<'; a blank there gives an empty name and throws "name
		// expected".
		element.name = readName(read());
		while (true) {
			int c = readNonBlank();
			if (c == '/') {
				expect('>');
				return;
			}
			if (c == '>') {
				break;
			}
			String key = readName(c);
			expect('=');
			int quote = readNonBlank();
			if (quote != '"') {
				throw new XmlParseException(element.name, line, "quote expected");
			}
			StringBuffer value = new StringBuffer();
			// The value is taken raw up to the closing quote, so it may hold '>' or newlines;
			// entities are decoded only afterwards.
			while ((c = read()) != quote) {
				if (c < 0) {
					throw new XmlParseException(element.name, line, "unexpected end of data");
				}
				value.append((char) c);
			}
			element.setAttribute(key, decode(value.toString()));
		}
		// Content loop: every character other than '<' is dropped, which is how text content is
		// ignored.
		while (true) {
			int c = read();
			if (c < 0) {
				throw new XmlParseException(element.name, line, "unexpected end of data");
			}
			if (c != '<') {
				continue;
			}
			int next = peek();
			// The closing tag's name is read past but not compared with this element's name.
			if (next == '/') {
				read();
				readName(read());
				expect('>');
				return;
			}
			XmlWriter child = new XmlWriter();
			readElement(child);
			element.children.addElement(child);
		}
	}

	/**
	 * Only amp, lt, gt and quot are replaced; any other entity, and an '&' with no ';' after it,
	 * is kept as written. For example "a&amp;b&x;" becomes "a&b&x;".
	 */
	private static String decode(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = text.indexOf(';', i);
			if (c != '&' || end < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = text.substring(i + 1, end);
			if (entity.equals("amp")) {
				sb.append('&');
			} else if (entity.equals("lt")) {
				sb.append('<');
			} else if (entity.equals("gt")) {
				sb.append('>');
			} else if (entity.equals("quot")) {
				sb.append('"');
			} else {
				sb.append(text.substring(i, end + 1));
			}
			i = end + 1;
		}
		return sb.toString();
	}

	/**
	 * Escapes the same four characters that decode replaces, so decoding the result gives the text
	 * back: "&amp;" is written as "&amp;amp;" and read back as "&amp;".
	 */
	private static String encode(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Tag names and attribute keys are written as they are; only attribute values are escaped. An
	 * element with no children is written as a single self-closing tag.
	 */
	private void write(QuietWriter out) {
		out.writeChar('<');
		out.writeString(name);
		for (Enumeration e = attributeNames.elements(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			out.writeChar(' ');
			out.writeString(key);
			out.write("=\"");
			out.writeString(encode((String) attributes.get(key)));
			out.writeChar('"');
		}
		if (children.isEmpty()) {
			out.writeLine("/>");
			return;
		}
		out.writeTagEnd();
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			((XmlWriter) e.nextElement()).write(out);
		}
		out.write("</");
		out.writeString(name);
		out.writeTagEnd();
	}

	/** The element and its children as text in the default charset. */
	public final byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		QuietWriter out = new QuietWriter(new OutputStreamWriter(bytes));
		write(out);
		out.close();
		return bytes.toByteArray();
	}
}

package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens the bundled resources and reads them line by line.
 */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	/**
	 * A leading '/' is added, as ImageCache does. A missing resource throws IOException.
	 */
	public static InputStream openResource(String name) throws IOException {
		if (!name.startsWith("/")) {
			name = new StringBuffer().append('/').append(name).toString();
		}
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		return in;
	}

	/**
	 * Appends one line, without its end and trailing blanks, and returns the last value read,
	 * negative at the end of the stream.
	 */
	public static int readLine(InputStreamReader reader, StringBuffer line) throws IOException {
		int c;
		while ((c = reader.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		int end = line.length();
		while (end > 0 && line.charAt(end - 1) <= ' ') {
			end--;
		}
		line.setLength(end);
		return c;
	}
}

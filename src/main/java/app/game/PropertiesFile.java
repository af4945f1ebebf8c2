/*
 * Reads every "key=value" line of a resource once, in the constructor, into a table that
 * getProperty looks up; a key that is absent gives null.
 */
package app.game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * A bundled file of "key=value" lines.
 */
public final class PropertiesFile {

	private Hashtable values = new Hashtable();

	/**
	 * A missing file leaves the properties empty.
	 */
	public PropertiesFile(String path) {
		try {
			InputStreamReader reader = new InputStreamReader(ResourceLoader.openResource(path));
			int last;
			// The do-while still parses the last line when the stream ends without a newline,
			// since readLine then returns a negative value.
			do {
				StringBuffer line = new StringBuffer();
				last = ResourceLoader.readLine(reader, line);
				String text = line.toString();
				int equals = text.indexOf('=');
				// Lines without '=', or starting with it, are skipped; for a repeated key the
				// later line wins.
				if (equals > 0) {
					values.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
				}
			} while (last >= 0);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key) {
		return (String) values.get(key);
	}
}

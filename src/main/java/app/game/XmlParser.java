package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class XmlParser {

	private XmlParser2 handler;

	public XmlParser(XmlParser2 xmlParser2) {
		handler = xmlParser2;
	}

	/**
	 * Reads line by line. Each non-empty line without "</" is one element, so closing tags are
	 * skipped. The line on which readLine returns a negative value is still handled before the
	 * loop stops.
	 */
	public final void parse(InputStream inputStream) throws IOException {
		handler.reset();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		int i = 0;
		do {
			if (i <= -1)
				break;
			StringBuffer stringbuffer = new StringBuffer();
			i = ResourceLoader.readLine(inputStreamReader, stringbuffer);
			String s = stringbuffer.toString();
			if (s.length() != 0
					&& (s.indexOf("</") == -1 ? true : false)) {
				XmlParser2 xmlParser2 = handler;
				String s2 = s;
				String s1 = null;
				// The tag name runs from after '<' to the first space, else to a '/', else up to
				// the last character. For example "<a>" gives "a".
				int j = s2.indexOf('<') + 1;
				int k;
				if ((k = s2.indexOf(' ', j)) == -1) {
					int l;
					if ((l = s2.indexOf('/', j)) == -1)
						l = s2.length() - 1;
					s1 = s2.substring(j, l);
				} else {
					s1 = s2.substring(j, k);
				}
				Hashtable hashtable = parseAttributes(s);
				xmlParser2.parseField(s1, hashtable);
			}
		} while (true);
		inputStreamReader.close();
		handler.commit();
	}

	/**
	 * Each space starts a name, which ends at '='. The value starts two characters later, past the
	 * quote, and ends at the next quote. For example <x a="1" b="2"/> gives a=1 and b=2.
	 */
	private static Hashtable parseAttributes(String s) {
		Hashtable hashtable = new Hashtable();
		String s1;
		String s2;
		int k2;
		for (int i = s.indexOf(' ', s.indexOf('<') + 1); i != -1; i = s.indexOf(
				' ', k2 + 1)) {
			int k1;
			int j = s.indexOf('=', (k1 = i) + 1);
			s1 = s.substring(k1 + 1, j);
			int k = j + 2;
			int l;
			s2 = s.substring(k, l = s.indexOf("\"", k));
			k2 = l;
			hashtable.put(s1, s2);
		}
		return hashtable;
	}
}

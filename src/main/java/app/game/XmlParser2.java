/*
 * Base for element-driven parsers, whose subclasses implement handleElement for a tag and its
 * attribute table, plus commit and reset. decodeEntities turns raw attribute text into plain text.
 */
package app.game;

import java.util.Hashtable;

public abstract class XmlParser2 extends EmptyHolder {

   // Resolves character entities, unwraps CDATA sections and strips comments.
   protected static String decodeEntities(String text) {
      StringBuffer result = new StringBuffer(text.length());

      for(int index = 0; index < text.length(); ++index) {
         // Appending the searched marker to a copy of text means an absent marker is found at
         // text.length() instead of -1, so the comparisons below need no special case.
         int ampersand = (new StringBuffer()).append(text).append('&').toString().indexOf('&', index);
         int cdataStart = (new StringBuffer()).append(text).append("<![CDATA[").toString().indexOf("<![CDATA[", index);
         int commentStart = (new StringBuffer()).append(text).append("<!--").toString().indexOf("<!--", index);
         int value;
         // If a CDATA section or comment begins before the next ampersand, the earlier of the two
         // is handled first.
         if(ampersand > cdataStart || ampersand > commentStart) {
            if(cdataStart <= commentStart) {
               value = (new StringBuffer()).append(text).append("]]>").toString().indexOf("]]>", cdataStart + 9);
               result.append(text.substring(index, cdataStart));
               result.append(text.substring(cdataStart + 9, value));
               // Adding two, then the loop's increment, moves past the three-character closing
               // marker.
               index = value + 2;
            } else {
               result.append(text.substring(index, commentStart));
               index = (new StringBuffer()).append(text).append("-->").toString().indexOf("-->", commentStart) + 2;
            }
         } else {
            // Text up to the ampersand is copied. When the ampersand is only the appended
            // sentinel, this is the rest of text and decoding ends.
            result.append(text.substring(index, ampersand));
            if(ampersand == text.length()) {
               break;
            }

            // index now points at the semicolon, so the loop's increment resumes right after the
            // entity. For example, "a&lt;b" copies "a", decodes "lt" to "<", then copies "b".
            if((index = text.indexOf(';', ampersand)) < 0) {
               result.append(text.substring(ampersand));
               break;
            }

            String entity = text.substring(ampersand + 1, index);
            if(entity.charAt(0) == '#') {
               // Only a lowercase x marks hex, so "#x41" parses as 65.
               if(entity.charAt(1) == 'x') {
                  value = Integer.parseInt(entity.substring(2), 16);
               } else {
                  value = Integer.parseInt(entity.substring(1), 10);
               }

               // A code point above U+FFFF takes a surrogate pair.
               if(value > 65535) {
                  // For example, 65536 becomes a high unit of 55296 and a low unit of 56320.
                  value -= 65536;
                  result.append((char)(55296 + (value >> 10)));
                  value = 56320 + (value & 1023);
               }

               result.append((char)value);
            } else {
               // Named entities are told apart by first letter only, with 'a' then 'p' meaning
               // apos and plain 'a' meaning amp. Unknown names are copied as they stand.
               byte kind = -1;
               switch(entity.charAt(0)) {
               case 'a':
                  if(entity.charAt(1) == 'p') {
                     kind = 1;
                  } else {
                     kind = 0;
                  }
                  break;
               case 'g':
                  kind = 2;
                  break;
               case 'l':
                  kind = 3;
                  break;
               case 'q':
                  kind = 4;
                  break;
               default:
                  kind = -1;
               }

               switch(kind) {
               case 0:
                  result.append("&");
                  break;
               case 1:
                  result.append("'");
                  break;
               case 2:
                  result.append(">");
                  break;
               case 3:
                  result.append("<");
                  break;
               case 4:
                  result.append("\"");
                  break;
               default:
                  result.append(text.substring(ampersand, index + 1));
               }
            }
         }
      }

      return result.toString();
   }

   public abstract boolean handleElement(String tag, Hashtable attributes);

   public abstract void commit();

   public abstract void reset();
}

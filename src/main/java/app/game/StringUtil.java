/*
 * Static string helpers: a null-or-empty test, a comma split into a Stack, and a newline join.
 */
package app.game;

import java.util.Stack;

public final class StringUtil {
   private StringUtil() {
   }

   public static boolean isBlank(String text) {
      return text == null || "".equals(text);
   }

   /**
    * Parts are pushed in order, so the last part ends on top. "a,b" gives a then b, "a," gives a
    * then an empty string, "abc" gives one part, and "" gives an empty Stack.
    */
   public static Stack splitCsv(String text) {
      Stack parts = new Stack();
      int start = 0;
      int comma;
      if((comma = text.indexOf(',')) == -1 && !isBlank(text)) {
         parts.push(text);
      } else {
         for(; comma != -1; comma = text.indexOf(',', start)) {
            String part = text.substring(start, comma);
            parts.push(part);
            start = comma + 1;
         }
      }

      // start is nonzero only if a comma was found, so this pushes the text after the last comma.
      if(start != 0) {
         parts.push(text.substring(start));
      }

      return parts;
   }

   /**
    * Lines are separated by newlines with none at the end; an empty array gives an empty string.
    */
   public static String joinLines(String[] lines) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < lines.length; ++i) {
         if(i != 0) {
            buffer.append('\n');
         }

         buffer.append(lines[i]);
      }

      return buffer.toString();
   }
}

/*
 * Unchecked exception whose message names the tag, or "the XML definition" when the tag is null,
 * then the line and the detail.
 */
package app.game;

public final class XmlParseException extends RuntimeException
{
    public XmlParseException(String tagName, int line, String message)
    {
        super(new StringBuffer().append("XML Parse Exception during parsing of ")
                .append(tagName == null ? "the XML definition"
                                : new StringBuffer().append("a ").append(tagName).append("-tag").toString())
                .append(" at line ").append(line).append(": ").append(message).toString());
    }
}

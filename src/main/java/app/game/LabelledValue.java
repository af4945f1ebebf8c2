/*
 * Plain mutable pair of an int value and its label text.
 */
package app.game;

public final class LabelledValue
{
    public int value;

    public String label;
}

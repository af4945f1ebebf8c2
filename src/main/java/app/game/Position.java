/*
 * Mutable x and y pair with value equality, so positions can be compared or used as hash keys.
 */
package app.game;

public final class Position
{
    public int x;

    public int y;

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj)
    {
        if (obj != null && obj instanceof Position) {
            Position other = (Position) obj;

            return x == other.x && y == other.y;
        } else {
            return false;
        }
    }

    public final int hashCode()
    {
        // Equal positions hash alike; for example, (2, 5) gives 31*2+5 = 67.
        return 31 * x + y;
    }
}

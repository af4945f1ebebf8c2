package app.game;

public final class Stat
{
    public String name;

    public int value;

    public CounterMap talents;

    /**
     * Starts at value 1 with a fresh DefaultPanel for its talents.
     */
    public Stat(String name)
    {
        this.name = name;
        value = 1;
        talents = new DefaultPanel();
    }
}

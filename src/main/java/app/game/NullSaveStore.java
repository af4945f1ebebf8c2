package app.game;

import java.util.Hashtable;

public final class NullSaveStore extends EmptyHolder implements Persistable
{
    /**
     * Always throws StateException code 15, which opens the training screen. configure ignores
     * its input.
     */
    public final void execute() throws StateException
    {
        throw new StateException(15, new Hashtable());
    }

    public final void configure(Hashtable state)
    {
    }
}

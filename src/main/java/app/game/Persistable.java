package app.game;

import java.util.Hashtable;

/**
 * A command loads its settings with restoreState and acts in saveState, which may report its
 * result through StateException.
 */
public interface Persistable {

	public abstract void execute() throws StateException;

	public abstract void configure(Hashtable args);

}

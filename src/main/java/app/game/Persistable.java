package app.game;

import java.util.Hashtable;

/**
 * A command loads its settings with configure and acts in execute, which may report its
 * result through StateException.
 */
public interface Persistable {

	public abstract void execute() throws StateException;

	public abstract void configure(Hashtable args);

}

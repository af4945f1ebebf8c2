package app.game;

/**
 * Concrete {@link CounterMap}.
 */
public final class DefaultPanel extends CounterMap {
}

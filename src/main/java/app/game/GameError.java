package app.game;

/**
 * Unchecked error with an optional message.
 */
public class GameError extends Error {
    /**
     * This extends Error, so it is unchecked and is not caught by catch (Exception).
     */
    public GameError () {
        super ();
    }

    public GameError (final String msg) {
        super (msg);
    }
}

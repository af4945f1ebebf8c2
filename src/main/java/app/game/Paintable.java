package app.game;

/**
 * A screen that GameCanvas paints.
 */
public interface Paintable extends GameScreen {
}

/*
 * Declares a class with no fields or methods; it only extends Object.
 */
package app.game;

public class EmptyHolder extends Object {
}

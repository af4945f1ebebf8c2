/*
 * Empty marker type with no fields or methods.
 */
package app.game;

public class Marker2 {
}

/*
 * Contract for the screens GameCanvas switches between; paint asks for a switch by throwing
 * StateException.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {
   void update();

   void setActive(boolean active);

   boolean isActive();

   void paint(Graphics graphics) throws StateException;

   void keyPressed(int keyCode);
}

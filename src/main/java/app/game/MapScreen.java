/*
 * Shows a scrollable map centred on the cell given by the public column and row fields, which must
 * be set before update. update loads the image, works out the start cell's pixel centre, places
 * image and crosshair, and turns NPC map names into marker positions. paint draws the image,
 * crosshair, blinking markers, edge arrows and back label, then acts on the key last stored by
 * keyPressed. The crosshair and the image always move together, so cursor minus viewOffset stays
 * equal to (cellX, cellY).
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseScreen implements GameScreen {
  /**
   * Last key code received; it is cleared to -100 only when leaving the map, so a direction key
   * keeps panning 2 px on every paint until another code arrives.
   */
  private int pendingKey;
  public int row;
  public int column;
  private Image background;
  private Position viewOffset;
  private Position cursor;
  private int cellX;
  private int cellY;
  private Vector spots;
  private LabelTab backButton;
  /**
   * Counts 2 to 13 and wraps; ringSize copies it only on even values, so marker rings grow 2, 4,
   * ... 12 px, each size held for two frames.
   */
  private int blinkPhase;
  private int ringSize;
  
  public MapScreen(int screenHeight, int screenWidth) {
    super(screenHeight, screenWidth);
  }
  
  public final void update () {
    background = ImageCache.loadImage("/m.png", true);
    TextBlock backLabel = new TextBlock(FontProvider.getSmallFont(), 0xCCCCCC);
    backLabel.wrapText(GameContext.translate("menu.retour"));
    backButton = new LabelTab(backLabel, 2, screenHeight, screenWidth, backLabel.textHeight, backLabel.textWidth);
    
    // Map cells are 16 px with their centre 8 px in, and rows are shifted up by two. Example:
    // column 3 and row 5 give (40, 40).
    cellX = 8 + (column - 1) * 16;
    cellY = 8 + (row-2-1) * 16;
    // Places the map so that cell (column, row) sits at the screen centre, where the cursor starts.
    viewOffset = new Position(screenWidth/2 - cellX, screenHeight/2 - cellY);
    // Example: on a 176 by 208 screen with cell (40, 40) the image goes to (48, 64) and the
    // crosshair to (88, 104).
    cursor = new Position(screenWidth/2, screenHeight/2);
  
    // Entries named "<col>x<row>" are marked as spots on the map
    final Enumeration npcs = ResourceRegistry.getInstance().npcs.elements();
    // Spots hold map-pixel centres, not screen positions; paint adds viewOffset each frame.
    spots = new Vector();
    while (npcs.hasMoreElements()) {
      // Every registered NPC must be a Condition or the cast fails. Only NPCs whose
      // hasMarkedQuest() is true can become spots.
      final Condition npc = (Condition)npcs.nextElement();
      if (npc.hasMarkedQuest()) {
        final String name = npc.mapName;
        int spotColumn = -1;
        int spotRow = -1;
        int xSep;
        // The first 'x' splits column from row and must not be the last character. Example: "4x7"
        // gives column 4, row 7 and centre (56, 72).
        if ((xSep = name.indexOf('x')) != -1 && xSep != name.length() - 1) {
          final String xStr = name.substring(0, xSep);
          final String yStr = name.substring(xSep + 1);
          try {
            spotColumn = Integer.parseInt(xStr);
            spotRow = Integer.parseInt(yStr);
          } catch (NumberFormatException ex) {}
          // A failed parse leaves -1, so the entry is skipped; a name whose column or row parses
          // to -1 is skipped as well.
          if (spotColumn == -1 || spotRow == -1) {
            continue;
          }
          spots.addElement(new Position(8 + (spotColumn-1) * 16, 8 + (spotRow-2-1) * 16));  
        }
        
      }
      
    }  
    blinkPhase = 2;
  }
  
  public final void paint(Graphics g) {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(background, viewOffset.x, viewOffset.y, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x000000);
    // A black cross three pixels thick, then a shorter red cross drawn over its middle lines.
    g.drawLine(cursor.x-4, cursor.y-1, cursor.x+4, cursor.y-1);
    g.drawLine(cursor.x-4, cursor.y+1, cursor.x+4, cursor.y+1);
    g.drawLine(cursor.x-1, cursor.y-4, cursor.x-1, cursor.y+4);
    g.drawLine(cursor.x+1, cursor.y-4, cursor.x+1, cursor.y+4);
    g.drawLine(cursor.x-4, cursor.y, cursor.x+4, cursor.y);
    g.drawLine(cursor.x, cursor.y-4, cursor.x, cursor.y+4);
    g.setColor(0xFF0000);
    g.drawLine(cursor.x-3, cursor.y, cursor.x+4-1, cursor.y);
    g.drawLine(cursor.x, cursor.y-3, cursor.x, cursor.y+4-1);
    g.setColor(0);
    for (int i = 0; i < spots.size(); i++) {
    	int posX = viewOffset.x + ((Position)spots.elementAt(i)).x;
    	int posY = viewOffset.y + ((Position)spots.elementAt(i)).y;
    	// Odd phases keep the previous ringSize.
    	if (blinkPhase % 2 == 0)
    		ringSize = blinkPhase;
    	g.drawArc(posX-(ringSize/2), posY-(ringSize/2), ringSize, ringSize, 0, 360);
    	g.fillArc(posX-1, posY-1, 3, 3, 0, 360);
    }
    blinkPhase++;
    if (blinkPhase == 14)
    	blinkPhase = 2;
    // Left
    if (viewOffset.x < 0) {
      // Each arrow shows only while part of the image lies beyond that screen edge: a white
      // triangle with a smaller red one drawn inside it.
      g.setColor(0xFFFFFF);
      g.fillTriangle(7, screenHeight/2 - 7, 7, screenHeight/2 + 7, 0, screenHeight/2);
      g.setColor(0xFF0000);
      g.fillTriangle(6, screenHeight/2 - 5, 6, screenHeight/2 + 7 - 2, 1, screenHeight/2);
    }
    
    // Top
    if ( viewOffset.y < 0) {
      g.setColor(0xFFFFFF);
      g.fillTriangle(screenWidth/2 - 7, 7, screenWidth/2 + 7, 7, screenWidth/2, 0);
      g.setColor(0xFF0000);
      g.fillTriangle( screenWidth/2 - 5, 6, screenWidth/2 + 7 - 2, 6, screenWidth/2, 1);
    }
    
    // Right
    if (viewOffset.x + background.getWidth() > screenWidth) {
      g.setColor(0xFFFFFF);
      g.fillTriangle( screenWidth-7, screenHeight/2 - 7, screenWidth-7, screenHeight/2 + 7, screenWidth, screenHeight/2);
      g.setColor(0xFF0000);
      g.fillTriangle( screenWidth-6, screenHeight/2 - 5, screenWidth-6, screenHeight/2 + 7 - 2, screenWidth-1, screenHeight/2);
    }
    
    //Bottom
    if (viewOffset.y + background.getHeight() > screenHeight) {
      g.setColor(0xFFFFFF);
      g.fillTriangle(screenWidth/2 - 7, screenHeight-7, screenWidth/2 + 7, screenHeight-7, screenWidth/2, screenHeight);
      g.setColor(0xFF0000);
      g.fillTriangle( screenWidth/2 - 5, screenHeight-6, screenWidth/2 + 7 - 2, screenHeight-6, screenWidth/2, screenHeight-1);
    }
    backButton.draw(g, 0, 0);
    
    // The '3' key or the right soft key leaves the map. pendingKey is reset first so that key is
    // not handled again on return. The StateException is thrown unchecked through paint.
    if (pendingKey == Canvas.KEY_NUM3 || pendingKey == KeyCanvas.softRightKey) {
      pendingKey = -100;
      throw sneakyThrow(new StateException(11, new Hashtable()));
    } else if (pendingKey == KeyCanvas.leftKey) {
      // Panning stops once the image's left edge reaches the screen centre; steps are 2 px, so it
      // can end one pixel past it.
      if (viewOffset.x < screenWidth/2) {
        cursor = new Position(cursor.x + 2, cursor.y);
        viewOffset = new Position(viewOffset.x + 2, viewOffset.y);
      }
    } else if (pendingKey == KeyCanvas.upKey) {
      if (viewOffset.y < screenHeight/2) {
        cursor = new Position(cursor.x, cursor.y + 2);
        viewOffset = new Position(viewOffset.x, viewOffset.y + 2);
      }
    } else if (pendingKey == KeyCanvas.downKey) {
      // Down and right pan only while the image's bottom or right edge still lies beyond the
      // screen centre.
      if (viewOffset.y + background.getHeight() > screenHeight/2) {
        cursor = new Position(cursor.x, cursor.y - 2);
        viewOffset = new Position(viewOffset.x, viewOffset.y - 2);
      }
    } else if (pendingKey == KeyCanvas.rightKey) {
      if (viewOffset.x + background.getWidth() > screenWidth/2) {
        cursor = new Position(cursor.x - 2, cursor.y);
        viewOffset = new Position(viewOffset.x - 2, viewOffset.y);
      }
    }
  }
  
  public final void keyPressed(int keyCode) {
    pendingKey = keyCode;
  }

  // Throws the given throwable without it being declared
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is tested at run time and the throwable
    // leaves as is; the RuntimeException return type only lets callers write throw before the
    // call.
    throw (T) thrown;
  }
}

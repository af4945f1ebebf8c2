package app.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds every screen, each created once, and switches between them when a screen's paint throws
 * StateException with a code.
 */
public final class GameCanvas extends KeyCanvas {
   private Tsin midlet;
   private MainMenuScreen3 mapScreen;
   private BattleScreen choiceScreen;
   private ProfileDialog dialogueScreen;
   private MainMenuScreen2 inventoryScreen;
   private MainMenu2 statsScreen;
   private MainMenuScreen listScreen;
   private MainMenu battleScreen;
   private GameplayScreen titleScreen;
   private ScrollTextScreen textScreen;
   private TitleScreen shopScreen;
   private InstructionsScreen endScreen;
   private OptionsScreen confirmScreen;
   private CharacterSheetScreen characterScreen;
   private TradeScreen messageScreen;
   private CreditsScreen worldMapScreen;
   private MapScreen scoreScreen;
   private GameScreen currentScreen;

   /**
    * Screens are constructed with height before width.
    */
   public GameCanvas(Tsin midlet) {
      this.midlet = midlet;
      int screenWidth = this.getWidth();
      int screenHeight = this.getHeight();
      this.titleScreen = new GameplayScreen(screenHeight, screenWidth);
      this.dialogueScreen = new ProfileDialog(screenHeight, screenWidth);
      this.choiceScreen = new BattleScreen(screenHeight, screenWidth);
      this.mapScreen = new MainMenuScreen3(screenHeight, screenWidth);
      this.textScreen = new ScrollTextScreen(screenHeight, screenWidth);
      this.battleScreen = new MainMenu(screenHeight, screenWidth);
      this.confirmScreen = new OptionsScreen(screenHeight, screenWidth);
      this.listScreen = new MainMenuScreen(screenHeight, screenWidth);
      this.statsScreen = new MainMenu2(screenHeight, screenWidth);
      this.characterScreen = new CharacterSheetScreen(screenHeight, screenWidth);
      this.inventoryScreen = new MainMenuScreen2(screenHeight, screenWidth);
      this.messageScreen = new TradeScreen(screenHeight, screenWidth);
      this.scoreScreen = new MapScreen(screenHeight, screenWidth);
      this.shopScreen = new TitleScreen(screenHeight, screenWidth);
      this.endScreen = new InstructionsScreen(screenHeight, screenWidth);
      this.worldMapScreen = new CreditsScreen(screenHeight, screenWidth, this.midlet);
      this.currentScreen = new SplashScreen(screenHeight, screenWidth);

      try {
         XmlParser parser = new XmlParser(new MessageHandler());

         try {
            // An IOException skips only the parse, and loadOptions still runs. Out of memory
            // becomes a StateException, which skips loadOptions and is printed.
            parser.parse(ResourceLoader.openResource("qin.prm"));
         } catch (OutOfMemoryError e) {
            throw new StateException();
         } catch (IOException e) {
            e.printStackTrace();
         }

         DataLoader.loadOptions();
      } catch (StateException e) {
         e.printStackTrace();
      }

      FontProvider.initForWidth(screenWidth);
   }

   public final void paint(Graphics screen) {
      try {
         // A screen that is not active is updated and then activated before its first paint after
         // each switch.
         if(!this.currentScreen.isActive()) {
            this.currentScreen.update();
            this.currentScreen.setActive(true);
         }

         this.currentScreen.paint2(screen);
      } catch (StateException e) {
         // Deactivating the screen that threw makes it run update again when it is next shown.
         this.currentScreen.setActive(false);
         // The code selects the next screen, and some codes carry arguments in e.data. Code 8 and
         // unknown codes only print and keep the current screen, which was just deactivated and is
         // updated on the next paint.
         switch(e.errorCode) {
         case 0:
            this.textScreen.title = (String)e.data.get("a");
            this.textScreen.finished = ((Boolean)e.data.get(Marker.marker)).booleanValue();
            this.currentScreen = this.textScreen;
            break;
         case 1:
            this.currentScreen = this.battleScreen;
            break;
         case 2:
            this.confirmScreen.useAltMusic = ((Boolean)e.data.get("c")).booleanValue();
            this.currentScreen = this.confirmScreen;
            break;
         case 3:
            this.currentScreen = this.mapScreen;
            break;
         case 4:
            this.currentScreen = this.statsScreen;
            break;
         case 5:
            this.currentScreen = this.listScreen;
            break;
         case 6:
            this.currentScreen = this.shopScreen;
            break;
         case 7:
            this.currentScreen = this.endScreen;
            break;
         case 8:
         default:
            System.err.println(e.getMessage());
            e.printStackTrace();
            break;
         case 9:
            this.dialogueScreen.profile = (Condition)e.data.get("d");
            this.dialogueScreen.profilePath = (String)e.data.get("e");
            this.currentScreen = this.dialogueScreen;
            break;
         case 10:
            this.choiceScreen.midlet = this.midlet;
            // Empty data resets the choice screen's options, leaving autoSteps unchanged.
            // Otherwise all five keys, f through j, must be present.
            if(e.data.isEmpty()) {
               this.choiceScreen.autoAttack = false;
               this.choiceScreen.forcedAction = null;
               this.choiceScreen.pendingDialog = null;
               this.choiceScreen.errorMessage = null;
            } else {
               this.choiceScreen.autoAttack = ((Boolean)e.data.get("f")).booleanValue();
               this.choiceScreen.forcedAction = (String)e.data.get("g");
               this.choiceScreen.autoSteps = ((Integer)e.data.get("h")).intValue();
               this.choiceScreen.pendingDialog = (Condition)e.data.get("i");
               this.choiceScreen.errorMessage = (String)e.data.get("j");
            }

            this.currentScreen = this.choiceScreen;
            break;
         case 11:
            this.currentScreen = this.titleScreen;
            break;
         case 12:
            // Code 12 clears hasMerchant and sets the mode and item names. Code 13 only sets
            // hasMerchant and keeps the earlier item names.
            this.messageScreen.hasMerchant = false;
            this.messageScreen.merchantMode = ((Boolean)e.data.get("k")).booleanValue();
            this.messageScreen.setItemNames((Vector)e.data.get("l"));
            this.currentScreen = this.messageScreen;
            break;
         case 13:
            this.messageScreen.hasMerchant = true;
            this.currentScreen = this.messageScreen;
            break;
         case 14:
            this.currentScreen = this.characterScreen;
            break;
         case 15:
            this.currentScreen = this.inventoryScreen;
            break;
         case 16:
            // The keys m and n carry the column and row counts.
            this.scoreScreen.cols = ((Integer)e.data.get("m")).intValue();
            this.scoreScreen.rows = ((Integer)e.data.get("n")).intValue();
            this.currentScreen = this.scoreScreen;
            break;
         case 17:
            this.currentScreen = this.worldMapScreen;
         }
      } catch (Exception e) {
         System.err.println(e.getMessage());
         e.printStackTrace();
      }

   }

   /**
    * Keys reach only an active screen. After a switch they are dropped until the next paint
    * activates the new screen.
    */
   protected final void keyPressed(int keyCode) {
      if(this.currentScreen.isActive()) {
         this.currentScreen.keyPressed(keyCode);
      }

   }

   protected final void keyReleased(int keyCode) {
      if(this.currentScreen.isActive()) {
         // Every key release is forwarded as the code -100.
         this.currentScreen.keyPressed(-100);
      }

   }
}

/*
 * Top-level canvas that owns one instance of each screen and passes painting and key events to
 * currentScreen. A screen asks to be replaced by throwing StateException from paint. The errorCode
 * picks the next screen, and the exception's data Hashtable carries that screen's parameters under
 * one-letter keys. The constructor builds every screen from the canvas size, starts on a
 * SplashScreen, parses qin.prm and loads the options.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends KeyCanvas {
   private Tsin midlet;
   private MainMenuScreen3 mainMenu;
   private BattleScreen battleScreen;
   private ProfileDialog dialogueScreen;
   private MainMenuScreen2 trainingScreen;
   private MainMenu2 charactersMenu;
   private MainMenuScreen playMenu;
   private MainMenu pauseMenu;
   private GameplayScreen gameplayScreen;
   private ScrollTextScreen textScreen;
   private TitleScreen extrasMenu;
   private InstructionsScreen instructionsScreen;
   private OptionsScreen optionsScreen;
   private CharacterSheetScreen characterScreen;
   private TradeScreen tradeScreen;
   private CreditsScreen creditsScreen;
   private MapScreen mapScreen;
   private GameScreen currentScreen;

   public GameCanvas(Tsin midlet) {
      this.midlet = midlet;
      int screenWidth = this.getWidth();
      int screenHeight = this.getHeight();
      this.gameplayScreen = new GameplayScreen(screenHeight, screenWidth);
      this.dialogueScreen = new ProfileDialog(screenHeight, screenWidth);
      this.battleScreen = new BattleScreen(screenHeight, screenWidth);
      this.mainMenu = new MainMenuScreen3(screenHeight, screenWidth);
      this.textScreen = new ScrollTextScreen(screenHeight, screenWidth);
      this.pauseMenu = new MainMenu(screenHeight, screenWidth);
      this.optionsScreen = new OptionsScreen(screenHeight, screenWidth);
      this.playMenu = new MainMenuScreen(screenHeight, screenWidth);
      this.charactersMenu = new MainMenu2(screenHeight, screenWidth);
      this.characterScreen = new CharacterSheetScreen(screenHeight, screenWidth);
      this.trainingScreen = new MainMenuScreen2(screenHeight, screenWidth);
      this.tradeScreen = new TradeScreen(screenHeight, screenWidth);
      this.mapScreen = new MapScreen(screenHeight, screenWidth);
      this.extrasMenu = new TitleScreen(screenHeight, screenWidth);
      this.instructionsScreen = new InstructionsScreen(screenHeight, screenWidth);
      this.creditsScreen = new CreditsScreen(screenHeight, screenWidth, this.midlet);
      // The splash screen is created here only; it is not kept in a field, so once left it cannot
      // be returned to.
      this.currentScreen = new SplashScreen(screenHeight, screenWidth);

      // An OutOfMemoryError while parsing becomes a StateException, which the outer catch takes,
      // so loadOptions is skipped. An IOException is only printed, and the options still load.
      try {
         XmlParser parser = new XmlParser(new MessageHandler());

         try {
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

      // Fonts are set up for the width whatever the loading above did.
      FontProvider.initForWidth(screenWidth);
   }

   public final void paint(Graphics g) {
      try {
         // A screen that is not active gets update before its first paint, so screens refresh
         // their state each time they are entered.
         if(!this.currentScreen.isActive()) {
            this.currentScreen.update();
            this.currentScreen.setActive(true);
         }

         this.currentScreen.paint(g);
      } catch (StateException e) {
         // The outgoing screen is marked inactive before the switch, so returning to it later
         // calls update again.
         this.currentScreen.setActive(false);
         switch(e.errorCode) {
         case 0:
            // Code 0 takes its text from key a and the finished flag from the Marker key.
            this.textScreen.text = (String)e.data.get("a");
            this.textScreen.finished = ((Boolean)e.data.get(Marker.finishedKey)).booleanValue();
            this.currentScreen = this.textScreen;
            break;
         case 1:
            this.currentScreen = this.pauseMenu;
            break;
         case 2:
            // Key c tells the options screen whether it was opened from the extras menu.
            this.optionsScreen.openedFromExtras = ((Boolean)e.data.get("c")).booleanValue();
            this.currentScreen = this.optionsScreen;
            break;
         case 3:
            this.currentScreen = this.mainMenu;
            break;
         case 4:
            this.currentScreen = this.charactersMenu;
            break;
         case 5:
            this.currentScreen = this.playMenu;
            break;
         case 6:
            this.currentScreen = this.extrasMenu;
            break;
         case 7:
            this.currentScreen = this.instructionsScreen;
            break;
         case 8:
         // Code 8 and unknown codes only log. The current screen stays but is now inactive, so the
         // next paint calls its update again.
         default:
            System.err.println(e.getMessage());
            e.printStackTrace();
            break;
         case 9:
            // Code 9 opens the dialogue screen with the NPC under d and the quest id under e;
            // QuestCheckAction and SpendAction build this data.
            this.dialogueScreen.npc = (Condition)e.data.get("d");
            this.dialogueScreen.questId = (String)e.data.get("e");
            this.currentScreen = this.dialogueScreen;
            break;
         case 10:
            this.battleScreen.midlet = this.midlet;
            // Empty data resets the battle screen's options, leaving forcedEnemyCount unchanged.
            // Otherwise all five keys, f through j, must be present.
            if(e.data.isEmpty()) {
               this.battleScreen.repeatForcedEnemy = false;
               this.battleScreen.forcedEnemy = null;
               this.battleScreen.pendingDialog = null;
               this.battleScreen.victoryQuestId = null;
            } else {
               this.battleScreen.repeatForcedEnemy = ((Boolean)e.data.get("f")).booleanValue();
               this.battleScreen.forcedEnemy = (String)e.data.get("g");
               this.battleScreen.forcedEnemyCount = ((Integer)e.data.get("h")).intValue();
               this.battleScreen.pendingDialog = (Condition)e.data.get("i");
               this.battleScreen.victoryQuestId = (String)e.data.get("j");
            }

            this.currentScreen = this.battleScreen;
            break;
         case 11:
            this.currentScreen = this.gameplayScreen;
            break;
         case 12:
            // Code 12 clears inventoryOnly and sets the mode and item names. Code 13 only sets
            // inventoryOnly and keeps the earlier item names.
            this.tradeScreen.inventoryOnly = false;
            // Key k sets merchantMode and key l supplies the Vector of item names.
            this.tradeScreen.merchantMode = ((Boolean)e.data.get("k")).booleanValue();
            this.tradeScreen.setItemNames((Vector)e.data.get("l"));
            this.currentScreen = this.tradeScreen;
            break;
         case 13:
            this.tradeScreen.inventoryOnly = true;
            this.currentScreen = this.tradeScreen;
            break;
         case 14:
            this.currentScreen = this.characterScreen;
            break;
         case 15:
            this.currentScreen = this.trainingScreen;
            break;
         case 16:
            // The keys m and n carry the current map's column and row.
            this.mapScreen.column = ((Integer)e.data.get("m")).intValue();
            this.mapScreen.row = ((Integer)e.data.get("n")).intValue();
            this.currentScreen = this.mapScreen;
            break;
         case 17:
            this.currentScreen = this.creditsScreen;
         }
      } catch (Exception e) {
         System.err.println(e.getMessage());
         e.printStackTrace();
      }

   }

   protected final void keyPressed(int keyCode) {
      // Keys are ignored while the current screen is inactive, that is, between a switch and the
      // next paint.
      if(this.currentScreen.isActive()) {
         this.currentScreen.keyPressed(keyCode);
      }

   }

   protected final void keyReleased(int keyCode) {
      if(this.currentScreen.isActive()) {
         // A release is passed on as keyPressed with the fixed code -100 rather than the released
         // key's code.
         this.currentScreen.keyPressed(-100);
      }

   }
}

/*
 * Loads the game's data in sixteen stages, one per runStep call, so loading is spread over many
 * calls. step picks the stage and is incremented after each one; the call that finds it past 15
 * returns false. isNewGame chooses between shipped files and saved records for the hero, map NPCs
 * and heroes, and only a continued game restores played quests and visited cells. Stage 0 builds a
 * MapGraph of regions, battle settings and trigger cells and installs it on GameSession, while the
 * other stages pass parsed XML or file names to DataLoader's static loaders.
 */
package app.game;

import java.util.Stack;
import java.util.Vector;

public final class LoadingTask extends DataLoader {

	private boolean isNewGame;
	public int step;

	public LoadingTask(boolean isNewGame) {
		this.isNewGame = isNewGame;
	}

	public final boolean runStep() throws StateException {
		// step is a public field that starts at 0; setting it skips or repeats stages, and any
		// value outside 0..15 returns false without loading anything.
		switch (step) {
		default:
			return false;
		case 0:
			XmlWriter mapsRoot = DataLoader.loadXmlFile("qin.mpg");
			MapGraph mapGraph = new MapGraph();
			// Each child of the maps root is one region, and its attribute 8 names it and serves
			// as the key for both battleSettings and triggerCells.
			Vector maps = mapsRoot.getChildren();
			for (int regionIndex = 0; regionIndex < maps.size(); regionIndex++) {
				String regionName = ((XmlWriter) maps.elementAt(regionIndex))
						.getAttribute("8");
				String labelFlag = ((XmlWriter) maps.elementAt(regionIndex))
						.getAttribute("86");
				// The flag is true only when attribute 86 is exactly "true"; a missing attribute
				// or any other text gives false. parseInt throws NumberFormatException when
				// attribute 13 or 12 is missing or not an integer, and the exception leaves
				// runStep before step++, so step stays 0.
				mapGraph.register(
						regionName,
						Integer.parseInt(((XmlWriter) maps.elementAt(regionIndex))
								.getAttribute("13")),
						Integer.parseInt(((XmlWriter) maps.elementAt(regionIndex))
								.getAttribute("12")), "true".equals(labelFlag));
				ListState settings = new ListState();
				settings.encounterCellCount = Integer
						.parseInt(((XmlWriter) maps.elementAt(regionIndex))
								.getAttribute("1B"));
				settings.obstacleCount = Integer
						.parseInt(((XmlWriter) maps.elementAt(regionIndex))
								.getAttribute("1C"));
				Vector groupNodes = ((XmlWriter) maps.elementAt(regionIndex))
						.getChildren();
				// Only leading 19 children are read: the loop stops at the first child with
				// another tag, so a 19 group placed after a 24 cell is ignored. Each monster child
				// adds its attribute 36 to monsterKeys in order.
				for (int groupIndex = 0; groupIndex < groupNodes.size(); groupIndex++) {
					if (!((XmlWriter) groupNodes.elementAt(groupIndex)).getTagName().equals(
							"19")) {
						break;
					}
					if (((XmlWriter) groupNodes.elementAt(groupIndex)).getTagName()
							.equals("19")) {
						Vector monsters = ((XmlWriter) groupNodes.elementAt(groupIndex)).getChildren();
						for (int monsterIndex = 0; monsterIndex < monsters.size(); monsterIndex++) {
							settings.monsterKeys
									.addElement(((XmlWriter) monsters.elementAt(monsterIndex))
											.getAttribute("36"));
						}
					}
				}
				mapGraph.battleSettings.put(regionName, settings);
				// Cells are appended to the list that getTriggerCells returns, and the list is
				// stored again under the same key.
				Vector cells = mapGraph.getTriggerCells(regionName);
				Vector cellNodes = ((XmlWriter) maps.elementAt(regionIndex)).getChildren();
				// Unlike the group scan, this pass visits every child and keeps only 24 tags, so
				// cells may appear anywhere among the region's children.
				for (int cellIndex = 0; cellIndex < cellNodes.size(); cellIndex++) {
					if (((XmlWriter) cellNodes.elementAt(cellIndex)).getTagName().equals("24")) {
						SelectionState cell = new SelectionState();
						cells.addElement(cell);
						cell.tileX = Integer
								.parseInt(((XmlWriter) cellNodes.elementAt(cellIndex))
										.getAttribute("12"));
						cell.tileY = Integer
								.parseInt(((XmlWriter) cellNodes.elementAt(cellIndex))
										.getAttribute("13"));
						// repeatable follows the same exact-"true" rule as the label flag.
						cell.repeatable = "true"
								.equals(((XmlWriter) cellNodes.elementAt(cellIndex))
										.getAttribute("15"));
						Vector actions = ((XmlWriter) cellNodes.elementAt(cellIndex)).getChildren();
						for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++) {
							cell.actionIds
									.addElement(((XmlWriter) actions.elementAt(actionIndex))
											.getAttribute("36"));
						}
					}
				}
				mapGraph.triggerCells.put(regionName, cells);
			}
			// The new graph replaces the session's world map only after every region has parsed.
			GameSession.getInstance().worldMap = mapGraph;
			step++;
			return true;
		case 1: 
			// A new game starts at life 40/40 and chi 20/20, with one weapon that is also
			// current and one earth talent. The hero file is loaded after these defaults.
			if (isNewGame) {
				ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
				resourceRegistry.hero.spriteFrame = 0;
				resourceRegistry.hero.hidden = false;
				resourceRegistry.hero.inParty = false;
				resourceRegistry.hero.weaponKey = "";
				resourceRegistry.hero.armorKey = "";
				resourceRegistry.hero.maxLife = 40;
				resourceRegistry.hero.maxChi = 20;
				resourceRegistry.hero.life = 40;
				resourceRegistry.hero.chi = 20;
				resourceRegistry.hero.id = "Ye Chin";
				resourceRegistry.hero.tactic = "";
				resourceRegistry.hero.targetRule = "";
				resourceRegistry.hero.objectChance = 0;
				resourceRegistry.hero.manoeuvreChance = 0;
				resourceRegistry.hero.taoChance = 0;
				resourceRegistry.hero.xp = 0;
				resourceRegistry.hero.gold = 0;
				resourceRegistry.hero.weapons.addElement("BatonMarche");
				resourceRegistry.hero.weaponKey = "BatonMarche";
				resourceRegistry.hero.earthElement.talents.setValue("BATON",
						1);
				resourceRegistry.hero.tactic = "ORDONNE";
				DataLoader.loadHero(DataLoader.loadXmlFile("qin.prh"));
			} else {
				DataLoader.loadHero(DataLoader.loadXmlFromRecord("rmspropheros"));
			}
			step++;
			return true;
		case 2: 
			if (isNewGame) {
				DataLoader.loadMapNpcs(DataLoader.loadXmlFile("qin.pnj"));
			} else {
				// Saved NPCs are split over three records, loaded in this order.
				DataLoader.loadMapNpcs(DataLoader.loadXmlFromRecord("rmspnj1"));
				DataLoader.loadMapNpcs(DataLoader.loadXmlFromRecord("rmspnj2"));
				DataLoader.loadMapNpcs(DataLoader.loadXmlFromRecord("rmspnj3"));
			}
			step++;
			return true;
		case 3:
			// Monster data comes from two files loaded in consecutive stages with the same loader;
			// dialogues and tasks below follow the same two-file pattern.
			DataLoader.loadMonsters(DataLoader.loadXmlFile("qin.mch"));
			step++;
			return true;
		case 4:
			DataLoader.loadMonsters(DataLoader.loadXmlFile("qin.mch2"));
			step++;
			return true;
		case 5: 
			if (isNewGame) {
				DataLoader.loadHeroes(DataLoader.loadXmlFile("qin.hrs"));
			} else {
				// Saved heroes are split over two records, read in this order.
				DataLoader.loadHeroes(DataLoader.loadXmlFromRecord("rmsheross1"));
				DataLoader.loadHeroes(DataLoader.loadXmlFromRecord("rmsheross2"));
			}
			step++;
			return true;
		case 6:
			DataLoader.loadUsableObjects(DataLoader.loadXmlFile("qin.oba"));
			step++;
			return true;
		case 7:
			DataLoader.loadOtherObjects(DataLoader.loadXmlFile("qin.obs"));
			step++;
			return true;
		case 8:
			DataLoader.loadWeapons(DataLoader.loadXmlFile("qin.arm"));
			step++;
			return true;
		case 9:
			DataLoader.loadArmors(DataLoader.loadXmlFile("qin.arr"));
			step++;
			return true;
		case 10: 
			DataLoader.loadDialogues("qin.dlg");
			step++;
			return true;
		case 11:
			DataLoader.loadDialogues("qin.dlg2");
			step++;
			return true;
		case 12:
			DataLoader.loadTasks("qin.tch");
			step++;
			return true;
		case 13:
			DataLoader.loadTasks("qin.tch2");
			step++;
			return true;
		case 14:
			// The played quests are rebuilt only on continue. Entries are pushed in file order, so
			// the last child ends on top.
			if (!isNewGame) {
				XmlWriter questsRoot = DataLoader.loadXmlFromRecord("rmsdlgjoues");
				Stack playedQuests = QuestManager.getInstance().playedQuests;
				Vector questNodes = questsRoot.getChildren();
				for (int k = 0; k < questNodes.size(); k++) {
					playedQuests.push(((XmlWriter) questNodes.elementAt(k)).getAttribute("36"));
				}
			}
			step++;
			return true;
		case 15:
			if (!isNewGame) {
				XmlWriter cellsRoot = DataLoader.loadXmlFromRecord("rmstchjoues");
				// Each child becomes a GridKey with name from attribute 8, tileX from 12 and tileY
				// from 13, pushed in file order so the last child ends on top.
				Stack visitedCells = GameSession.getInstance().visitedCells;
				Vector visitedNodes = cellsRoot.getChildren();
				for (int l = 0; l < visitedNodes.size(); l++) {
					GridKey gridKey = new GridKey();
					gridKey.name = ((XmlWriter) visitedNodes.elementAt(l)).getAttribute("8");
					gridKey.tileX = Integer.parseInt(((XmlWriter) visitedNodes.elementAt(l)).getAttribute("12"));
					gridKey.tileY = Integer.parseInt(((XmlWriter) visitedNodes.elementAt(l)).getAttribute("13"));
					visitedCells.push(gridKey);
				}
			}
			step++;
			return true;
		}
	}
}

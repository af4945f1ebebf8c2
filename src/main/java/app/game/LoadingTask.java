package app.game;

import java.util.Stack;
import java.util.Vector;

/**
 * Loads data one step per runStep call. A call returns true after doing a step, and false once the
 * step is past 15. isNewGame picks packaged files or saved records.
 */
public final class LoadingTask extends DataLoader {

	private boolean isNewGame;
	public int step;

	public LoadingTask(boolean flag) {
		isNewGame = flag;
	}

	public final boolean runStep() throws StateException {
		switch (step) {
		// A step past 15, or a negative step, does nothing.
		default:
			return false;
		case 0:
			XmlWriter xmlWriter = DataLoader.loadXmlFile("qin.mpg");
			MapGraph mapGraph = new MapGraph();
			Vector v = xmlWriter.getChildren();
			// Each region is keyed by attribute "8". Its "13" value is passed before its "12"
			// value, and the "86" flag is true only for the exact text "true".
			for (int regionIndex = 0; regionIndex < v.size(); regionIndex++) {
				String s = ((XmlWriter) v.elementAt(regionIndex))
						.getAttribute("8");
				String s2 = ((XmlWriter) v.elementAt(regionIndex))
						.getAttribute("86");
				mapGraph.register(
						s,
						Integer.parseInt(((XmlWriter) v.elementAt(regionIndex))
								.getAttribute("13")),
						Integer.parseInt(((XmlWriter) v.elementAt(regionIndex))
								.getAttribute("12")), "true".equals(s2));
				ListState listState = new ListState();
				listState.currentIndex = Integer
						.parseInt(((XmlWriter) v.elementAt(regionIndex))
								.getAttribute("1B"));
				listState.totalCount = Integer
						.parseInt(((XmlWriter) v.elementAt(regionIndex))
								.getAttribute("1C"));
				Vector v2 = ((XmlWriter) v.elementAt(regionIndex))
						.getChildren();
				// Only the leading run of "19" children is read. The first other tag ends the
				// scan, so later "19" children are ignored.
				for (int i1 = 0; i1 < v2.size(); i1++) {
					if (!((XmlWriter) v2.elementAt(i1)).getTagName().equals(
							"19")) {
						break;
					}
					if (((XmlWriter) v2.elementAt(i1)).getTagName()
							.equals("19")) {
						Vector v3 = ((XmlWriter) v2.elementAt(i1)).getChildren();
						for (int j1 = 0; j1 < v3.size(); j1++) {
							listState.entries
									.addElement(((XmlWriter) v3.elementAt(j1))
											.getAttribute("36"));
						}
					}
				}
				mapGraph.neighbours.put(s, listState);
				// Cells are appended to the list that getRegionCells returns, and the list is
				// stored again under the same key.
				Vector v4 = mapGraph.getRegionCells(s);
				Vector v5 = ((XmlWriter) v.elementAt(regionIndex)).getChildren();
				for (int k1 = 0; k1 < v5.size(); k1++) {
					// Unlike the "19" scan, every "24" child is read wherever it appears.
					if (((XmlWriter) v5.elementAt(k1)).getTagName().equals("24")
							&& ((XmlWriter) v5.elementAt(k1)).getTagName()
									.equals("24")) {
						SelectionState selectionState = new SelectionState();
						v4.addElement(selectionState);
						selectionState.index = Integer
								.parseInt(((XmlWriter) v5.elementAt(k1))
										.getAttribute("12"));
						selectionState.count = Integer
								.parseInt(((XmlWriter) v5.elementAt(k1))
										.getAttribute("13"));
						selectionState.visible = "true"
								.equals(((XmlWriter) v5.elementAt(k1))
										.getAttribute("15"));
						Vector v6 = ((XmlWriter) v5.elementAt(k1)).getChildren();
						for (int l1 = 0; l1 < v6.size(); l1++) {
							selectionState.items
									.addElement(((XmlWriter) v6.elementAt(l1))
											.getAttribute("36"));
						}
					}
				}
				mapGraph.regions.put(s, v4);
			}
			GameSession.getInstance().dialogues = mapGraph;
			step++;
			return true;
		case 1: 
			// A new game starts at energy 40/40 and health 20/20, with one skill that is also
			// current and one earth count. The hero file is loaded after these defaults.
			if (isNewGame) {
				ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
				resourceRegistry.resources.initiative = 0;
				resourceRegistry.resources.hidden = false;
				resourceRegistry.resources.enabled = false;
				resourceRegistry.resources.currentSkillKey = "";
				resourceRegistry.resources.currentWeaponKey = "";
				resourceRegistry.resources.maxEnergy = 40;
				resourceRegistry.resources.maxHealth = 20;
				resourceRegistry.resources.energy = 40;
				resourceRegistry.resources.health = 20;
				resourceRegistry.resources.id = "Ye Chin";
				resourceRegistry.resources.displayName = "";
				resourceRegistry.resources.description = "";
				resourceRegistry.resources.power = 0;
				resourceRegistry.resources.agility = 0;
				resourceRegistry.resources.armor = 0;
				resourceRegistry.resources.wisdom = 0;
				resourceRegistry.resources.gold = 0;
				resourceRegistry.resources.skills.addElement("BatonMarche");
				resourceRegistry.resources.currentSkillKey = "BatonMarche";
				resourceRegistry.resources.earthElement.tags.setValue("BATON",
						1);
				resourceRegistry.resources.displayName = "ORDONNE";
				DataLoader.loadHero(DataLoader.loadXmlFile("qin.prh"));
			} else {
				// Continuing reads the hero from a saved record instead.
				DataLoader.loadHero(DataLoader.loadXmlFromBytes("rmspropheros"));
			}
			step++;
			return true;
		case 2: 
			if (isNewGame) {
				DataLoader.loadUnits(DataLoader.loadXmlFile("qin.pnj"));
			} else {
				// Saved units are split over three records, loaded in this order.
				DataLoader.loadUnits(DataLoader.loadXmlFromBytes("rmspnj1"));
				DataLoader.loadUnits(DataLoader.loadXmlFromBytes("rmspnj2"));
				DataLoader.loadUnits(DataLoader.loadXmlFromBytes("rmspnj3"));
			}
			step++;
			return true;
		case 3:
			DataLoader.loadItems(DataLoader.loadXmlFile("qin.mch"));
			step++;
			return true;
		case 4:
			DataLoader.loadItems(DataLoader.loadXmlFile("qin.mch2"));
			step++;
			return true;
		case 5: 
			if (isNewGame) {
				DataLoader.loadNpcs(DataLoader.loadXmlFile("qin.hrs"));
			} else {
				DataLoader.loadNpcs(DataLoader.loadXmlFromBytes("rmsheross1"));
				DataLoader.loadNpcs(DataLoader.loadXmlFromBytes("rmsheross2"));
			}
			step++;
			return true;
		case 6:
			DataLoader.loadMonsters(DataLoader.loadXmlFile("qin.oba"));
			step++;
			return true;
		case 7:
			DataLoader.loadZones(DataLoader.loadXmlFile("qin.obs"));
			step++;
			return true;
		case 8:
			DataLoader.loadSkills(DataLoader.loadXmlFile("qin.arm"));
			step++;
			return true;
		case 9:
			DataLoader.loadTerrains(DataLoader.loadXmlFile("qin.arr"));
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
			// The quest stack is rebuilt only on continue. Entries are pushed in file order, so
			// the last child ends on top.
			if (!isNewGame) {
				XmlWriter xmlWriter2 = DataLoader.loadXmlFromBytes("rmsdlgjoues");
				Stack stack2 = QuestManager.getInstance().questStack;
				Vector vector2 = xmlWriter2.getChildren();
				for (int k = 0; k < vector2.size(); k++) {
					stack2.push(((XmlWriter) vector2.elementAt(k)).getAttribute("36"));
				}
			}
			step++;
			return true;
		case 15:
			if (!isNewGame) {
				XmlWriter xmlWriter3 = DataLoader.loadXmlFromBytes("rmstchjoues");
				Stack stack3 = GameSession.getInstance().visitedCells;
				Vector vector3 = xmlWriter3.getChildren();
				for (int l = 0; l < vector3.size(); l++) {
					GridKey gridKey = new GridKey();
					gridKey.name = ((XmlWriter) vector3.elementAt(l)).getAttribute("8");
					// "12" is tileX and "13" is tileY.
					gridKey.tileX = Integer.parseInt(((XmlWriter) vector3.elementAt(l)).getAttribute("12"));
					gridKey.tileY = Integer.parseInt(((XmlWriter) vector3.elementAt(l)).getAttribute("13"));
					stack3.push(gridKey);
				}
			}
			step++;
			return true;
		}
	}
}

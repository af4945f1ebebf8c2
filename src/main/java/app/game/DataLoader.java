/*
 * Reads game data from bundled XML resources and stored records and fills the shared registries.
 * loadXmlFile and loadXmlFromRecord parse a whole document into an XmlWriter tree. The load
 * methods for NPCs, heroes, monsters and objects walk the children of such a root, build one
 * object per child and file it under the child's "36" attribute. fillRecord, fillHero and
 * fillCreature share the field parsing between these loaders. loadTasks, loadDialogues and loadMap
 * instead stream a resource through an XmlParser whose handler builds the result. Out-of-memory
 * errors become a StateException with no details.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class used for data load.
 */
public class DataLoader extends EmptyHolder {
	
	/**
	 * Parses the whole resource into a tree that callers read with getAttribute and getChildren,
	 * as loadOptions does. Out-of-memory, parse and IO failures all end as a bare StateException.
	 */
	protected static XmlWriter loadXmlFile(String fileName) throws StateException {
		XmlWriter xml = new XmlWriter();
        try {
        	xml.parse(new InputStreamReader(ResourceLoader.openResource(fileName)));
        }
        catch (OutOfMemoryError ome) {
			new StringBuffer().append("getContenuXMLFichier\n").append(fileName).toString();
            throw new StateException();
        }
        catch (XmlParseException xpe) {
			new StringBuffer().append("getContenuXMLRMS:parseError:\n").append(fileName).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
			new StringBuffer().append("getContenuXMLRMS:IOException:\n").append(fileName).toString();
            throw new StateException();
        }
        return xml;
	}

	/**
	 * Same flow as loadXmlFile, but the bytes come from a stored record wrapped in a
	 * ByteArrayInputStream. loadOptions checks that the record exists before calling.
	 */
	protected static XmlWriter loadXmlFromRecord(String recordName) throws StateException {
		XmlWriter xml = new XmlWriter();
        try {
        	xml.parse(new InputStreamReader(new ByteArrayInputStream(RecordStorage.loadRecord(recordName))));
        }
        catch (OutOfMemoryError ome) {
			new StringBuffer().append("getContenuXMLRMS\n").append(recordName).toString();
            throw new StateException();
        }
        catch (XmlParseException xpe) {
			new StringBuffer().append("getContenuXMLRMS:parseError:\n").append(recordName).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
			new StringBuffer().append("getContenuXMLRMS:IOException:\n").append(recordName).toString();
            throw new StateException();
        }
        return xml;
	}

	/**
	 * The parsed data ends up wherever the MapEntryLoader handler puts it. Out-of-memory becomes a
	 * StateException, while an IOException is only printed and the method returns normally.
	 */
	protected static void loadTasks(String fileName) throws StateException {
		XmlParser parser = new XmlParser(new MapEntryLoader());
        try {
        	parser.parse(ResourceLoader.openResource(fileName));
        }
        catch (OutOfMemoryError ome) {
            new StringBuffer().append("chargeTaches\n").append(fileName).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
	}

	/**
	 * Same flow as loadTasks, with a RecordParser as the handler.
	 */
	protected static void loadDialogues(String fileName) throws StateException {
		XmlParser parser = new XmlParser(new RecordParser());
        try {
        	parser.parse(ResourceLoader.openResource(fileName));
        }
        catch (OutOfMemoryError ome) {
            new StringBuffer().append("chargeDialogues\n").append(fileName).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
	}

	/**
	 * With no stored options record, the current settings stay as they are. The record is read
	 * twice: once here and once inside loadXmlFromRecord.
	 */
	public static void loadOptions() throws StateException {
		SoundSettings options = GameContext.getInstance().soundSettings;
		if (RecordStorage.loadRecord("rmsoptions") != null) {
			XmlWriter data = loadXmlFromRecord("rmsoptions");
			// Each flag is true only for the exact text "true", so a missing attribute turns the
			// option off.
			options.musicEnabled = "true".equals(data.getAttribute("6B"));
			options.vibrationEnabled = "true".equals(data.getAttribute("6C"));
			// getIntAttribute is given 50 as its default.
			options.volume = data.getIntAttribute("6D", 50);
		}
	}

	/**
	 * Builds one Condition per child of root. Hashtable.put means a later child with the same "36"
	 * key replaces an earlier one. The numeric attributes have no default, so a missing or
	 * non-numeric value makes Integer.parseInt throw NumberFormatException, and loading stops
	 * partway through.
	 */
	protected static void loadMapNpcs(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().npcs;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			Condition npc = new Condition();
			npc.spriteFrame = Integer.parseInt(node.getAttribute("A"));
			npc.portraitFrame = Integer.parseInt(node.getAttribute("B"));
			npc.x = Integer.parseInt(node.getAttribute("4"));
			npc.y = Integer.parseInt(node.getAttribute("5"));
			npc.mapName = node.getAttribute("8");
			npc.id = node.getAttribute("9");
			// Each grandchild adds its "36" attribute to questIds in document order.
			Enumeration quests = node.getChildren().elements();
			while (quests.hasMoreElements()) {
				XmlWriter quest = (XmlWriter) quests.nextElement();
				npc.questIds.addElement(quest.getAttribute("36"));
			}
			registry.put(node.getAttribute("36"), npc);
		}
	}

	/**
	 * Fills the hero object already held by the registry instead of creating a new one. Only
	 * children named "1e" are applied, in order, so if there are several, later ones overwrite
	 * scalar fields and replace lists.
	 */
	protected static void loadHero(XmlWriter root) {
		CharacterState hero = ResourceRegistry.getInstance().hero;
		hero.mapName = root.getAttribute("3");
		hero.x = Integer.parseInt(root.getAttribute("4"));
		hero.y = Integer.parseInt(root.getAttribute("5"));
		hero.gold = Integer.parseInt(root.getAttribute("78"));
		Vector children = root.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			XmlWriter child = (XmlWriter) children.elementAt(i);
			if (child.getName().equals("1e")) {
				fillHero(child, hero);
			}
		}
	}

	/**
	 * Counters come only from "79" children. All other children are read by fillCreature.
	 */
	protected static void loadMonsters(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().monsters;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			ExtendedState monster = new ExtendedState();
			monster.fightsAlone = "true".equals(node.getAttribute("1F"));
			monster.goldReward = Integer.parseInt(node.getAttribute("78"));
			// The counters are set before fillCreature runs, and fillCreature ignores "79"
			// children, so the two passes do not touch each other.
			CounterMap drops = monster.lootChances;
			Vector children = node.getChildren();
			for (int i = 0; i < children.size(); ++i) {
				XmlWriter child = (XmlWriter) children.elementAt(i);
				if (child.getName().equals("79")) {
					drops.setValue(child.getAttribute("36"), Integer.parseInt(child.getAttribute("16")));
				}
			}
			fillCreature(monster, node);
			registry.put(node.getAttribute("36"), monster);
		}
	}

	/**
	 * Unlike loadHero, each child gets a new CharacterState that fillHero fills from the child
	 * itself.
	 */
	protected static void loadHeroes(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().heroes;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			CharacterState hero = new CharacterState();
			fillHero(node, hero);
			registry.put(node.getAttribute("36"), hero);
		}
	}

	/**
	 * Each child holds the shared record fields and two string keys, and its own children become
	 * effects. Each effect pairs a "56" label with an integer "57" value and is appended in
	 * document order.
	 */
	protected static void loadUsableObjects(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().usableObjects;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			TextEntry entry = new TextEntry();
			fillRecord(entry, node);
			entry.rangeKey = node.getAttribute("3F");
			entry.targetRule = node.getAttribute("55");
			Enumeration children = node.getChildren().elements();
			while (children.hasMoreElements()) {
				XmlWriter child = (XmlWriter) children.nextElement();
				LabelledValue effect = new LabelledValue();
				effect.label = child.getAttribute("56");
				effect.value = Integer.parseInt(child.getAttribute("57"));
				entry.effects.addElement(effect);
			}
			registry.put(node.getAttribute("36"), entry);
		}
	}

	/**
	 * Adds an integer "5E" damage bonus and two string keys to the shared record fields.
	 */
	protected static void loadWeapons(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().weapons;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			ItemRecord weapon = new ItemRecord();
			fillRecord(weapon, node);
			weapon.damageBonus = Integer.parseInt(node.getAttribute("5E"));
			weapon.rangeKey = node.getAttribute("3F");
			weapon.talentKey = node.getAttribute("5D");
			registry.put(node.getAttribute("36"), weapon);
		}
	}

	/**
	 * Both armour numbers are parsed without defaults, so "80" and "85" must be present.
	 */
	protected static void loadArmors(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().armors;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			Size armour = new Size();
			fillRecord(armour, node);
			armour.resistanceBonus = Integer.parseInt(node.getAttribute("80"));
			armour.requiredArmor = Integer.parseInt(node.getAttribute("85"));
			registry.put(node.getAttribute("36"), armour);
		}
	}

	/**
	 * root.getChildren() is called again on each pass. Each child becomes a plain DataRecord
	 * holding only the shared fields.
	 */
	protected static void loadOtherObjects(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().otherObjects;
		for (int i = 0; i < root.getChildren().size(); ++i) {
			XmlWriter node = (XmlWriter) root.getChildren().elementAt(i);
			DataRecord record = new DataRecord();
			fillRecord(record, node);
			registry.put(node.getAttribute("36"), record);
		}
	}

	/**
	 * Shared by the usable object, weapon, armour and other object loaders. Quest item only for the
	 * exact text "true".
	 */
	private static void fillRecord(DataRecord record, XmlWriter xml) {
		record.name = xml.getAttribute("9");
		// The price has no default, so a missing "7D" throws NumberFormatException.
		record.price = Integer.parseInt(xml.getAttribute("7D"));
		record.infoText = xml.getAttribute("7C");
		record.questItem = "true".equals(xml.getAttribute("87"));
	}

	/**
	 * Unlike fillCreature, a missing npcX or npcY becomes 0 and a missing text becomes "".
	 */
	private static void fillHero(XmlWriter xml, CharacterState hero) {
		hero.inParty = "true".equals(xml.getAttribute("28"));
		hero.hidden = "true".equals(xml.getAttribute("37"));
		hero.restoresNpc = "true".equals(xml.getAttribute("81"));
		hero.npcX = xml.getIntAttribute("4", 0);
		hero.npcY = xml.getIntAttribute("5", 0);
		hero.npcMap = xml.getAttribute("3", "");
		hero.npcKey = xml.getAttribute("20", "");
		// Runs last, on the same node, so fillCreature also sets id from "9" and reads this node's
		// children.
		fillCreature(hero, xml);
	}

	/**
	 * Children are picked by name, and unknown names are ignored. Element talents and taos are added
	 * to existing values, while the five lists are replaced.
	 */
	private static void fillCreature(Creature creature, XmlWriter xml) {
		// The nine numeric attributes are parsed without defaults. Note that manoeuvreChance reads
		// "73" while taoChance reads "72".
		creature.spriteFrame = Integer.parseInt(xml.getAttribute("2A"));
		creature.weaponKey = xml.getAttribute("38");
		creature.armorKey = xml.getAttribute("39");
		creature.maxLife = Integer.parseInt(xml.getAttribute("50"));
		creature.maxChi = Integer.parseInt(xml.getAttribute("51"));
		creature.life = Integer.parseInt(xml.getAttribute("52"));
		creature.chi = Integer.parseInt(xml.getAttribute("53"));
		creature.id = xml.getAttribute("9");
		creature.tactic = xml.getAttribute("6F");
		creature.targetRule = xml.getAttribute("70");
		creature.objectChance = Integer.parseInt(xml.getAttribute("71"));
		creature.manoeuvreChance = Integer.parseInt(xml.getAttribute("73"));
		creature.taoChance = Integer.parseInt(xml.getAttribute("72"));
		creature.xp = Integer.parseInt(xml.getAttribute("74"));
		Enumeration children = xml.getChildren().elements();
		while (children.hasMoreElements()) {
			XmlWriter child = (XmlWriter) children.nextElement();
			String childName = child.getName();
			// Each element child sets the element value from "16" and then merges in its talent
			// children. A second child with the same element name overwrites the value and adds
			// more talents.
			if ("AIR".equals(childName)) {
				creature.airElement.value = Integer.parseInt(child.getAttribute("16"));
				fillTalents(creature.airElement, child.getChildren());
			} else if ("TERRE".equals(childName)) {
				creature.earthElement.value = Integer.parseInt(child.getAttribute("16"));
				fillTalents(creature.earthElement, child.getChildren());
			} else if ("EAU".equals(childName)) {
				creature.waterElement.value = Integer.parseInt(child.getAttribute("16"));
				fillTalents(creature.waterElement, child.getChildren());
			} else if ("FEU".equals(childName)) {
				creature.fireElement.value = Integer.parseInt(child.getAttribute("16"));
				fillTalents(creature.fireElement, child.getChildren());
			} else if ("32".equals(childName)) {
				CounterMap taos = creature.taos;
				Vector taoNodes = child.getChildren();
				Enumeration taoEnum = taoNodes.elements();
				while (taoEnum.hasMoreElements()) {
					XmlWriter taoNode = (XmlWriter) taoEnum.nextElement();
					taos.setValue(taoNode.getAttribute("36"), Integer.parseInt(taoNode.getAttribute("16")));
				}
			} else if ("3d".equals(childName)) {
				// Each of the five list children replaces its list with the "36" keys of its own
				// children. A list with no matching child keeps its earlier contents.
				copyElements(creature.manoeuvres, child.getChildren());
			} else if ("4e".equals(childName)) {
				copyElements(creature.usableObjects, child.getChildren());
			} else if ("83".equals(childName)) {
				copyElements(creature.otherObjects, child.getChildren());
			} else if ("5b".equals(childName)) {
				copyElements(creature.weapons, child.getChildren());
			} else if ("7e".equals(childName)) {
				copyElements(creature.armors, child.getChildren());
			}
		}
	}
	
	/**
	 * Clears target before appending, so an empty nodes vector leaves target empty.
	 */
	private static void copyElements(Vector target, Vector nodes) {
		target.removeAllElements();
		Enumeration nodeEnum = nodes.elements();
		while (nodeEnum.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodeEnum.nextElement();
			target.addElement(node.getAttribute("36"));
		}
	}
	
	/**
	 * Adds or overwrites talents without clearing, so earlier talents stay.
	 */
	private static void fillTalents(Stat stat, Vector nodes) {
		Enumeration nodeEnum = nodes.elements();
		while (nodeEnum.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodeEnum.nextElement();
			stat.talents.setValue(node.getAttribute("36"), Integer.parseInt(node.getAttribute("16")));
		}
	}

	/**
	 * Stream-parses "<mapName>.tmx" through a TmxMapReader and returns the MapLayers it built. An
	 * IOException is only printed, and whatever the reader built so far is still returned. The
	 * outer catch passes every throwable, including the checked StateException, through
	 * rethrowUnchecked, so the method needs no throws clause.
	 */
	public static MapLayers loadMap(String mapName) {
		try {
			TmxMapReader mapReader = new TmxMapReader(mapName);
			XmlParser parser = new XmlParser(mapReader);
			try {
				parser.parse(ResourceLoader.openResource(mapName + ".tmx"));
			}
			catch (OutOfMemoryError ome) {
				new StringBuffer().append("Chargeur:chargeMap:KO:").append(mapName).toString();
				throw new StateException();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// Asks for a collection after the parse, before the map is handed back.
			System.gc();
			return mapReader.map;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased at runtime, so the original
		// throwable is thrown as it is. The RuntimeException return type only lets callers write
		// "throw rethrowUnchecked(...)".
		throw (T) thrown;
	}
	
}

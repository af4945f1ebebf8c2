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
	 * Parses a bundled resource. Out of memory, parse errors and I/O errors all become a
	 * StateException.
	 */
	protected static XmlWriter loadXmlFile(String s) throws StateException {
		XmlWriter xml = new XmlWriter();
        try {
        	xml.parse(new InputStreamReader(ResourceLoader.openResource(s)));
        }
        catch (OutOfMemoryError ome) {
			new StringBuffer().append("getContenuXMLFichier\n").append(s).toString();
            throw new StateException();
        }
        catch (XmlParseException xpe) {
			new StringBuffer().append("getContenuXMLRMS:parseError:\n").append(s).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
			new StringBuffer().append("getContenuXMLRMS:IOException:\n").append(s).toString();
            throw new StateException();
        }
        return xml;
	}

	/**
	 * Same as loadXmlFile, but reads the named record from RecordStorage instead of a resource.
	 */
	protected static XmlWriter loadXmlFromBytes(String s) throws StateException {
		XmlWriter xml = new XmlWriter();
        try {
        	xml.parse(new InputStreamReader(new ByteArrayInputStream(RecordStorage.loadRecord(s))));
        }
        catch (OutOfMemoryError ome) {
			new StringBuffer().append("getContenuXMLRMS\n").append(s).toString();
            throw new StateException();
        }
        catch (XmlParseException xpe) {
			new StringBuffer().append("getContenuXMLRMS:parseError:\n").append(s).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
			new StringBuffer().append("getContenuXMLRMS:IOException:\n").append(s).toString();
            throw new StateException();
        }
        return xml;
	}

	/**
	 * An I/O error is only printed, so loading goes on without the tasks. Only out of memory fails
	 * the call.
	 */
	protected static void loadTasks(String f) throws StateException {
		XmlParser parser = new XmlParser(new MapEntryLoader());
        try {
        	parser.parse(ResourceLoader.openResource(f));
        }
        catch (OutOfMemoryError ome) {
            new StringBuffer().append("chargeTaches\n").append(f).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
	}

	/**
	 * Same error rules as loadTasks.
	 */
	protected static void loadDialogues(String f) throws StateException {
		XmlParser parser = new XmlParser(new RecordParser());
        try {
        	parser.parse(ResourceLoader.openResource(f));
        }
        catch (OutOfMemoryError ome) {
            new StringBuffer().append("chargeDialogues\n").append(f).toString();
            throw new StateException();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
	}

	/**
	 * With no stored options record, the current settings stay as they are. The record is read
	 * twice: once here and once inside loadXmlFromBytes.
	 */
	public static void loadOptions() throws StateException {
		SoundSettings options = GameContext.getInstance().statDefinitions;
		if (RecordStorage.loadRecord("rmsoptions") != null) {
			XmlWriter data = loadXmlFromBytes("rmsoptions");
			// Only the exact text "true" turns a flag on; any other value or none turns it off.
			options.musicEnabled = "true".equals(data.getAttribute("6B"));
			options.soundEnabled = "true".equals(data.getAttribute("6C"));
			// 50 is the fallback volume given to getIntAttribute.
			options.volume = data.getIntAttribute("6D", 50);
		}
	}

	/**
	 * Each child becomes a Condition keyed by attribute "36", and a duplicate key replaces the
	 * earlier entry. A non-numeric number attribute throws NumberFormatException and stops the
	 * remaining nodes.
	 */
	protected static void loadUnits(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().itemsByName;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			Condition condition;
			(condition = new Condition()).column = Integer.parseInt(node.getAttribute("A"));
			condition.row = Integer.parseInt(node.getAttribute("B"));
			condition.cost = Integer.parseInt(node.getAttribute("4"));
			condition.turns = Integer.parseInt(node.getAttribute("5"));
			condition.name = node.getAttribute("8");
			// The registry key comes from "36", not from this id.
			condition.id = node.getAttribute("9");
			Enumeration triggers = node.getChildren().elements();
			while (triggers.hasMoreElements()) {
				XmlWriter trigger = (XmlWriter) triggers.nextElement();
				condition.triggerIds.addElement(trigger.getAttribute("36"));
			}
			registry.put(node.getAttribute("36"), condition);
		}
	}

	/**
	 * Fills the hero instance already held by ResourceRegistry instead of a new one. Every "1e"
	 * child is applied in turn, so later ones overwrite earlier values.
	 */
	protected static void loadHero(XmlWriter root) {
		CharacterState hero;
		((Entity) (hero = ResourceRegistry.getInstance().resources)).name = root.getAttribute("3");
		hero.cost = Integer.parseInt(root.getAttribute("4"));
		hero.turns = Integer.parseInt(root.getAttribute("5"));
		hero.gold = Integer.parseInt(root.getAttribute("78"));
		Vector children = root.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			XmlWriter child;
			if ((child = (XmlWriter) children.elementAt(i)).getName().equals("1e")) {
				fillNpc(child, hero);
			}
		}
	}

	/**
	 * Counters come only from "79" children. All other children are read by fillEntity.
	 */
	protected static void loadItems(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().groups;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			ExtendedState state;
			(state = new ExtendedState()).visited = "true".equals(node.getAttribute("1F"));
			state.level = Integer.parseInt(node.getAttribute("78"));
			CounterMap counters = state.stats2;
			Vector children = node.getChildren();
			for (int i = 0; i < children.size(); ++i) {
				XmlWriter child;
				if ((child = (XmlWriter) children.elementAt(i)).getName().equals("79")) {
					counters.setValue(child.getAttribute("36"), Integer.parseInt(child.getAttribute("16")));
				}
			}
			fillEntity(state, node);
			registry.put(node.getAttribute("36"), state);
		}
	}

	protected static void loadNpcs(XmlWriter root) {
		Hashtable registry = ResourceRegistry.getInstance().resourceMap;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			CharacterState npc = new CharacterState();
			fillNpc(node, npc);
			registry.put(node.getAttribute("36"), npc);
		}
	}

	protected static void loadMonsters(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().playerUnits;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			TextEntry entry;
			fillZone(entry = new TextEntry(), node);
			entry.label = node.getAttribute("3F");
			entry.description = node.getAttribute("55");
			Enumeration children = node.getChildren().elements();
			while (children.hasMoreElements()) {
				XmlWriter child = (XmlWriter) children.nextElement();
				LabelledValue value;
				(value = new LabelledValue()).label = child.getAttribute("56");
				value.value = Integer.parseInt(child.getAttribute("57"));
				entry.items.addElement(value);
			}
			registry.put(node.getAttribute("36"), entry);
		}
	}

	protected static void loadSkills(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().enemyUnits;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			ItemRecord record;
			fillZone(record = new ItemRecord(), node);
			record.count2 = Integer.parseInt(node.getAttribute("5E"));
			record.description = node.getAttribute("3F");
			record.label = node.getAttribute("5D");
			registry.put(node.getAttribute("36"), record);
		}
	}

	protected static void loadTerrains(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().allyUnits;
		Enumeration nodes = root.getChildren().elements();
		while (nodes.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodes.nextElement();
			Size size;
			fillZone(size = new Size(), node);
			size.width = Integer.parseInt(node.getAttribute("80"));
			size.height = Integer.parseInt(node.getAttribute("85"));
			registry.put(node.getAttribute("36"), size);
		}
	}

	protected static void loadZones(XmlWriter root) {
		Hashtable registry = UnitRegistry.getInstance().neutralUnits;
		// Children are fetched again on every pass, both for the bound and for the element.
		for (int i = 0; i < root.getChildren().size(); ++i) {
			XmlWriter node = (XmlWriter) root.getChildren().elementAt(i);
			DataRecord record;
			fillZone(record = new DataRecord(), node);
			registry.put(node.getAttribute("36"), record);
		}
	}

	/**
	 * Shared by the monster, skill, terrain and zone loaders. Enabled only for the exact text
	 * "true".
	 */
	private static void fillZone(DataRecord record, XmlWriter xml) {
		record.key = xml.getAttribute("9");
		record.count = Integer.parseInt(xml.getAttribute("7D"));
		record.value = xml.getAttribute("7C");
		record.enabled = "true".equals(xml.getAttribute("87"));
	}

	/**
	 * Unlike fillEntity, a missing level or experience becomes 0 and a missing text becomes "".
	 */
	private static void fillNpc(XmlWriter xml, CharacterState npc) {
		npc.enabled = "true".equals(xml.getAttribute("28"));
		npc.hidden = "true".equals(xml.getAttribute("37"));
		npc.selected = "true".equals(xml.getAttribute("81"));
		npc.level = xml.getIntAttribute("4", 0);
		npc.experience = xml.getIntAttribute("5", 0);
		npc.name2 = xml.getAttribute("3", "");
		npc.title = xml.getAttribute("20", "");
		fillEntity(npc, xml);
	}

	/**
	 * Children are picked by name, and unknown names are ignored. Element tags and stats are added
	 * to existing values, while the five lists are replaced.
	 */
	private static void fillEntity(Creature entity, XmlWriter xml) {
		entity.initiative = Integer.parseInt(xml.getAttribute("2A"));
		entity.currentSkillKey = xml.getAttribute("38");
		entity.currentWeaponKey = xml.getAttribute("39");
		entity.maxEnergy = Integer.parseInt(xml.getAttribute("50"));
		entity.maxHealth = Integer.parseInt(xml.getAttribute("51"));
		entity.energy = Integer.parseInt(xml.getAttribute("52"));
		entity.health = Integer.parseInt(xml.getAttribute("53"));
		((Entity) (entity)).id = xml.getAttribute("9");
		entity.displayName = xml.getAttribute("6F");
		entity.description = xml.getAttribute("70");
		entity.power = Integer.parseInt(xml.getAttribute("71"));
		entity.agility = Integer.parseInt(xml.getAttribute("73"));
		entity.armor = Integer.parseInt(xml.getAttribute("72"));
		entity.wisdom = Integer.parseInt(xml.getAttribute("74"));
		Enumeration children = xml.getChildren().elements();
		while (children.hasMoreElements()) {
			XmlWriter child;
			String childName = (child = (XmlWriter) children.nextElement()).getName();
			if ("AIR".equals(childName)) {
				entity.airElement.value = Integer.parseInt(child.getAttribute("16"));
				fillSlots(entity.airElement, child.getChildren());
			} else if ("TERRE".equals(childName)) {
				entity.earthElement.value = Integer.parseInt(child.getAttribute("16"));
				fillSlots(entity.earthElement, child.getChildren());
			} else if ("EAU".equals(childName)) {
				entity.waterElement.value = Integer.parseInt(child.getAttribute("16"));
				fillSlots(entity.waterElement, child.getChildren());
			} else if ("FEU".equals(childName)) {
				entity.fireElement.value = Integer.parseInt(child.getAttribute("16"));
				fillSlots(entity.fireElement, child.getChildren());
			} else if ("32".equals(childName)) {
				CounterMap stats = entity.stats;
				Vector statNodes = child.getChildren();
				CounterMap counters = stats;
				Enumeration statEnum = statNodes.elements();
				while (statEnum.hasMoreElements()) {
					XmlWriter statNode = (XmlWriter) statEnum.nextElement();
					counters.setValue(statNode.getAttribute("36"), Integer.parseInt(statNode.getAttribute("16")));
				}
			} else if ("3d".equals(childName)) {
				copyElements(entity.items, child.getChildren());
			} else if ("4e".equals(childName)) {
				copyElements(entity.spells, child.getChildren());
			} else if ("83".equals(childName)) {
				copyElements(entity.artifacts, child.getChildren());
			} else if ("5b".equals(childName)) {
				copyElements(entity.skills, child.getChildren());
			} else if ("7e".equals(childName)) {
				copyElements(entity.weapons, child.getChildren());
			}
		}
	}
	
	/**
	 * Clears the target first, so a repeated child name keeps only the last list.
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
	 * Adds or overwrites tags without clearing, so earlier tags stay.
	 */
	private static void fillSlots(Stat stat, Vector nodes) {
		Enumeration nodeEnum = nodes.elements();
		while (nodeEnum.hasMoreElements()) {
			XmlWriter node = (XmlWriter) nodeEnum.nextElement();
			stat.tags.setValue(node.getAttribute("36"), Integer.parseInt(node.getAttribute("16")));
		}
	}

	/**
	 * An I/O error is only printed, and the partly filled map is returned. StateException and
	 * every other throwable pass through unchecked, so callers need no throws clause.
	 */
	public static MapLayers loadMap(String n) {
		try {
			TmxMapReader xmlReader = new TmxMapReader(n);
			XmlParser parser = new XmlParser(xmlReader);
			try {
				parser.parse(ResourceLoader.openResource(n + ".tmx"));
			}
			catch (OutOfMemoryError ome) {
				new StringBuffer().append("Chargeur:chargeMap:KO:").append(n).toString();
				throw new StateException();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			System.gc();
			return xmlReader.map;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates unchanged. The return type only
		// lets callers write "throw".
		throw (T) thrown;
	}
	
}

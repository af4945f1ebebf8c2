package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static-only; writes the game state as XML into several named records.
 */
public final class SaveManager extends EmptyHolder
{
    private SaveManager()
    {
    }

    /**
     * Records are written one after another: hero, three NPC parts, two hero parts, quest stack,
     * visited cells, then options. A failure part-way leaves the earlier records already passed to
     * saveRecord. Synchronized so two saves cannot interleave.
     */
    public static synchronized void save()
    {
        Hashtable firstNpcs = new Hashtable();
        Hashtable secondNpcs = new Hashtable();
        Hashtable thirdNpcs = new Hashtable();
        Hashtable firstHeroes = new Hashtable();
        Hashtable secondHeroes = new Hashtable();

        try {
            XmlWriter writer = new XmlWriter();
            writer.startElement("2");

            // The current hero gets its own record, with "" as the key in its hero element.
            CharacterState hero = ResourceRegistry.getInstance().resources;

            writer.setAttribute("3",
                            (Object) ((Entity) hero).name);
            writer.setAttribute("4", hero.cost);
            writer.setAttribute("5", hero.turns);
            writer.setAttribute("78", hero.gold);
            writer.addChild(serializeHero(hero, ""));
            RecordStorage.saveRecord("rmspropheros", writer.toBytes());

            // NPCs are split by Hashtable enumeration order into three records, and the last takes
            // the remainder. For example, 10 NPCs give 3, 3 and 4. Any NPC can land in any of the
            // three. Empty parts still get a record with an empty root element.
            int npcThird = ResourceRegistry.getInstance().itemsByName.size() / 3;
            int npcIndex = 0;
            Enumeration npcKeys = ResourceRegistry.getInstance().itemsByName.keys();

            while (npcKeys.hasMoreElements()) {
                String npcKey = (String) npcKeys.nextElement();
                Condition npc = (Condition) ResourceRegistry.getInstance().itemsByName.get(npcKey);

                if (npcIndex < npcThird) {
                    firstNpcs.put(npcKey, npc);
                } else if (npcIndex < npcThird << 1) {
                    secondNpcs.put(npcKey, npc);
                } else {
                    thirdNpcs.put(npcKey, npc);
                }

                npcIndex++;
            }

            RecordStorage.saveRecord("rmspnj1",
                                     serializeNpcs(firstNpcs).toBytes());
            RecordStorage.saveRecord("rmspnj2",
                                     serializeNpcs(secondNpcs).toBytes());
            RecordStorage.saveRecord("rmspnj3",
                                     serializeNpcs(thirdNpcs).toBytes());

            // Same scheme in halves: 5 heroes give 2 and 3. With fewer than 2, the first record is
            // empty.
            int heroHalf = ResourceRegistry.getInstance().resourceMap.size() / 2;
            int heroIndex = 0;
            Enumeration heroKeys = ResourceRegistry.getInstance().resourceMap
                              .keys();

            while (heroKeys.hasMoreElements()) {
                String heroKey = (String) heroKeys.nextElement();
                CharacterState otherHero = (CharacterState) ResourceRegistry.getInstance().resourceMap.get(heroKey);

                if (heroIndex < heroHalf) {
                    firstHeroes.put(heroKey, otherHero);
                } else {
                    secondHeroes.put(heroKey, otherHero);
                }

                heroIndex++;
            }

            RecordStorage.saveRecord("rmsheross1",
                                     serializeHeroes(firstHeroes).toBytes());
            RecordStorage.saveRecord("rmsheross2",
                                     serializeHeroes(secondHeroes).toBytes());
            RecordStorage.saveRecord("rmsdlgjoues",
                                     serializeSkills().toBytes());
            RecordStorage.saveRecord("rmstchjoues",
                                     serializeItems().toBytes());

            writer = new XmlWriter();
            writer.startElement("6a");

            SoundSettings settings = GameContext.getInstance().statDefinitions;
            writer.setAttribute("6B", new Boolean(settings.musicEnabled));
            writer.setAttribute("6C", new Boolean(settings.soundEnabled));
            writer.setAttribute("6D", settings.volume);
            RecordStorage.saveRecord("rmsoptions", writer.toBytes());
        } catch (OutOfMemoryError e) {
            throw rethrowUnchecked(new StateException());
        }

        System.gc();
    }

    /**
     * One child per questStack entry, carrying that entry under attribute 36.
     */
    private static XmlWriter serializeSkills()
    {
        XmlWriter x = new XmlWriter();
        x.startElement("67");

        Vector entries = QuestManager.getInstance().questStack;

        for (int i = 0; i < entries.size(); i++) {
            XmlWriter child = new XmlWriter();
            child.startElement("66");
            child.setAttribute("36", entries.elementAt(i));
            x.addChild(child);
        }

        return x;
    }

    /**
     * One child per visited cell, holding its name and tile coordinates.
     */
    private static XmlWriter serializeItems()
    {
        XmlWriter x = new XmlWriter();
        x.startElement("69");

        Vector cells = GameSession.getInstance().visitedCells;

        for (int i = 0; i < cells.size(); i++) {
            XmlWriter dataRecord = new XmlWriter();
            GridKey param = (GridKey) cells.elementAt(i);
            dataRecord.startElement("68");
            dataRecord.setAttribute("8", (Object) param.name);
            dataRecord.setAttribute("12", param.tileX);
            dataRecord.setAttribute("13", param.tileY);
            x.addChild(dataRecord);
        }

        return x;
    }

    private static XmlWriter serializeHeroes(Hashtable heroes)
    {
        XmlWriter x = new XmlWriter();
        x.startElement("1d");

        Enumeration keys = heroes.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            XmlWriter child = serializeHero((CharacterState) heroes.get(key), key);
            x.addChild(child);
        }

        return x;
    }

    /**
     * AIR, EAU, TERRE and FEU hold the four element stats. The string lists follow, each under its
     * own list/item tag pair.
     */
    private static XmlWriter serializeHero(CharacterState hero, String key)
    {
        XmlWriter x = new XmlWriter();
        x.startElement("1e");
        x.setAttribute("36", (Object) key);
        x.setAttribute("28", new Boolean(hero.enabled));
        x.setAttribute("37", new Boolean(hero.hidden));
        x.setAttribute("2A", hero.initiative);
        x.setAttribute("38",
                       (Object) ((Creature) hero).currentSkillKey);
        x.setAttribute("39",
                       (Object) hero.currentWeaponKey);
        x.setAttribute("50", hero.maxEnergy);
        x.setAttribute("51", hero.maxHealth);
        x.setAttribute("52", hero.energy);
        x.setAttribute("53", hero.health);
        x.setAttribute("9", (Object) ((Entity) hero).id);
        x.setAttribute("6F", (Object) hero.displayName);
        x.setAttribute("70", (Object) hero.description);
        x.setAttribute("71", hero.power);
        x.setAttribute("72", hero.armor);
        x.setAttribute("73",
                       hero.agility);
        x.setAttribute("74",
                       hero.wisdom);
        x.setAttribute("81", new Boolean(hero.selected));
        x.setAttribute("4", hero.level);
        x.setAttribute("5", hero.experience);
        x.setAttribute("3", (Object) hero.name2);
        x.setAttribute("20", (Object) hero.title);
        x.addChild(serializeStat("AIR", hero.airElement));
        x.addChild(serializeStat("EAU", hero.waterElement));
        x.addChild(serializeStat("TERRE", hero.earthElement));
        x.addChild(serializeStat("FEU", hero.fireElement));

        XmlWriter statsNode = new XmlWriter();
        statsNode.startElement("32");

        CounterMap stats = ((Creature) hero).stats;
        Enumeration statKeys = stats.getKeys();

        while (statKeys.hasMoreElements()) {
            String statKey = (String) statKeys.nextElement();
            XmlWriter statNode = new XmlWriter();
            statNode.startElement("33");
            statNode.setAttribute("36", (Object) statKey);
            statNode.setAttribute("16",
                            stats.getValue(statKey));
            statsNode.addChild(statNode);
        }

        x.addChild(statsNode);
        x.addChild(serializeStrings(((Creature) hero).items, "3d",
                                    "3e"));
        x.addChild(serializeStrings(hero.spells, "4e", "4f"));
        x.addChild(serializeStrings(hero.artifacts, "83", "84"));
        x.addChild(serializeStrings(hero.skills, "5b", "5c"));
        x.addChild(serializeStrings(hero.weapons, "7e", "7f"));

        return x;
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException.
     */
    private static XmlWriter serializeStrings(Vector values, String listTag,
            String itemTag)
    {
        XmlWriter x = new XmlWriter();
        x.startElement(listTag);

        for (int i = 0; i < values.size(); i++) {
            String value = (String) values.elementAt(i);
            XmlWriter child = new XmlWriter();
            child.startElement(itemTag);
            child.setAttribute("36", (Object) value);
            x.addChild(child);
        }

        return x;
    }

    /**
     * Writes the stat value, then one child per tag key with its count.
     */
    private static XmlWriter serializeStat(String tag, Stat stat)
    {
        XmlWriter x = new XmlWriter();
        x.startElement(tag);
        x.setAttribute("16", stat.value);

        Enumeration tagKeys = stat.tags.getKeys();

        while (tagKeys.hasMoreElements()) {
            String tagKey = (String) tagKeys.nextElement();
            XmlWriter child = new XmlWriter();
            child.startElement("31");
            child.setAttribute("36", (Object) tagKey);
            child.setAttribute("16",
                            stat.tags.getValue(tagKey));
            x.addChild(child);
        }

        return x;
    }

    /**
     * Each NPC element lists its trigger ids as child elements.
     */
    private static XmlWriter serializeNpcs(Hashtable npcs)
    {
        XmlWriter x = new XmlWriter();
        x.startElement("6");

        Enumeration keys = npcs.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Condition npc = (Condition) npcs.get(key);
            XmlWriter npcNode = new XmlWriter();
            npcNode.startElement("7");
            npcNode.setAttribute("B", npc.row);
            npcNode.setAttribute("A", npc.column);
            npcNode.setAttribute("36", (Object) key);
            npcNode.setAttribute("8", (Object) npc.name);
            npcNode.setAttribute("4", npc.cost);
            npcNode.setAttribute("5", npc.turns);
            npcNode.setAttribute("9", (Object) npc.id);

            Enumeration triggers = npc.triggerIds.elements();

            while (triggers.hasMoreElements()) {
                String triggerId = (String) triggers.nextElement();
                XmlWriter triggerNode = new XmlWriter();
                triggerNode.startElement("17");
                triggerNode.setAttribute("36", (Object) triggerId);
                npcNode.addChild(triggerNode);
            }

            x.addChild(npcNode);
        }

        return x;
    }

    // Lets save() throw the checked StateException without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets the
        // original StateException propagate unchanged. The return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}

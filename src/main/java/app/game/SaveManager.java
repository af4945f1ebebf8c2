/*
 * Writes the whole game state to named record stores as XML built with XmlWriter. save runs a
 * fixed sequence: the main hero with map, position and gold, then the NPC table split across three
 * records, the other heroes split across two, the played quest list, the visited cells and the
 * sound options. Each record comes from a serialize helper that turns one part of the state into
 * an element tree. The main hero and the other heroes share serializeHero, which uses
 * serializeStat and serializeStrings for nested data. Element and attribute names are short codes,
 * and attribute 36 carries an entry's key throughout.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SaveManager extends EmptyHolder
{
    /**
     * Only static members; no instances are made.
     */
    private SaveManager()
    {
    }

    /**
     * Records are written one after another: hero, three NPC parts, two hero parts, played quests,
     * visited cells, then options. A failure part-way leaves the earlier records already passed to
     * saveRecord. Synchronized so two saves cannot interleave.
     */
    public static synchronized void save()
    {
        // Buckets filled below from the registry tables. They hold references to the same objects
        // as the registry.
        Hashtable firstNpcs = new Hashtable();
        Hashtable secondNpcs = new Hashtable();
        Hashtable thirdNpcs = new Hashtable();
        Hashtable firstHeroes = new Hashtable();
        Hashtable secondHeroes = new Hashtable();

        try {
            XmlWriter writer = new XmlWriter();
            // Root of the main hero record, with map name, position and gold as attributes and the
            // hero element as its only child.
            writer.setName("2");

            CharacterState hero = ResourceRegistry.getInstance().hero;

            writer.setAttribute("3",
                            hero.mapName);
            writer.setAttribute("4", hero.x);
            writer.setAttribute("5", hero.y);
            writer.setAttribute("78", hero.gold);
            // The main hero is written with an empty key, while the other heroes carry their table
            // key.
            writer.addChild(serializeHero(hero, ""));
            RecordStorage.saveRecord("rmspropheros", writer.toBytes());

            // Integer division sets the split, and any remainder goes to the third record. For
            // example, 10 NPCs give 3: positions 0 to 2 go to the first table, 3 to 5 to the
            // second and 6 to 9 to the third. With fewer than 3 NPCs, all go to the third, and the
            // first two records hold empty roots.
            int npcThird = ResourceRegistry.getInstance().npcs.size() / 3;
            int npcIndex = 0;
            // Hashtable enumeration order is not fixed, so which NPC lands in which record can
            // differ between saves; every NPC is still written exactly once.
            Enumeration npcKeys = ResourceRegistry.getInstance().npcs.keys();

            while (npcKeys.hasMoreElements()) {
                String npcKey = (String) npcKeys.nextElement();
                Condition npc = (Condition) ResourceRegistry.getInstance().npcs.get(npcKey);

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

            // Same scheme in halves: 5 heroes give 2, so positions 0 and 1 go to the first record
            // and 2 to 4 to the second.
            int heroHalf = ResourceRegistry.getInstance().heroes.size() / 2;
            int heroIndex = 0;
            Enumeration heroKeys = ResourceRegistry.getInstance().heroes
                              .keys();

            while (heroKeys.hasMoreElements()) {
                String heroKey = (String) heroKeys.nextElement();
                CharacterState otherHero = (CharacterState) ResourceRegistry.getInstance().heroes.get(heroKey);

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
            // Each of these two records holds its whole list in one element.
            RecordStorage.saveRecord("rmsdlgjoues",
                                     serializePlayedDialogues().toBytes());
            RecordStorage.saveRecord("rmstchjoues",
                                     serializeVisitedCells().toBytes());

            // The options get a fresh writer with their own root.
            writer = new XmlWriter();
            writer.setName("6a");

            SoundSettings settings = GameContext.getInstance().soundSettings;
            writer.setAttribute("6B", new Boolean(settings.musicEnabled));
            writer.setAttribute("6C", new Boolean(settings.vibrationEnabled));
            writer.setAttribute("6D", settings.volume);
            RecordStorage.saveRecord("rmsoptions", writer.toBytes());
        } catch (OutOfMemoryError e) {
            throw rethrowUnchecked(new StateException());
        }

        // Runs only after every record was written, because the catch always throws.
        System.gc();
    }

    /**
     * One child per playedQuests entry, carrying that entry under attribute 36.
     */
    private static XmlWriter serializePlayedDialogues()
    {
        // Root element with one child per entry, in list order.
        XmlWriter root = new XmlWriter();
        root.setName("67");

        Vector entries = QuestManager.getInstance().playedQuests;

        for (int i = 0; i < entries.size(); i++) {
            XmlWriter child = new XmlWriter();
            child.setName("66");
            child.setAttribute("36", entries.elementAt(i));
            root.addChild(child);
        }

        return root;
    }

    private static XmlWriter serializeVisitedCells()
    {
        XmlWriter root = new XmlWriter();
        root.setName("69");

        // Each visited cell becomes a child holding its name and tile coordinates.
        Vector cells = GameSession.getInstance().visitedCells;

        for (int i = 0; i < cells.size(); i++) {
            XmlWriter cellNode = new XmlWriter();
            GridKey cell = (GridKey) cells.elementAt(i);
            cellNode.setName("68");
            cellNode.setAttribute("8", cell.name);
            cellNode.setAttribute("12", cell.tileX);
            cellNode.setAttribute("13", cell.tileY);
            root.addChild(cellNode);
        }

        return root;
    }

    /**
     * Each child is a full hero element labelled with its table key; an empty table gives an empty
     * root.
     */
    private static XmlWriter serializeHeroes(Hashtable heroes)
    {
        XmlWriter root = new XmlWriter();
        root.setName("1d");

        Enumeration keys = heroes.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            XmlWriter child = serializeHero((CharacterState) heroes.get(key), key);
            root.addChild(child);
        }

        return root;
    }

    /**
     * Builds one hero element: scalar fields as attributes, then child elements for the four
     * stats, the tao counts and five string lists, in that order.
     */
    private static XmlWriter serializeHero(CharacterState hero, String key)
    {
        XmlWriter heroNode = new XmlWriter();
        heroNode.setName("1e");
        heroNode.setAttribute("36", key);
        heroNode.setAttribute("28", new Boolean(hero.inParty));
        heroNode.setAttribute("37", new Boolean(hero.hidden));
        heroNode.setAttribute("2A", hero.spriteFrame);
        heroNode.setAttribute("38",
                       hero.weaponKey);
        heroNode.setAttribute("39",
                       hero.armorKey);
        heroNode.setAttribute("50", hero.maxLife);
        heroNode.setAttribute("51", hero.maxChi);
        heroNode.setAttribute("52", hero.life);
        heroNode.setAttribute("53", hero.chi);
        heroNode.setAttribute("9", hero.id);
        heroNode.setAttribute("6F", hero.tactic);
        heroNode.setAttribute("70", hero.targetRule);
        heroNode.setAttribute("71", hero.objectChance);
        heroNode.setAttribute("72", hero.taoChance);
        heroNode.setAttribute("73",
                       hero.manoeuvreChance);
        heroNode.setAttribute("74",
                       hero.xp);
        // These fields reuse codes 3, 4 and 5, which the main record uses for map and position,
        // inside the hero element.
        heroNode.setAttribute("81", new Boolean(hero.restoresNpc));
        heroNode.setAttribute("4", hero.npcX);
        heroNode.setAttribute("5", hero.npcY);
        heroNode.setAttribute("3", hero.npcMap);
        heroNode.setAttribute("20", hero.npcKey);
        heroNode.addChild(serializeStat("AIR", hero.airElement));
        heroNode.addChild(serializeStat("EAU", hero.waterElement));
        heroNode.addChild(serializeStat("TERRE", hero.earthElement));
        heroNode.addChild(serializeStat("FEU", hero.fireElement));

        XmlWriter taosNode = new XmlWriter();
        taosNode.setName("32");

        // One child per tao key with its count under attribute 16, the same layout serializeStat
        // uses for talents.
        CounterMap taos = hero.taos;
        Enumeration taoKeys = taos.getKeys();

        while (taoKeys.hasMoreElements()) {
            String taoKey = (String) taoKeys.nextElement();
            XmlWriter taoNode = new XmlWriter();
            taoNode.setName("33");
            taoNode.setAttribute("36", taoKey);
            taoNode.setAttribute("16",
                            taos.getValue(taoKey));
            taosNode.addChild(taoNode);
        }

        heroNode.addChild(taosNode);
        // Each string list gets its own pair of list and item tags, so the five lists stay apart
        // in the output.
        heroNode.addChild(serializeStrings(hero.manoeuvres, "3d",
                                    "3e"));
        heroNode.addChild(serializeStrings(hero.usableObjects, "4e", "4f"));
        heroNode.addChild(serializeStrings(hero.otherObjects, "83", "84"));
        heroNode.addChild(serializeStrings(hero.weapons, "5b", "5c"));
        heroNode.addChild(serializeStrings(hero.armors, "7e", "7f"));

        return heroNode;
    }

    /**
     * Expects every element to be a String, since the cast throws otherwise. An empty Vector gives
     * an empty list element.
     */
    private static XmlWriter serializeStrings(Vector values, String listTag,
            String itemTag)
    {
        XmlWriter listNode = new XmlWriter();
        listNode.setName(listTag);

        for (int i = 0; i < values.size(); i++) {
            String value = (String) values.elementAt(i);
            XmlWriter child = new XmlWriter();
            child.setName(itemTag);
            child.setAttribute("36", value);
            listNode.addChild(child);
        }

        return listNode;
    }

    /**
     * Writes the stat value, then one child per talent key with its count.
     */
    private static XmlWriter serializeStat(String tag, Stat stat)
    {
        XmlWriter statNode = new XmlWriter();
        statNode.setName(tag);
        statNode.setAttribute("16", stat.value);

        Enumeration talentKeys = stat.talents.getKeys();

        while (talentKeys.hasMoreElements()) {
            String talentKey = (String) talentKeys.nextElement();
            XmlWriter child = new XmlWriter();
            child.setName("31");
            child.setAttribute("36", talentKey);
            child.setAttribute("16",
                            stat.talents.getValue(talentKey));
            statNode.addChild(child);
        }

        return statNode;
    }

    /**
     * Each NPC element lists its quest ids as child elements.
     */
    private static XmlWriter serializeNpcs(Hashtable npcs)
    {
        // Root of one NPC record; an empty table gives an empty root.
        XmlWriter root = new XmlWriter();
        root.setName("6");

        Enumeration keys = npcs.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Condition npc = (Condition) npcs.get(key);
            XmlWriter npcNode = new XmlWriter();
            npcNode.setName("7");
            // The NPC's table key goes under 36, beside its frames, map, position and id.
            npcNode.setAttribute("B", npc.portraitFrame);
            npcNode.setAttribute("A", npc.spriteFrame);
            npcNode.setAttribute("36", key);
            npcNode.setAttribute("8", npc.mapName);
            npcNode.setAttribute("4", npc.x);
            npcNode.setAttribute("5", npc.y);
            npcNode.setAttribute("9", npc.id);

            Enumeration questIds = npc.questIds.elements();

            while (questIds.hasMoreElements()) {
                String questId = (String) questIds.nextElement();
                XmlWriter questNode = new XmlWriter();
                questNode.setName("17");
                questNode.setAttribute("36", questId);
                npcNode.addChild(questNode);
            }

            root.addChild(npcNode);
        }

        return root;
    }

    // Lets save() throw the checked StateException without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged. A caller
        // writes throw before the call only to satisfy the compiler, and that throw is never
        // reached.
        throw (T) thrown;
    }
}

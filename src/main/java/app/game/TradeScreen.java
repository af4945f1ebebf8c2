package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Trading screen that cycles through entries: the player first, then every resource returned with
 * the flag set, and in merchant or drop mode a generated list entry last. items holds one panel
 * per distinct unit of the current entry, and selectedIndex points into it.
 */
public final class TradeScreen extends BaseScreen {
    private Vector entries = new Vector();
    public Vector items = new Vector();
    public int selectedIndex;
    private Vector itemNames;
    private SoftKeyHolder activeView;
    private SoftKeyHolder defaultView;
    private SoftKeyHolder messageView;
    private SoftKeyHolder inventoryView;
    private ThrowDialog quantityView;
    private ConfirmDialog statsView;

    private TextBlock titleLabel;
    private TextBlock creditsLabel;
    private int highlightColor;

    private int currentIndex;

    public boolean merchantMode;
    public boolean hasMerchant;
    private boolean closed;
    public int mode;

    public TradeScreen(int n, int n2) {
        super(n, n2);
    }

    /**
     * Rebuilds all screen state. It must run before the first paint, since it creates the views
     * and the title and credit labels that paint2 reads.
     */
    public final void update() {
        this.selectedIndex = 0;
        this.closed = false;
        this.highlightColor = 9444898;
        this.currentIndex = 0;

        this.entries.removeAllElements();
        ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
        CharacterState player = resourceRegistry.resources;
        this.entries.addElement(player);
        Hashtable boostedMembers = resourceRegistry.getResourcesByFlag(true);
        Enumeration enumeration = boostedMembers.elements();
        while (enumeration.hasMoreElements()) {
            this.entries.addElement(enumeration.nextElement());
        }

        this.updateCredits();

        // When hasMerchant is set, the screen opens on the player's own inventory in mode 0.
        // Otherwise a new entry titled with the merchant or drop text is built from itemNames,
        // appended last and selected, so currentIndex ends on it.
        if (this.hasMerchant) {
            this.showTitle(((Entity) this.getCurrentEntry()).id);
            Stack stack = this.getCurrentEntry().collectAllIds();
            player = ResourceRegistry.getInstance().resources;
            this.fillItems(stack, false, getCommerceSkill(player), ((Creature) player).currentSkillKey,
                    player.currentWeaponKey);
            this.mode = 0;
        } else {
            String string;
            if (this.merchantMode) {
                string = GameContext.translate("marchand");
                this.mode = 1;
            } else {
                string = GameContext.translate("drop");
                this.mode = 2;
            }
            CharacterState listEntry = new CharacterState();
            UnitRegistry registry = UnitRegistry.getInstance();
            Hashtable panels = new Hashtable();
            ((Entity) listEntry).id = string;
            for (int k2 = 0; k2 < this.itemNames.size(); ++k2) {
                String itemName = (String) this.itemNames.elementAt(k2);
                DataRecord record = registry.findUnit(itemName);
                // Same pricing as fillItems. Example with count 200 and commerce 3: the adjustment
                // is 200*3*10/100 = 60, so a merchant list (mode 1) prices at 200 - 60 = 140 and a
                // drop list at 100 + 60 = 160.
                int price = record.count * getCommerceSkill(
                        ResourceRegistry.getInstance().resources) * 10 / 100;
                int basePrice = record.count;
                if (this.mode == 1) {
                    price = -price;
                } else {
                    basePrice /= 2;
                }
                // These panels only collapse duplicates. Every name still goes into the list entry
                // once per occurrence, and selectEntry then rebuilds items from that entry.
                UnitInfoPanel entry = (UnitInfoPanel) panels.get(itemName);
                if (entry == null) {
                    entry = new UnitInfoPanel(record, itemName, price + basePrice, this.width, this.height);
                    panels.put(itemName, entry);
                } else {
                    entry.level++;
                }
                listEntry.addEntry(entry.unit, entry.name);
            }
            this.entries.addElement(listEntry);
            this.selectEntry(listEntry);
        }

        this.defaultView = new InventoryItemMenu(this, this.width, this.height);
        this.inventoryView = new DigitInputScreen(this, this.width, this.height);
        this.messageView = new OkDialog(this, this.width, this.height);
        this.quantityView = new ThrowDialog(this, this.width, this.height);
        this.statsView = new ConfirmDialog(this, this.width, this.height);
        this.showDefault();
        System.gc();
    }

    private void showTitle(String string) {
        this.titleLabel = new TextBlock(FontProvider.getTextFont(), 13421772,
                this.width, this.height);
        this.titleLabel.wrapText(string);
    }

    private void updateCredits() {
        this.creditsLabel = new TextBlock(FontProvider.getTextFont(), 13421772,
                this.width, this.height);
        StringBuffer stringBuffer = new StringBuffer(
                Integer.toString(ResourceRegistry.getInstance().resources.gold));
        stringBuffer.append(' ');
        stringBuffer.append(GameContext.translate("unite.credits"));
        this.creditsLabel.wrapText(stringBuffer.toString());
    }

    /**
     * Rebuilds items from unit codes, one panel per distinct code in first-seen order; a repeated
     * code raises that panel's level instead. bl selects buy pricing (base minus the commerce cut)
     * over sell pricing (half base plus the cut). Integer division truncates, so a count of 5 at
     * commerce 1 gives an adjustment of 50/100 = 0.
     */
    private void fillItems(Vector vector, boolean bl, int n, String string, String string2) {
        this.items.removeAllElements();
        UnitInfoPanel unitInfoPanel = null;
        UnitRegistry registry = UnitRegistry.getInstance();
        Hashtable hashtable = new Hashtable();
        for (int i2 = 0; i2 < vector.size(); ++i2) {
            String code = (String) vector.elementAt(i2);
            DataRecord record = registry.findUnit(code);
            // each commerce point shifts the price by 10% of the base value
            int n2 = record.count * n * 10 / 100;
            int n3 = record.count;
            if (bl) {
                n2 = -n2;
            } else {
                n3 /= 2;
            }
            unitInfoPanel = (UnitInfoPanel) hashtable.get(code);
            if (unitInfoPanel == null) {
                unitInfoPanel = new UnitInfoPanel(record, code, n2 + n3, this.width, this.height);
                hashtable.put(code, unitInfoPanel);
                this.items.addElement(unitInfoPanel);
            } else {
                unitInfoPanel.level++;
            }
        }
        // This pass marks the panels whose code matches either equipped key. Passing null for both
        // keys marks none, since equals(null) is false.
        for (int i3 = 0; i3 < vector.size(); ++i3) {
            String string3 = (String) vector.elementAt(i3);
            unitInfoPanel = (UnitInfoPanel) hashtable.get(string3);
            unitInfoPanel.showDetails(
                    string3.equals(string) || string3.equals(string2));
        }
    }

    /**
     * Once close() or collectDrops() has set closed, the next paint throws state 11 instead of
     * drawing.
     */
    public final void paint2(Graphics graphics) throws StateException {
        if (this.closed) {
            throw new StateException(11, new Hashtable());
        }
        int n4;
        // Throughout this drawing code, this.height is the horizontal extent and this.width the
        // vertical one.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.height, this.width);
        this.paintItemList(graphics);
        SoftKeyHolder softKeyHolder = this.activeView;
        TextBlock textBlock = softKeyHolder.getPanel();
        TextBlock textBlock2 = softKeyHolder.getTopLabel();
        TextBlock textBlock3 = softKeyHolder.getBottomLabel();
        // The soft-key row is as high as the left label, which every view has; OkDialog has no right.
        n4 = textBlock2 == null ? 0 : textBlock2.textHeight;
        // n is the top of the soft-key row and n2 the top of the panel band, with a 2-pixel rule
        // on each side of the panel. Example: width 320, soft-key label 20 high, panel 40 high gives
        // n = 300 and n2 = 256, and the band from 256 to 320 is 4 + 20 + 40 = 64 high.
        int n = this.width - n4;
        int n2 = n - 2 - textBlock.textHeight - 2;
        graphics.setColor(this.highlightColor);
        graphics.fillRect(0, 0, this.height, this.titleLabel.textHeight);
        graphics.fillRect(0, n2, this.height,
                4 + n4 + textBlock.textHeight);
        graphics.setColor(13421772);
        graphics.fillRect(0, this.titleLabel.textHeight, this.height, 2);
        graphics.fillRect(0, n2, this.height, 2);
        graphics.fillRect(0, n - 2, this.height, 2);
        int n5 = 0;
        int n6 = this.height - this.creditsLabel.textWidth;
        // Arrows only when there is another entry to cycle to.
        boolean bl = this.entries.size() != 1;
        if (bl) {
            // arrows on both sides of the title bar
            graphics.setColor(13421772);
            n5 = 0;
            int n3 = this.titleLabel.textHeight / 2;
            graphics.fillTriangle(n5, n3, n5 + n3, 0, n5 + n3,
                    this.titleLabel.textHeight);
            // The title starts just right of the left arrow, and the credits move left by half the
            // title height to clear the right arrow.
            n5 = 0 + (n3 + 1);
            graphics.fillTriangle(this.height, n3, this.height - n3,
                    0, this.height - n3, this.titleLabel.textHeight);
            n6 -= this.titleLabel.textHeight / 2;
        }
        this.titleLabel.paint(graphics, n5, 0);
        this.creditsLabel.paint(graphics, n6, 0);
        textBlock.paint(graphics, 0, n2 + 2);
        if (textBlock2 != null) {
            textBlock2.paint(graphics, 0, n);
        }
        if (textBlock3 != null) {
            textBlock3.paint(graphics, this.height - textBlock3.textWidth,
                    n);
        }
    }

    private void paintItemList(Graphics graphics) {
        // Five rows, each width/5 high. Row i2 shows item selectedIndex + i2 - 2, so the middle
        // row (2) is always the selected item and gets the green outline. Rows outside items stay
        // empty; selectedIndex 0 leaves rows 0 and 1 blank.
        int n5 = this.width / 5;
        for (int i2 = 0; i2 < 5; ++i2) {
            int n = this.selectedIndex + i2 - 3 + 1;
            if (n < 0 || n >= this.items.size())
                continue;
            int n2 = 0;
            int n3 = i2 * n5 + 1;
            int n4 = this.height - 2 - 0;
            int n6 = n5 - 2 - 0;
            graphics.setColor(this.highlightColor);
            graphics.fillRoundRect(n2 + 1, n3, n4, n6, 10, 10);
            if (i2 == 2) {
                graphics.setColor(65280);
            } else {
                graphics.setColor(13421772);
            }
            graphics.drawRoundRect(n2 + 1, n3, n4, n6, 10, 10);
            TextBlock textBlock = ((UnitInfoPanel) this.items.elementAt(n)).detailBox;
            textBlock.paint(graphics,
                    n2 + 1 + n4 / 2 - textBlock.textWidth / 2,
                    n3 + n6 / 2 - textBlock.textHeight / 2);
        }
    }

    /**
     * Returns null only for an empty list. Otherwise selectedIndex must be within items.
     */
    public final UnitInfoPanel getSelectedItem() {
        if (this.items.isEmpty()) {
            return null;
        }
        return (UnitInfoPanel) this.items.elementAt(this.selectedIndex);
    }

    private static int getCommerceSkill(CharacterState character) {
        return character.fireElement.tags.getValue("COMMERCE");
    }

    public final void keyPressed(int n) {
        this.activeView.onKey(n);
    }

    /**
     * Steps through entries, wrapping at both ends, and reloads the list for the new entry.
     */
    public final void moveSelection(boolean bl) {
        if (bl) {
            ++this.currentIndex;
            if (this.currentIndex == this.entries.size()) {
                this.currentIndex = 0;
            }
        } else {
            --this.currentIndex;
            if (this.currentIndex < 0) {
                this.currentIndex = this.entries.size() - 1;
            }
        }
        this.selectEntry((CharacterState) this.entries.elementAt(this.currentIndex));
    }

    /**
     * The merchant entry uses the player's commerce skill with buy pricing and marks nothing. Any
     * other entry uses its own skill and marks its equipped keys. Selecting resets selectedIndex
     * to 0 and syncs currentIndex, which becomes -1 if the entry is not in entries.
     */
    private void selectEntry(CharacterState entry) {
        this.showTitle(((Entity) entry).id);
        if (((Entity) entry).id.equals(GameContext.translate("marchand"))) {
            this.fillItems(entry.collectAllIds(), true,
                    getCommerceSkill(ResourceRegistry.getInstance().resources), null, null);
        } else {
            this.fillItems(entry.collectAllIds(), false, getCommerceSkill(entry),
                    ((Creature) entry).currentSkillKey, entry.currentWeaponKey);
        }
        this.currentIndex = this.entries.indexOf(entry);
        this.selectedIndex = 0;
        // Merchant and drop lists get a different highlight colour from character inventories.
        if (!((Entity) entry).id.equals(GameContext.translate("marchand")) && !((Entity) entry).id.equals(GameContext.translate("drop"))) {
            this.highlightColor = 9444898;
        } else {
            this.highlightColor = 102;
        }
    }

    public final void close() {
        this.closed = true;
    }

    /**
     * Counts the elements equal to string; string must not be null.
     */
    private static int countOccurrences(String string, Vector vector) {
        int count = 0;
        for (int i2 = 0; i2 < vector.size(); ++i2) {
            Object v = vector.elementAt(i2);
            if (!string.equals(v))
                continue;
            ++count;
        }
        return count;
    }

    public final CharacterState getCurrentEntry() {
        return (CharacterState) this.entries.elementAt(this.currentIndex);
    }

    public final void showInventory() {
        this.activeView = this.inventoryView;
    }

    public final void showStats() {
        this.activeView = this.statsView;
    }

    public final void showDefault() {
        this.activeView = this.defaultView;
    }

    /**
     * Records the quantity index, the selected panel and the current entry as the source for
     * confirmQuantity, transferItems and transferOne, then shows the quantity view.
     */
    public final void showQuantity(int n) {
        this.quantityView.setSelectedIndex(n);
        this.quantityView.setSavedTarget(this.getSelectedItem());
        if (this.currentIndex == this.entries.size()) {
            this.quantityView.setSavedPosition(new CharacterState());
        } else {
            this.quantityView.setSavedPosition(this.getCurrentEntry());
        }
        this.activeView = this.quantityView;
    }

    /**
     * Maps the result codes from equipSelected and the transfer methods to a translated message;
     * an unlisted code shows an empty message. Case 5 needs a selected ItemRecord and appends its
     * description title.
     */
    public final void showMessage(int n) {
        String string = "";
        switch (n) {
            case 13: {
                string = GameContext.translate("erreur.objet.quete");
                break;
            }
            case 4: {
                string = GameContext.translate("armure.equipee");
                break;
            }
            case 3: {
                string = GameContext.translate("arme.equipee");
                break;
            }
            case 8: {
                string = GameContext.translate("action.impossible");
                break;
            }
            case 12: {
                string = GameContext.translate("erreur.credits.insuffisants");
                break;
            }
            case 9: {
                string = GameContext.translate("aucun.objet.selectionne");
                break;
            }
            case 6: {
                string = GameContext.translate("armure.talent.insuffisant");
                break;
            }
            case 5: {
                StringBuffer stringBuffer = new StringBuffer(GameContext.translate("equiper.arme.impossible.talent.0"));
                UnitTexts textEntity2 = (UnitTexts) GameContext.getInstance().descriptions.get(((ItemRecord) this.getSelectedItem().unit).label);
                stringBuffer.append(textEntity2.title);
                string = stringBuffer.toString();
                break;
            }
            case 11: {
                string = GameContext.translate("erreur.quantite.incoherente");
                break;
            }
            case 10: {
                string = GameContext.translate("erreur.inventaire.plein");
                break;
            }
            case 7: {
                string = GameContext.translate("objet.non.utilisable");
            }
        }
        TextBlock textBlock = new TextBlock(FontProvider.getTextFont(),
                13421772, this.width, this.height);
        textBlock.wrapText(string);
        ((OkDialog) this.messageView).setPanel(textBlock);
        this.activeView = this.messageView;
    }

    /**
     * Expands each entry into that many copies of the name, so "3*potion" adds three "potion". A
     * count that is not a number, including an empty one as in "*potion", adds nothing, as does a
     * count of zero or less.
     */
    public final void setItemNames(Vector vector) {
        this.itemNames = new Vector();
        for (int i2 = 0; i2 < vector.size(); ++i2) {
            int n;
            String string;
            int n2 = 0;
            String string2 = (String) vector.elementAt(i2);
            // an entry is either "name" or "count*name"
            int n3 = string2.indexOf(42);
            if (n3 == -1) {
                string = string2;
                n = 1;
            } else {
                string = string2.substring(n3 + 1);
                try {
                    n = Integer.parseInt(string2.substring(n2, n3));
                } catch (NumberFormatException e) {
                    n = 0;
                }
            }
            for (int i3 = 0; i3 < n; ++i3) {
                this.itemNames.addElement(string);
            }
        }
    }

    /**
     * Returns 9 when nothing is selected, 5 or 6 when the entry lacks the required level, 3 or 4
     * after equipping, and 7 for a unit that cannot be equipped. selectEntry rebuilds the list so
     * the equipped marks move, and resets the selection to the top.
     */
    public final int equipSelected() {
        UnitInfoPanel item = this.getSelectedItem();
        if (item != null) {
            CharacterState entry = this.getCurrentEntry();
            DataRecord unit = item.unit;
            String string = item.name;
            if (unit instanceof ItemRecord) {
                String id = ((ItemRecord) unit).label;
                if (entry.earthElement.tags.getValue(id) == 0) {
                    return 5;
                }
                ((Creature) entry).currentSkillKey = string;
                this.selectEntry(entry);
                return 3;
            } else if (unit instanceof Size) {
                if (((Size) unit).height > entry.waterElement.tags.getValue("ARMURE")) {
                    return 6;
                }
                entry.currentWeaponKey = string;
                this.selectEntry(entry);
                return 4;
            } else {
                return 7;
            }
        }
        return 9;
    }

    /**
     * Moves quantity copies from the saved source to the current entry. Returns -1 with no change
     * when both are the same entry, 13 when a team-member unit would go to anyone but the player,
     * 11 when the source holds fewer copies than the quantity, and 10 when the destination already
     * holds 10 or more of that unit. The limit counts one added copy, whatever the quantity.
     */
    public final int confirmQuantity() {
        Creature creature = this.quantityView.getSavedPosition();
        UnitInfoPanel panel = this.quantityView.getSavedTarget();
        int quantity = this.quantityView.getSelectedIndex();
        CharacterState selected = this.getCurrentEntry();
        if (selected.equals(creature)) {
            return -1;
        }
        if (panel.isTeamMember && !selected.equals(ResourceRegistry.getInstance().resources)) {
            return 13;
        }
        String unitName = panel.name;
        if (quantity > countOccurrences(unitName, creature.collectAllIds())) {
            return 11;
        }
        if (10 < (1 + selected.countReachable(unitName)) && !panel.isTeamMember) {
            return 10;
        }
        DataRecord unit = panel.unit;
        int i = 0;
        while (i < quantity) {
            creature.removeEntry(unit, unitName);
            selected.addEntry(unit, unitName);
            ++i;
        }
        this.selectEntry(selected);
        return -1;
    }

    public final void transferOne() {
        UnitInfoPanel item = this.quantityView.getSavedTarget();
        CharacterState owner = this.quantityView.getSavedPosition();
        owner.removeEntry(item.unit, item.name);
        this.selectEntry(owner);
    }

    /**
     * Moves selectedIndex copies from the saved source to the current entry. Taking from the
     * merchant is a purchase, giving to the merchant is a sale, and anything else is a plain move;
     * merchant to merchant changes nothing. Gold changes only in merchantMode. Every check runs
     * before any change, so an error code leaves inventories and gold untouched.
     */
    public final int transferItems() {
        UnitInfoPanel item = this.quantityView.getSavedTarget();
        CharacterState source = this.quantityView.getSavedPosition();
        DataRecord unit = item.unit;
        String name = item.name;
        int selectedIndex = this.quantityView.getSelectedIndex();
        // Listed unit price times the count, e.g. 140 credits × 3 = 420.
        int cost = item.credits * selectedIndex;
        CharacterState entityHero = this.getCurrentEntry();
        CharacterState player = ResourceRegistry.getInstance().resources;
        int entrySkill = getCommerceSkill(entityHero);
        String name2 = GameContext.translate("marchand");

        if (item.isTeamMember && !entityHero.equals(ResourceRegistry.getInstance().resources)) {
            return 13;
        }

        if (!entityHero.id.equals(name2) && source.id.equals(name2)) {
            if (selectedIndex > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            if (10 < (1 + entityHero.countReachable(name)) && !item.isTeamMember) {
                return 10;
            }
            if (this.merchantMode) {
                if (player.gold < cost) {
                    return 12;
                }
                // Gold is taken before the items move; the check above keeps it non-negative.
                player.gold -= cost;
                updateCredits();
            }
            for (int i = 0; i < selectedIndex; ++i) {
                entityHero.addEntry(unit, name);
                source.removeEntry(unit, name);
            }
            this.fillItems(entityHero.collectAllIds(), false, entrySkill,
                    ((Creature) entityHero).currentSkillKey,
                    entityHero.currentWeaponKey);
        } else if (entityHero.id.equals(name2) && !source.id.equals(name2)) {
            if (selectedIndex > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            for (int i = 0; i < selectedIndex; ++i) {
                source.removeEntry(unit, name);
                entityHero.addEntry(unit, name);
            }
            // The merchant list is rebuilt with the player's commerce skill and buy pricing, as
            // selectEntry does.
            this.fillItems(entityHero.collectAllIds(), true, getCommerceSkill(player), null, null);
            if (this.merchantMode) {
                player.gold += cost;
                this.updateCredits();
            }
        } else if (!entityHero.id.equals(name2) && !source.id.equals(name2)) {
            if (selectedIndex > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            if (10 < (1 + entityHero.countReachable(name)) && !item.isTeamMember) {
                return 10;
            }
            for (int i = 0; i < selectedIndex; ++i) {
                entityHero.addEntry(unit, name);
                source.removeEntry(unit, name);
            }
            this.fillItems(entityHero.collectAllIds(), false, entrySkill,
                    ((Creature) entityHero).currentSkillKey,
                    entityHero.currentWeaponKey);
        }
        this.selectedIndex = 0;
        return -1;
    }

    /**
     * Buys one selected unit from the merchant for the player. The limit is checked before gold,
     * so a full inventory is reported ahead of a shortage. After the rebuild, an index past the
     * end steps back onto the last panel. An emptied list leaves -1, which getSelectedItem covers
     * with its empty check.
     */
    public final int buyOne() {
        Creature merchant = this.findMerchantEntry();
        CharacterState player = ResourceRegistry.getInstance().resources;
        UnitInfoPanel info = this.getSelectedItem();
        DataRecord unit = info.unit;
        String unitName = info.name;
        if (10 < (1 + player.countReachable(unitName)) && !info.isTeamMember) {
            return 10;
        }
        if (player.gold < info.credits) {
            return 12;
        }
        player.gold -= info.credits;
        updateCredits();
        player.addEntry(unit, unitName);
        merchant.removeEntry(unit, unitName);
        this.fillItems(merchant.collectAllIds(), true, getCommerceSkill(player), null, null);
        if (this.selectedIndex == this.items.size()) {
            --this.selectedIndex;
        }
        return -1;
    }

    /**
     * Sells one selected unit from the current entry to the merchant. Team-member units are
     * refused with 13, and the merchant has no capacity limit here. The player is paid the listed
     * price even when the current entry is another character.
     */
    public final int sellOne() {
        CharacterState selected = this.getCurrentEntry();
        CharacterState player = ResourceRegistry.getInstance().resources;
        UnitInfoPanel info = this.getSelectedItem();
        DataRecord unit = info.unit;
        String name = info.name;

        if (info.isTeamMember) {
            return 13;
        }

        selected.removeEntry(unit, name);
        CharacterState merchant = this.findMerchantEntry();
        merchant.addEntry(unit, name);

        this.fillItems(selected.collectAllIds(), false,
                getCommerceSkill(selected), ((Creature) selected).currentSkillKey,
                selected.currentWeaponKey);
        player.gold += info.credits;
        updateCredits();

        if (this.selectedIndex == this.items.size()) {
            --this.selectedIndex;
        }
        return -1;
    }

    /**
     * Gives every unit of the drop entry to the player with no capacity check, then closes the
     * screen. With no drop entry it only closes.
     */
    public final void collectDrops() {
        CharacterState dropEntry = null;
        String string = GameContext.translate("drop");
        for (int i2 = 0; i2 < this.entries.size(); ++i2) {
            CharacterState entry = (CharacterState) this.entries.elementAt(i2);
            if (!((Entity) entry).id.equals(string))
                continue;
            dropEntry = entry;
            break;
        }
        if (dropEntry != null) {
            CharacterState player = ResourceRegistry.getInstance().resources;
            UnitRegistry registry = UnitRegistry.getInstance();
            Stack stack = dropEntry.collectAllIds();
            while (!stack.isEmpty()) {
                DataRecord record = registry.findUnit(string = (String) stack.pop());
                player.addEntry(record, string);
            }
        }
        this.closed = true;
    }

    /**
     * Returns null when no entry carries the merchant title.
     */
    private CharacterState findMerchantEntry() {
        String name = GameContext.translate("marchand");
        for (int i = 0; i < this.entries.size(); ++i) {
            CharacterState entry = (CharacterState) this.entries.elementAt(i);
            if (!entry.id.equals(name))
                continue;
            return entry;
        }
        return null;
    }

    public final boolean isMerchantSelected() {
        return this.getCurrentEntry().id.equals(
                GameContext.translate("marchand"));
    }
}

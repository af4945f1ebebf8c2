package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Trading screen that cycles through entries: the player first, then every hero returned with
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
    private SoftKeyHolder quantityInputView;
    private ThrowDialog transferView;
    private ConfirmDialog confirmView;

    private TextBlock titleLabel;
    private TextBlock creditsLabel;
    private int highlightColor;

    private int currentIndex;

    public boolean merchantMode;
    public boolean inventoryOnly;
    private boolean closed;
    public int mode;

    public TradeScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    /**
     * Rebuilds all screen state. It must run before the first paint, since it creates the views
     * and the title and credit labels that paint reads.
     */
    public final void update() {
        this.selectedIndex = 0;
        this.closed = false;
        this.highlightColor = 9444898;
        this.currentIndex = 0;

        this.entries.removeAllElements();
        ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
        CharacterState player = resourceRegistry.hero;
        this.entries.addElement(player);
        Hashtable partyMembers = resourceRegistry.getHeroesByFlag(true);
        Enumeration members = partyMembers.elements();
        while (members.hasMoreElements()) {
            this.entries.addElement(members.nextElement());
        }

        this.updateCredits();

        // When inventoryOnly is set, the screen opens on the player's own inventory in mode 0.
        // Otherwise a new entry titled with the merchant or drop text is built from itemNames,
        // appended last and selected, so currentIndex ends on it.
        if (this.inventoryOnly) {
            this.showTitle(this.getCurrentEntry().id);
            Stack ids = this.getCurrentEntry().collectAllIds();
            player = ResourceRegistry.getInstance().hero;
            this.fillItems(ids, false, getCommerceSkill(player), player.weaponKey,
                    player.armorKey);
            this.mode = 0;
        } else {
            String listTitle;
            if (this.merchantMode) {
                listTitle = GameContext.translate("marchand");
                this.mode = 1;
            } else {
                listTitle = GameContext.translate("drop");
                this.mode = 2;
            }
            CharacterState listEntry = new CharacterState();
            UnitRegistry registry = UnitRegistry.getInstance();
            Hashtable panels = new Hashtable();
            listEntry.id = listTitle;
            for (int i = 0; i < this.itemNames.size(); ++i) {
                String itemName = (String) this.itemNames.elementAt(i);
                DataRecord record = registry.findRecord(itemName);
                // Same pricing as fillItems. Example with price 200 and commerce 3: the adjustment
                // is 200*3*10/100 = 60, so a merchant list (mode 1) prices at 200 - 60 = 140 and a
                // drop list at 100 + 60 = 160.
                int adjustment = record.price * getCommerceSkill(
                        ResourceRegistry.getInstance().hero) * 10 / 100;
                int basePrice = record.price;
                if (this.mode == 1) {
                    adjustment = -adjustment;
                } else {
                    basePrice /= 2;
                }
                // These panels only collapse duplicates. Every name still goes into the list entry
                // once per occurrence, and selectEntry then rebuilds items from that entry.
                UnitInfoPanel panel = (UnitInfoPanel) panels.get(itemName);
                if (panel == null) {
                    panel = new UnitInfoPanel(record, itemName, adjustment + basePrice, this.screenHeight, this.screenWidth);
                    panels.put(itemName, panel);
                } else {
                    panel.count++;
                }
                listEntry.addEntry(panel.record, panel.name);
            }
            this.entries.addElement(listEntry);
            this.selectEntry(listEntry);
        }

        this.defaultView = new InventoryItemMenu(this, this.screenHeight, this.screenWidth);
        this.quantityInputView = new DigitInputScreen(this, this.screenHeight, this.screenWidth);
        this.messageView = new OkDialog(this, this.screenHeight, this.screenWidth);
        this.transferView = new ThrowDialog(this, this.screenHeight, this.screenWidth);
        this.confirmView = new ConfirmDialog(this, this.screenHeight, this.screenWidth);
        this.showDefault();
        System.gc();
    }

    private void showTitle(String title) {
        this.titleLabel = new TextBlock(FontProvider.getTextFont(), 13421772,
                this.screenHeight, this.screenWidth);
        this.titleLabel.wrapText(title);
    }

    private void updateCredits() {
        this.creditsLabel = new TextBlock(FontProvider.getTextFont(), 13421772,
                this.screenHeight, this.screenWidth);
        StringBuffer sb = new StringBuffer(
                Integer.toString(ResourceRegistry.getInstance().hero.gold));
        sb.append(' ');
        sb.append(GameContext.translate("unite.credits"));
        this.creditsLabel.wrapText(sb.toString());
    }

    /**
     * Rebuilds items from unit codes, one panel per distinct code in first-seen order; a repeated
     * code raises that panel's count instead. buying selects buy pricing (base minus the commerce cut)
     * over sell pricing (half base plus the cut). Integer division truncates, so a price of 5 at
     * commerce 1 gives an adjustment of 50/100 = 0.
     */
    private void fillItems(Vector codes, boolean buying, int commerceSkill, String weaponKey, String armorKey) {
        this.items.removeAllElements();
        UnitInfoPanel panel = null;
        UnitRegistry registry = UnitRegistry.getInstance();
        Hashtable panels = new Hashtable();
        for (int i = 0; i < codes.size(); ++i) {
            String code = (String) codes.elementAt(i);
            DataRecord record = registry.findRecord(code);
            // each commerce point shifts the adjustment by 10% of the base value
            int adjustment = record.price * commerceSkill * 10 / 100;
            int basePrice = record.price;
            if (buying) {
                adjustment = -adjustment;
            } else {
                basePrice /= 2;
            }
            panel = (UnitInfoPanel) panels.get(code);
            if (panel == null) {
                panel = new UnitInfoPanel(record, code, adjustment + basePrice, this.screenHeight, this.screenWidth);
                panels.put(code, panel);
                this.items.addElement(panel);
            } else {
                panel.count++;
            }
        }
        // This pass marks the panels whose code matches either equipped key. Passing null for both
        // keys marks none, since equals(null) is false.
        for (int i = 0; i < codes.size(); ++i) {
            String code = (String) codes.elementAt(i);
            panel = (UnitInfoPanel) panels.get(code);
            panel.showDetails(
                    code.equals(weaponKey) || code.equals(armorKey));
        }
    }

    /**
     * Once close() or collectDrops() has set closed, the next paint throws state 11 instead of
     * drawing.
     */
    public final void paint(Graphics graphics) throws StateException {
        if (this.closed) {
            throw new StateException(11, new Hashtable());
        }
        int softKeyHeight;
        // Throughout this drawing code, this.screenWidth is the horizontal extent and
        // this.screenHeight the vertical one.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.paintItemList(graphics);
        SoftKeyHolder view = this.activeView;
        TextBlock panel = view.getPanelText();
        TextBlock leftLabel = view.getLeftLabel();
        TextBlock rightLabel = view.getRightLabel();
        // The soft-key row is as high as the left label, which every view has; OkDialog has no right.
        softKeyHeight = leftLabel == null ? 0 : leftLabel.textHeight;
        // softKeyTop is the top of the soft-key row and panelTop the top of the panel band, with a
        // 2-pixel rule on each side of the panel. Example: screen height 320, soft-key label 20
        // high, panel 40 high gives softKeyTop = 300 and panelTop = 256, and the band from 256 to
        // 320 is 4 + 20 + 40 = 64 high.
        int softKeyTop = this.screenHeight - softKeyHeight;
        int panelTop = softKeyTop - 2 - panel.textHeight - 2;
        graphics.setColor(this.highlightColor);
        graphics.fillRect(0, 0, this.screenWidth, this.titleLabel.textHeight);
        graphics.fillRect(0, panelTop, this.screenWidth,
                4 + softKeyHeight + panel.textHeight);
        graphics.setColor(13421772);
        graphics.fillRect(0, this.titleLabel.textHeight, this.screenWidth, 2);
        graphics.fillRect(0, panelTop, this.screenWidth, 2);
        graphics.fillRect(0, softKeyTop - 2, this.screenWidth, 2);
        int titleX = 0;
        int creditsX = this.screenWidth - this.creditsLabel.textWidth;
        // Arrows only when there is another entry to cycle to.
        boolean showArrows = this.entries.size() != 1;
        if (showArrows) {
            // arrows on both sides of the title bar
            graphics.setColor(13421772);
            titleX = 0;
            int arrowWidth = this.titleLabel.textHeight / 2;
            graphics.fillTriangle(titleX, arrowWidth, titleX + arrowWidth, 0, titleX + arrowWidth,
                    this.titleLabel.textHeight);
            // The title starts just right of the left arrow, and the credits move left by half the
            // title height to clear the right arrow.
            titleX = arrowWidth + 1;
            graphics.fillTriangle(this.screenWidth, arrowWidth, this.screenWidth - arrowWidth,
                    0, this.screenWidth - arrowWidth, this.titleLabel.textHeight);
            creditsX -= this.titleLabel.textHeight / 2;
        }
        this.titleLabel.paint(graphics, titleX, 0);
        this.creditsLabel.paint(graphics, creditsX, 0);
        panel.paint(graphics, 0, panelTop + 2);
        if (leftLabel != null) {
            leftLabel.paint(graphics, 0, softKeyTop);
        }
        if (rightLabel != null) {
            rightLabel.paint(graphics, this.screenWidth - rightLabel.textWidth,
                    softKeyTop);
        }
    }

    private void paintItemList(Graphics graphics) {
        // Five rows, each screenHeight/5 high. A row shows item selectedIndex + row - 2, so the
        // middle row (2) is always the selected item and gets the green outline. Rows outside
        // items stay empty; selectedIndex 0 leaves rows 0 and 1 blank.
        int rowHeight = this.screenHeight / 5;
        for (int row = 0; row < 5; ++row) {
            int index = this.selectedIndex + row - 2;
            if (index < 0 || index >= this.items.size())
                continue;
            int left = 0;
            int top = row * rowHeight + 1;
            int boxWidth = this.screenWidth - 2;
            int boxHeight = rowHeight - 2;
            graphics.setColor(this.highlightColor);
            graphics.fillRoundRect(left + 1, top, boxWidth, boxHeight, 10, 10);
            if (row == 2) {
                graphics.setColor(65280);
            } else {
                graphics.setColor(13421772);
            }
            graphics.drawRoundRect(left + 1, top, boxWidth, boxHeight, 10, 10);
            TextBlock label = ((UnitInfoPanel) this.items.elementAt(index)).detailBox;
            label.paint(graphics,
                    left + 1 + boxWidth / 2 - label.textWidth / 2,
                    top + boxHeight / 2 - label.textHeight / 2);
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
        return character.fireElement.talents.getValue("COMMERCE");
    }

    public final void keyPressed(int keyCode) {
        this.activeView.onKey(keyCode);
    }

    /**
     * Steps through entries, wrapping at both ends, and reloads the list for the new entry.
     */
    public final void cycleEntry(boolean forward) {
        if (forward) {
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
        this.showTitle(entry.id);
        if (entry.id.equals(GameContext.translate("marchand"))) {
            this.fillItems(entry.collectAllIds(), true,
                    getCommerceSkill(ResourceRegistry.getInstance().hero), null, null);
        } else {
            this.fillItems(entry.collectAllIds(), false, getCommerceSkill(entry),
                    entry.weaponKey, entry.armorKey);
        }
        this.currentIndex = this.entries.indexOf(entry);
        this.selectedIndex = 0;
        // Merchant and drop lists get a different highlight colour from character inventories.
        if (!entry.id.equals(GameContext.translate("marchand")) && !entry.id.equals(GameContext.translate("drop"))) {
            this.highlightColor = 9444898;
        } else {
            this.highlightColor = 102;
        }
    }

    public final void close() {
        this.closed = true;
    }

    /**
     * Counts the elements equal to name; name must not be null.
     */
    private static int countOccurrences(String name, Vector names) {
        int count = 0;
        for (int i = 0; i < names.size(); ++i) {
            Object element = names.elementAt(i);
            if (!name.equals(element))
                continue;
            ++count;
        }
        return count;
    }

    public final CharacterState getCurrentEntry() {
        return (CharacterState) this.entries.elementAt(this.currentIndex);
    }

    public final void showQuantityInput() {
        this.activeView = this.quantityInputView;
    }

    public final void showConfirmation() {
        this.activeView = this.confirmView;
    }

    public final void showDefault() {
        this.activeView = this.defaultView;
    }

    /**
     * Records the quantity, the selected panel and the current entry as the source for
     * moveItems, transferItems and discardOne, then shows the transfer view.
     */
    public final void showTransfer(int quantity) {
        this.transferView.setQuantity(quantity);
        this.transferView.setSavedItem(this.getSelectedItem());
        if (this.currentIndex == this.entries.size()) {
            this.transferView.setSavedSource(new CharacterState());
        } else {
            this.transferView.setSavedSource(this.getCurrentEntry());
        }
        this.activeView = this.transferView;
    }

    /**
     * Maps the result codes from equipSelected and the transfer methods to a translated message;
     * an unlisted code shows an empty message. Case 5 needs a selected ItemRecord and appends its
     * talent's title.
     */
    public final void showMessage(int code) {
        String message = "";
        switch (code) {
            case 13: {
                message = GameContext.translate("erreur.objet.quete");
                break;
            }
            case 4: {
                message = GameContext.translate("armure.equipee");
                break;
            }
            case 3: {
                message = GameContext.translate("arme.equipee");
                break;
            }
            case 8: {
                message = GameContext.translate("action.impossible");
                break;
            }
            case 12: {
                message = GameContext.translate("erreur.credits.insuffisants");
                break;
            }
            case 9: {
                message = GameContext.translate("aucun.objet.selectionne");
                break;
            }
            case 6: {
                message = GameContext.translate("armure.talent.insuffisant");
                break;
            }
            case 5: {
                StringBuffer sb = new StringBuffer(GameContext.translate("equiper.arme.impossible.talent.0"));
                UnitTexts texts = (UnitTexts) GameContext.getInstance().skillTexts.get(((ItemRecord) this.getSelectedItem().record).talentKey);
                sb.append(texts.title);
                message = sb.toString();
                break;
            }
            case 11: {
                message = GameContext.translate("erreur.quantite.incoherente");
                break;
            }
            case 10: {
                message = GameContext.translate("erreur.inventaire.plein");
                break;
            }
            case 7: {
                message = GameContext.translate("objet.non.utilisable");
            }
        }
        TextBlock textBlock = new TextBlock(FontProvider.getTextFont(),
                13421772, this.screenHeight, this.screenWidth);
        textBlock.wrapText(message);
        ((OkDialog) this.messageView).setPanel(textBlock);
        this.activeView = this.messageView;
    }

    /**
     * Expands each entry into that many copies of the name, so "3*potion" adds three "potion". A
     * count that is not a number, including an empty one as in "*potion", adds nothing, as does a
     * count of zero or less.
     */
    public final void setItemNames(Vector specs) {
        this.itemNames = new Vector();
        for (int i = 0; i < specs.size(); ++i) {
            int count;
            String name;
            String spec = (String) specs.elementAt(i);
            // an entry is either "name" or "count*name"
            int star = spec.indexOf('*');
            if (star == -1) {
                name = spec;
                count = 1;
            } else {
                name = spec.substring(star + 1);
                try {
                    count = Integer.parseInt(spec.substring(0, star));
                } catch (NumberFormatException e) {
                    count = 0;
                }
            }
            for (int j = 0; j < count; ++j) {
                this.itemNames.addElement(name);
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
            DataRecord unit = item.record;
            String itemName = item.name;
            if (unit instanceof ItemRecord) {
                String talent = ((ItemRecord) unit).talentKey;
                if (entry.earthElement.talents.getValue(talent) == 0) {
                    return 5;
                }
                entry.weaponKey = itemName;
                this.selectEntry(entry);
                return 3;
            } else if (unit instanceof Size) {
                if (((Size) unit).requiredArmor > entry.waterElement.talents.getValue("ARMURE")) {
                    return 6;
                }
                entry.armorKey = itemName;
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
     * when both are the same entry, 13 when a quest item would go to anyone but the player,
     * 11 when the source holds fewer copies than the quantity, and 10 when the destination already
     * holds 10 or more of that unit. The limit counts one added copy, whatever the quantity.
     */
    public final int moveItems() {
        Creature source = this.transferView.getSavedSource();
        UnitInfoPanel panel = this.transferView.getSavedItem();
        int quantity = this.transferView.getQuantity();
        CharacterState target = this.getCurrentEntry();
        if (target.equals(source)) {
            return -1;
        }
        if (panel.questItem && !target.equals(ResourceRegistry.getInstance().hero)) {
            return 13;
        }
        String unitName = panel.name;
        if (quantity > countOccurrences(unitName, source.collectAllIds())) {
            return 11;
        }
        if (10 < (1 + target.countDistinctObjects(unitName)) && !panel.questItem) {
            return 10;
        }
        DataRecord unit = panel.record;
        int i = 0;
        while (i < quantity) {
            source.removeEntry(unit, unitName);
            target.addEntry(unit, unitName);
            ++i;
        }
        this.selectEntry(target);
        return -1;
    }

    public final void discardOne() {
        UnitInfoPanel item = this.transferView.getSavedItem();
        CharacterState owner = this.transferView.getSavedSource();
        owner.removeEntry(item.record, item.name);
        this.selectEntry(owner);
    }

    /**
     * Moves quantity copies from the saved source to the current entry. Taking from the
     * merchant is a purchase, giving to the merchant is a sale, and anything else is a plain move;
     * merchant to merchant changes nothing. Gold changes only in merchantMode. Every check runs
     * before any change, so an error code leaves inventories and gold untouched.
     */
    public final int transferItems() {
        UnitInfoPanel item = this.transferView.getSavedItem();
        CharacterState source = this.transferView.getSavedSource();
        DataRecord unit = item.record;
        String name = item.name;
        int quantity = this.transferView.getQuantity();
        // Listed unit price times the count, e.g. 140 credits × 3 = 420.
        int cost = item.price * quantity;
        CharacterState target = this.getCurrentEntry();
        CharacterState player = ResourceRegistry.getInstance().hero;
        int targetCommerceSkill = getCommerceSkill(target);
        String merchantTitle = GameContext.translate("marchand");

        if (item.questItem && !target.equals(ResourceRegistry.getInstance().hero)) {
            return 13;
        }

        if (!target.id.equals(merchantTitle) && source.id.equals(merchantTitle)) {
            if (quantity > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            if (10 < (1 + target.countDistinctObjects(name)) && !item.questItem) {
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
            for (int i = 0; i < quantity; ++i) {
                target.addEntry(unit, name);
                source.removeEntry(unit, name);
            }
            this.fillItems(target.collectAllIds(), false, targetCommerceSkill,
                    target.weaponKey,
                    target.armorKey);
        } else if (target.id.equals(merchantTitle) && !source.id.equals(merchantTitle)) {
            if (quantity > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            for (int i = 0; i < quantity; ++i) {
                source.removeEntry(unit, name);
                target.addEntry(unit, name);
            }
            // The merchant list is rebuilt with the player's commerce skill and buy pricing, as
            // selectEntry does.
            this.fillItems(target.collectAllIds(), true, getCommerceSkill(player), null, null);
            if (this.merchantMode) {
                player.gold += cost;
                this.updateCredits();
            }
        } else if (!target.id.equals(merchantTitle) && !source.id.equals(merchantTitle)) {
            if (quantity > countOccurrences(name, source.collectAllIds())) {
                return 11;
            }
            if (10 < (1 + target.countDistinctObjects(name)) && !item.questItem) {
                return 10;
            }
            for (int i = 0; i < quantity; ++i) {
                target.addEntry(unit, name);
                source.removeEntry(unit, name);
            }
            this.fillItems(target.collectAllIds(), false, targetCommerceSkill,
                    target.weaponKey,
                    target.armorKey);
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
        CharacterState player = ResourceRegistry.getInstance().hero;
        UnitInfoPanel info = this.getSelectedItem();
        DataRecord unit = info.record;
        String unitName = info.name;
        if (10 < (1 + player.countDistinctObjects(unitName)) && !info.questItem) {
            return 10;
        }
        if (player.gold < info.price) {
            return 12;
        }
        player.gold -= info.price;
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
     * Sells one selected unit from the current entry to the merchant. Quest items are
     * refused with 13, and the merchant has no capacity limit here. The player is paid the listed
     * price even when the current entry is another character.
     */
    public final int sellOne() {
        CharacterState selected = this.getCurrentEntry();
        CharacterState player = ResourceRegistry.getInstance().hero;
        UnitInfoPanel info = this.getSelectedItem();
        DataRecord unit = info.record;
        String name = info.name;

        if (info.questItem) {
            return 13;
        }

        selected.removeEntry(unit, name);
        CharacterState merchant = this.findMerchantEntry();
        merchant.addEntry(unit, name);

        this.fillItems(selected.collectAllIds(), false,
                getCommerceSkill(selected), selected.weaponKey,
                selected.armorKey);
        player.gold += info.price;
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
        String name = GameContext.translate("drop");
        for (int i = 0; i < this.entries.size(); ++i) {
            CharacterState entry = (CharacterState) this.entries.elementAt(i);
            if (!entry.id.equals(name))
                continue;
            dropEntry = entry;
            break;
        }
        if (dropEntry != null) {
            CharacterState player = ResourceRegistry.getInstance().hero;
            UnitRegistry registry = UnitRegistry.getInstance();
            Stack ids = dropEntry.collectAllIds();
            while (!ids.isEmpty()) {
                DataRecord record = registry.findRecord(name = (String) ids.pop());
                player.addEntry(record, name);
            }
        }
        this.closed = true;
    }

    /**
     * Returns null when no entry carries the merchant title.
     */
    private CharacterState findMerchantEntry() {
        String merchantTitle = GameContext.translate("marchand");
        for (int i = 0; i < this.entries.size(); ++i) {
            CharacterState entry = (CharacterState) this.entries.elementAt(i);
            if (!entry.id.equals(merchantTitle))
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

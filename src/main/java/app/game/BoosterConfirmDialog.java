package app.game;

import java.util.Enumeration;

/**
 * Yes/no dialog ({@code dlg.oui}/{@code dlg.non}) that spends
 * {@code xpNeeded} points of the current character, stored in
 * {@code xp}, to raise the selected value.
 */
public final class BoosterConfirmDialog extends SkillMenu {
    private TextBlock textBox;
    private CharacterState character;
    private SkillEntry choice;

    public BoosterConfirmDialog(MainMenuScreen2 owner, int screenHeight, int screenWidth) {
        super(owner, screenHeight, screenWidth, GameContext.translate("dlg.oui"), GameContext.translate("dlg.non"));
        StringBuffer prompt = new StringBuffer(GameContext.translate("booster.caract"));
        // The prompt is the translated question, then the selected entity's id, then " ?".
        prompt.append(owner.getCurrentMember().id);
        prompt.append(' ');
        prompt.append('?');
        this.textBox = new TextBlock(FontProvider.getTextFont(), 13421772, screenHeight, screenWidth);
        this.textBox.wrapText(prompt.toString());
    }

    public final TextBlock getPanelText() {
        return this.textBox;
    }

    protected final void onDown() {
    }

    /**
     * Soft-right is the "no" button. It resets the owner's selection to the first entry and closes
     * the dialog without spending anything.
     */
    protected final void onSoftRight() {
        super.owner.selected = 0;
        super.owner.popCommands();
    }

    /**
     * Soft-left is the "yes" button. Kinds 0 to 3 raise one of the four base levels. Kind 4 raises
     * a named counter in the group that elementIndex picks. Kind 5 raises a creature tao by name.
     */
    protected final void onSoftLeft() {
        choice = super.owner.getSelectedEntry();
        character = super.owner.getCurrentMember();
        switch (choice.kind) {
            case 0:
                character.waterElement.value += 1;
                rebuildElements();
                break;
            case 1:
                character.airElement.value += 1;
                // Raising the air level also refills chi to its maximum.
                character.chi = character.maxChi;
                rebuildElements();
                break;
            case 2:
                character.fireElement.value += 1;
                // Raising the fire level also refills life to its maximum.
                character.life = character.maxLife;
                rebuildElements();
                break;
            case 3:
                character.earthElement.value += 1;
                rebuildElements();
                break;
            case 4: {
                switch (elementIndex(choice.name)) {
                    case 0:
                        // The stored value becomes the entry's shown level plus one, so level 2 is
                        // written as 3.
                        character.waterElement.talents.setValue(choice.name, choice.level + 1);
                        break;
                    case 1:
                        character.airElement.talents.setValue(choice.name, choice.level + 1);
                        break;
                    case 2:
                        character.fireElement.talents.setValue(choice.name, choice.level + 1);
                        break;
                    case 3:
                        character.earthElement.talents.setValue(choice.name, choice.level + 1);
                        break;
                    default:
                        break;
                }
                rebuildTalents();
                break;
            }
            case 5: {
                Enumeration keys = character.taos.getKeys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();
                    if (key.equals(choice.name)) {
                        character.taos.setValue(key, choice.level + 1);
                    }
                }
                rebuildTaos();
                break;
            }
            default:
                break;
        }
        // The cost is deducted after the switch for every kind, and the remaining amount is shown
        // before the dialog closes.
        character.xp -= choice.xpNeeded;
        super.owner.setStatus(Integer.toString(character.xp));
        super.owner.popCommands();
    }

    protected final void onRight() {
    }

    protected final void onFire() {
    }

    protected final void onLeft() {
    }

    protected final void onUp() {
    }
}

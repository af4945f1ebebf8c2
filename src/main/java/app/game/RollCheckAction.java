package app.game;

/**
 * Brutal blow (COUPBRUTAL): one roll like RollAction, but the manoeuvre's bonus is added to the
 * damage instead of the hit roll.
 */
public final class RollCheckAction extends RollAction
{
    protected final int hitBonus()
    {
        return 0;
    }

    protected final int damageBonus()
    {
        return combatParams.bonus;
    }
}

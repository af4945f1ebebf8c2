package app.game;

/**
 * Implementation for the retreat action.
 */
public final class RetreatMove extends CombatPhase {

	public final DuelPanel perform() {
		StringBuffer sb = new StringBuffer(this.combatParams.name);
		sb.append(' ');
        sb.append(':');
        sb.append(' ');
		int talent = this.attacker.entity.getWeaponTalent();
		// Chi cost is the skill cost times the weapon talent, applied as a negative change; cost 2
		// and talent 3 give -6.
		int cost = -1 * this.combatParams.cost * talent;
		this.attacker.adjustChi(cost);
		int damage = 0;
		int roll = 0;
		try {
			roll = this.attacker.hitBonus + DiceRoller.rollWithCritical() + this.combatParams.bonus;
			// Success needs attacker hitBonus plus roll plus bonus to reach the defender's
			// passiveDefense.
			if (roll >= this.defender.passiveDefense)
			{
				damage = this.attacker.power + DiceRoller.rollDifference();
				damage -= this.defender.resistance;
				// The damage passed on is never above -1: a total of 7 becomes -7, and a total of
				// -2 becomes -1.
				damage = Math.min(-1, -damage);
				this.defender.adjustLife(damage);
				// The defender is damaged before the attacker moves away.
				this.retreat();
				
				sb.append(GameContext.translate("reussite"));
				sb.append('\n');
				sb.append(GameContext.translate("mnvr.recule.de")); sb.append(' '); sb.append(talent);
				return new DuelPanel(this.attacker, this.defender, sb.toString(),
						new Coord[] {new Coord(1, cost)},
						new Coord[] {new Coord(0, damage)});
			}
			else
			{
				sb.append(GameContext.translate("echec"));
				return new DuelPanel(this.attacker, this.defender, sb.toString(),
						new Coord[] {new Coord(1, cost)},
						null);
			}
		} catch (CombatException e) {
			// A successful CombatException is a critical success using e.bonusRoll; any other is a
			// critical failure.
			if (e.success)
			{
				roll = e.bonusRoll;
				this.attacker.adjustChi(roll);
				damage = this.attacker.power + roll + 10;
				damage -= this.defender.resistance;
				damage = Math.min(-1, -damage);
				this.defender.adjustLife(damage);
				this.retreat();

				sb.append(GameContext.translate("reussite.critique"));
				sb.append('\n');
				sb.append(GameContext.translate("mnvr.recule.de")); sb.append(' '); sb.append(talent);
			}
			else
			{
				roll = -1 * DiceRoller.rollDifference();
				this.attacker.adjustChi(roll);

				
				sb.append(GameContext.translate("echec.critique"));

				// Both chi losses are reported together as one change.
				return new DuelPanel(this.attacker, this.defender, sb.toString(),
						new Coord[] {new Coord(1, roll + cost)},
						null);
			}
			// The chi gained on the critical success is shown with the cost.
			return new DuelPanel(this.attacker, this.defender, sb.toString(),
					new Coord[] {new Coord(1, roll + cost)},
					new Coord[] {new Coord(0, damage)});
		}
	}

	private void retreat()
	{
		int talent = this.attacker.entity.getWeaponTalent();
		int directionX = compareX(this.defender, this.attacker);
		int directionY = compareY(this.defender, this.attacker);
		// Moves up to talent steps, one cell per axis per step, inside columns and rows 0 to 7. A
		// blocked or out-of-grid step on one axis is skipped and the other axis still moves. Other
		// compare results leave that axis unchanged.
		for (int i = 0 ; i < talent ; i++)
		{
			switch (directionX)
			{
			case 2:
				if ((this.attacker.gridX - 1) >= 0 && battlefield.isFree(this.attacker.gridX - 1, this.attacker.gridY))
					--this.attacker.gridX;
				break;
			case 3:
				if ((this.attacker.gridX + 1) < 8 && battlefield.isFree(this.attacker.gridX + 1, this.attacker.gridY))
					++this.attacker.gridX;
				break;
			}
			switch (directionY)
			{
			case 1:
				if ((this.attacker.gridY + 1) < 8 && battlefield.isFree(this.attacker.gridX, this.attacker.gridY + 1))
					++this.attacker.gridY;
				break;
			case 4:
				if ((this.attacker.gridY - 1) >= 0 && battlefield.isFree(this.attacker.gridX, this.attacker.gridY - 1))
					--this.attacker.gridY;
				break;
			}
		}
	}
}

/*
 * Maps a combat key to a CombatPhase subclass, building each kind once and reusing it from a
 * static cache. Every call rebinds the cached instance to the given battlefield, fighters,
 * targets, turn queue and parameters. Two callers asking for the same key therefore share one
 * object, and the later call's fields win.
 */
package app.game;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ActionFactory {

	private static Hashtable cache;

	private ActionFactory() {
	}

	public static CombatPhase getAction(String key, Stack turnQueue, GameSprite attacker, GameSprite defender, Vector targets, BoardView battlefield, CombatParams params) {
		CombatPhase action = null;
		// Created lazily on the first request.
		if (cache == null) {
			cache = new Hashtable();
		}
		action = (CombatPhase) cache.get(key);
		if (action == null) {
			if ("COUPPRECIS".equals(key)) {
				action = new RollAction();
			} else if ("COUPBRUTAL".equals(key)) {
				action = new RollCheckAction();
			} else if ("HARCELEMENT".equals(key)) {
				action = new CriticalAction();
			} else if ("COUPMULTIPLE".equals(key)) {
				action = new AttackPhase();
			} else if ("REPOUSSER".equals(key)) {
				action = new PushAction();
			} else if ("ASSOMMER".equals(key)) {
				action = new MultiHitAction();
			} else if ("RECULER".equals(key)) {
				action = new RetreatMove();
			}
			cache.put(key, action);
		}
		action.battlefield = battlefield;
		action.combatParams = params;
		action.defender = defender;
		action.attacker = attacker;
		action.turnQueue = turnQueue;
		action.targets = targets;
		return action;
	}
}

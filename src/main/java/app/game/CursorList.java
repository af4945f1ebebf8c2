/*
 * A Vector of SpriteSlot items with a forward-only cursor and an attached quest. current() returns
 * null once the cursor has passed the end.
 */
package app.game;

import java.util.Vector;

/**
 * Vector with integrated cursor support.
 */
public final class CursorList extends Vector {

	private int cursor;
	public Quest quest;

	public CursorList(Quest quest) {
		cursor = 0;
		this.quest = quest;
	}

	public SpriteSlot current() {
		SpriteSlot slot = null;
		if (cursor < size()) {
			slot = (SpriteSlot) elementAt(cursor);
		}
		return slot;
	}

	public void advance() {
		++cursor;
	}
}

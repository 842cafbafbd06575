/*
 * Checks Stage ordering. A frame runs three passes over its items: clear, then update, then draw.
 * Each pass orders items by priority and then by the order they were added. An item that removes
 * itself during update is still drawn in that frame and is gone from the next.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.stage;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
	private final StringBuilder log = new StringBuilder();

	/**
	 * Builds an item that logs each call as a letter plus its name, and that removes itself from
	 * the stage during update when `leaves` is true.
	 */
	private Renderable item(String name, boolean leaves) {
		return new Renderable() {
			public void clear() {
				log.append('c' + name + ' ');
			}

			public void update(float delta) {
				log.append('u' + name + ' ');
				if (leaves) Stage.getInstance().remove(this);
			}

			public void draw(Canvas canvas) {
				log.append('d' + name + ' ');
			}
		};
	}

	@Test
	public void ordersByPriorityThenFifoAndRemovesAfterFrame() {
		Stage s = Stage.getInstance();
		s.clear();
		s.add(item("a", false), Priority.LOW);
		s.add(item("b", true));
		s.add(item("c", false), Priority.HIGH);
		s.add(item("d", false));
		s.frame(0, null);
		// c (HIGH) comes first and a (LOW) comes last, with b and d, added without a priority,
		// between them in insertion order. b removes itself in update, yet it is still cleared and
		// drawn in that frame.
		assertEquals("cc cb cd ca uc ub ud ua dc db dd da ", log.toString());
		log.setLength(0);
		s.frame(0, null);
		s.clear();
		assertEquals("uc ud ua dc dd da ", log.toString());
	}
}

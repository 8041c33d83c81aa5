package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListenerSetTest {
	@Test
	void addingAndRemovingListeners() {
		List<String> heard = new ArrayList<>();
		GameListener[] listeners = new GameListener[8];
		for (int i = 0; i < listeners.length; i++) {
			String name = "l" + i;
			listeners[i] = e -> heard.add(name);
		}
		GameListener set = null;
		// Starting from null, each combine adds one listener.
		for (GameListener l : listeners)
			set = ListenerSet.combine(set, l);
		set.onEvent(new GameEvent(this, 1, null));
		assertEquals(8, heard.size());

		// Removing most of them (the table shrinks and its probe chains are repaired).
		for (int i = 0; i < 6; i++)
			set = ListenerSet.subtract(set, listeners[i]);
		heard.clear();
		set.onEvent(new GameEvent(this, 1, null));
		// Sorted, because the order in which the listeners are called is not fixed.
		heard.sort(null);
		assertEquals(List.of("l6", "l7"), heard);

		// Removing an absent listener changes nothing; the last but one leaves the plain listener.
		assertSame(set, ListenerSet.subtract(set, listeners[0]));
		set = ListenerSet.subtract(set, listeners[6]);
		// With one listener left, the result is that listener itself, not a set.
		assertSame(listeners[7], set);
		// Removing the last listener leaves null, the same as no listeners.
		assertNull(ListenerSet.subtract(set, listeners[7]));
	}
}

/*
 * Checks the list rules of ArrayTools and NameSortCompare on machines built from a
 * sixteen-character id and a name. getAllAddList gives a server list numbered default names in
 * list order and leaves the list it was given empty. getAddList and getDeleteList match machines
 * by the first twelve characters of the id, so the same twelve with another tail count as one
 * machine. The comparator orders names by their trailing number and puts names without one last.
 */
package com.galneto.newbenelife.tools;

import com.galneto.newbenelife.entities.Machine;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MachineListRulesTest {

	/**
	 * Builds a machine from a sixteen-character id and a name; as the tests below show,
	 * getMachineID12 returns the id's first twelve characters.
	 */
	private static Machine machine(String id16, String name) {
		Machine machine = new Machine();
		machine.setMachineID16(id16);
		machine.setName(name);
		return machine;
	}

	/**
	 * Reduces machines to their twelve-character ids in list order, so that whole lists can be
	 * compared with equals.
	 */
	private static List<String> ids(List<Machine> machines) {
		List<String> ids = new ArrayList<>();
		for (Machine machine : machines) ids.add(machine.getMachineID12());
		return ids;
	}

	@Test
	public void serverListIsNumberedInOrderAndKeepsTheLocation() {
		Machine first = machine("AAAAAAAAAAAA1111", "x");
		first.setLocation("深圳");
		List<Machine> server = new ArrayList<>(Arrays.asList(first, machine("BBBBBBBBBBBB2222", "y")));
		// The given names are replaced by numbers in list order. The location set above survives
		// and an icon name is filled in, while the source list comes back empty.
		List<Machine> merged = ArrayTools.getAllAddList(server);
		assertEquals("享优乐-1", merged.get(0).getName());
		assertEquals("享优乐-2", merged.get(1).getName());
		assertEquals("深圳", merged.get(0).getLocation());
		assertEquals("device_list_purifier_icon_1", merged.get(1).getIconName());
		assertTrue(server.isEmpty());
	}

	@Test
	public void addedAndDeletedMachinesCompareByTheTwelveCharacterId() {
		List<Machine> old = Arrays.asList(machine("AAAAAAAAAAAA1111", "a"), machine("BBBBBBBBBBBB2222", "b"));
		// the same machine with another password is the same machine
		List<Machine> now = Arrays.asList(machine("BBBBBBBBBBBB9999", "b"), machine("CCCCCCCCCCCC3333", "c"));
		// getAddList yields the machines of the first list whose twelve-character id the second
		// list lacks: only A, because B matches despite its tail 9999.
		assertEquals(Arrays.asList("AAAAAAAAAAAA"), ids(ArrayTools.getAddList(old, now)));
		// getDeleteList yields the reverse, the second list's machines absent from the first, here
		// only C.
		assertEquals(Arrays.asList("CCCCCCCCCCCC"), ids(ArrayTools.getDeleteList(old, now)));
		// Against an empty list every machine of the first list comes back, in its order.
		assertEquals(ids(old), ids(ArrayTools.getAddList(old, new ArrayList<Machine>())));
	}

	@Test
	public void namesSortByTheirNumber() {
		List<Machine> machines = new ArrayList<>(Arrays.asList(machine("AAAAAAAAAAAA1111", "享优乐-10"),
				machine("BBBBBBBBBBBB2222", "享优乐-2"), machine("CCCCCCCCCCCC3333", "享优乐-1")));
		// Numbers compare as numbers, not as text: the order is 1, 2, 10, where text order would
		// put 10 before 2.
		Collections.sort(machines, new NameSortCompare());
		assertEquals(Arrays.asList("CCCCCCCCCCCC", "BBBBBBBBBBBB", "AAAAAAAAAAAA"), ids(machines));
		// a name of its own, without a number, sorts after the numbered ones
		machines = new ArrayList<>(Arrays.asList(machine("AAAAAAAAAAAA1111", "享优乐-3"),
				machine("BBBBBBBBBBBB2222", "Kitchen"), machine("CCCCCCCCCCCC3333", "享优乐-1")));
		Collections.sort(machines, new NameSortCompare());
		assertEquals(Arrays.asList("CCCCCCCCCCCC", "AAAAAAAAAAAA", "BBBBBBBBBBBB"), ids(machines));
	}
}

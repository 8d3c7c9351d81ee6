/*
 * Checks the socket frame rules. A command frame is built and parsed back, fields are padded or
 * cut to their slots, a status frame is read, and an online list is split into lines. A line is 64
 * characters: a 16-character header, a 16-character purifier id and the 32-character app id.
 * Status frames are 128 characters. The BaseSocketData classes in both packages must give the same
 * string.
 */
package com.galneto.newbenelife.su;

import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.service.DomainCommandService;
import com.galneto.newbenelife.tools.DataTools;
import com.galneto.newbenelife.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	/**
	 * Its 32 characters fill the app id slot, so header, id and app id make exactly 64.
	 */
	private static final String APP_ID = "0123456789abcdef0123456789abcdef";

	@Test
	public void commandFramesAreSixtyFourCharactersALineAndParseBack() throws Exception {
		Machine machine = new Machine();
		machine.setMachineID16("ABCDEFGHIJKL1234");
		String frame = new String(DomainCommandService.getInstance().buildCmdData(APP_ID, machine, "011"));
		// The header ends in type A and command 011, and the line ends in a newline.
		assertEquals("$0AM0000T000A011ABCDEFGHIJKL1234" + APP_ID + "\n", frame);

		BaseSocketData parsed = new BaseSocketData(frame, DataTools.newMap());
		assertEquals('A', parsed.getControlCMDType());
		assertEquals("011", parsed.getControlCMD());
		assertEquals("ABCDEFGHIJKL1234", parsed.getApparatusSerial());

		// a value shorter than its slot is padded on the left, a longer one is cut to its slot
		// and the later slots stay in place, in both copies of the app
		String padded = "$000" + "1000" + "00000" + "001" + "ABCDEFGHIJKL1234" + APP_ID.replaceAll(".", "0") + "\n";
		BaseSocketData data = new BaseSocketData(DataTools.newMap());
		data.setControlCMD("01");
		data.setDataSerial(10000);
		data.setApparatusSerial("ABCDEFGHIJKL1234");
		assertEquals(padded, data.toString());
		com.galneto.benelife.su.BaseSocketData old = new com.galneto.benelife.su.BaseSocketData(com.galneto.benelife.tools.DataTools.newMap());
		old.setControlCMD("01");
		old.setDataSerial(10000);
		old.setApparatusSerial("ABCDEFGHIJKL1234");
		assertEquals(padded, old.toString());
		try {
			// A four-character frame cannot hold the fields, so parsing throws ParseException.
			new BaseSocketData("$0SA", DataTools.newMap());
			fail("a short frame parses");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void statusFramesGiveThePurifiersState() {
		StringBuilder frame = new StringBuilder("$0MA0001T000A101ABCDEFGHIJKL1234" + APP_ID);
		while (frame.length() < 128) frame.append('0');
		// Worked: "1320000q" at 64 gives power 1, model 3, wind 2 and the lock q at 71. "12045" at
		// 73 gives air 120 and humidity 45. From 109: pre 050, heap 030 and liveness 008, each
		// followed by a separator, then timer 1030.
		frame.replace(64, 72, "1320000q").replace(73, 78, "12045").replace(109, 124, "050" + "0" + "030" + "0" + "008" + "1030");
		CommandData data = new CommandData();
		data.parase(frame.toString());
		assertEquals("1", data.getPowerStatus());
		assertEquals("3", data.getModel());
		assertEquals("2", data.getWinLevel());
		assertEquals("q", data.getBabyLock());
		assertEquals("120", data.getAirQualityValue());
		assertEquals("45", data.getShidu());
		assertEquals("050", data.getPre());
		assertEquals("030", data.getHeap());
		assertEquals("008", data.getLiveness());
		assertEquals("1030", data.getTimerClose());

		// a short frame leaves the state as it was
		data.parase(frame.substring(0, 100));
		assertEquals("1", data.getPowerStatus());
	}

	@Test
	public void onlineListsSplitIntoLinesAndOtherFramesAreNoList() {
		String line1 = "$0SA0001H000S111ABCDEFGHIJKL1234" + APP_ID;
		String line2 = "$0SA0002H000S000MNOPQRSTUVWX5678" + APP_ID;
		// Lines are split on CRLF, and the trailing line end adds no empty entry.
		assertArrayEquals(new String[] {line1, line2}, Tools.getOnlineAndOnoffleList(line1 + "\r\n" + line2 + "\r\n"));
		// A frame of another kind and a null input both give null, not an empty array.
		assertNull(Tools.getOnlineAndOnoffleList("$0MA0001T000A101ABCDEFGHIJKL1234" + APP_ID));
		assertNull(Tools.getOnlineAndOnoffleList(null));
	}
}

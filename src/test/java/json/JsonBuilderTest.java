package json;

import static org.junit.Assert.assertEquals;

import com.tm.util.TimeSeriesFiller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import monitoring.log.LogEntry;
import monitoring.log.SpeedTestLog;

import org.junit.Test;

import time.TimeRange;

/**
 * Rules of the brace format, checked through the speed-test log serializer (SpeedTestLog with
 * LogEntry elements), and the day bucket of TimeFormatter, checked through TimeSeriesFiller.
 */
public class JsonBuilderTest {

	private static final String TS0 = "1970-01-01T00:00:00.000Z";

	@Test
	public void flatEntryWritesEachFieldAsKeyAndBracedValue() {
		JsonBuilder jb = new JsonBuilder();
		new LogEntry(0L, "cat", "msg").serialize(jb);
		assertEquals("timestamp{" + TS0 + "}message{cat}extras{msg}", jb.toString());
	}

	@Test
	public void bracesInValuesAreEscaped() {
		JsonBuilder jb = new JsonBuilder();
		new LogEntry(0L, "a{b}", "}{").serialize(jb);
		assertEquals("timestamp{" + TS0 + "}message{a#$b1$#b#$b2$#}extras{#$b2$##$b1$#}", jb.toString());
	}

	@Test
	public void nestedObjectAndListOfSerializables() {
		SpeedTestLog log = new SpeedTestLog();
		log.add(new LogEntry(0L, "c1", "m1"));
		log.add(new LogEntry(1000L, "c2", "m2"));
		JsonBuilder jb = new JsonBuilder();
		log.serialize(jb);
		assertEquals("SpeedTestLog{v{1}e{"
				+ "{timestamp{" + TS0 + "}message{c1}extras{m1}}"
				+ "{timestamp{1970-01-01T00:00:01.000Z}message{c2}extras{m2}}"
				+ "}}", jb.toString());
	}

	@Test
	public void emptyListIsWrittenAsEmptyBraces() {
		JsonBuilder jb = new JsonBuilder();
		new SpeedTestLog().serialize(jb);
		assertEquals("SpeedTestLog{v{1}e{}}", jb.toString());
	}

	@Test
	public void repeatedKeysAreKeptInOrder() {
		SpeedTestLog first = new SpeedTestLog();
		first.add(new LogEntry(0L, "x", "1"));
		SpeedTestLog second = new SpeedTestLog();
		second.add(new LogEntry(0L, "y", "2"));
		JsonBuilder jb = new JsonBuilder();
		first.serialize(jb);
		second.serialize(jb);
		assertEquals("SpeedTestLog{v{1}e{{timestamp{" + TS0 + "}message{x}extras{1}}}}"
				+ "SpeedTestLog{v{1}e{{timestamp{" + TS0 + "}message{y}extras{2}}}}", jb.toString());
	}

	@Test
	public void listWithItemNameRepeatsTheName() {
		ArrayList<Object> items = new ArrayList<>();
		items.add(1);
		items.add("a{");
		items.add(true);
		assertEquals("l{e{1}e{a#$b1$#}e{1}}", new JsonBuilder().putList("l", "e", items).toString());
	}

	private static long localTime(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, 0, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void timesOfOneLocalDayShareOneDayBucket() {
		Map<Long, Object> sparse = new TreeMap<>();
		sparse.put(localTime(2024, Calendar.MARCH, 1, 10), "a");
		sparse.put(localTime(2024, Calendar.MARCH, 1, 15), "b");
		sparse.put(localTime(2024, Calendar.MARCH, 3, 9), "c");
		TimeSeriesFiller filler = new TimeSeriesFiller(() -> "0");
		TreeMap filled = filler.fillRangeFor(sparse,
				new TimeRange(localTime(2024, Calendar.MARCH, 1, 8), localTime(2024, Calendar.MARCH, 3, 23)));
		TreeMap<Long, Object> expected = new TreeMap<>();
		expected.put(localTime(2024, Calendar.MARCH, 1, 0), "b");
		expected.put(localTime(2024, Calendar.MARCH, 2, 0), "0");
		expected.put(localTime(2024, Calendar.MARCH, 3, 0), "c");
		assertEquals(expected, filled);
	}
}

/*
 * Runs MixunDatabaseManager and MixunBaseTable against embedded Derby, with the Derby home set to
 * a temporary folder. The methods run in name order and share the static manager and table. a_
 * connects, creates the table from an SQL resource, inserts rows, queries, updates and deletes. b_
 * queries the two rows a_ leaves behind, ids 2 and 3, with row 3 renamed c. c_ checks cloning. The
 * manager is closed after the last test.
 */
package com.drasatro.javafx.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.observer.MXDataObserver;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MixunDatabaseManagerTest {
	public static class Item extends MixunTableData {
		@MXNotReflection
		public static final MXClassReflection reflection = MXClassParser.getClassReflection(Item.class);
		private String name;
		private BigDecimal amount;
		private Timestamp createTime;

		public Item() {
			super(reflection);
		}

		Item(long id, String name, String amount) {
			this();
			setId(id);
			this.name = name;
			this.amount = new BigDecimal(amount);
			// The id is appended as the day digit, so only one-digit ids fit this pattern.
			this.createTime = Timestamp.valueOf("2020-01-0" + id + " 08:00:00");
		}

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public Timestamp getCreateTime() { return createTime; }
		public void setCreateTime(Timestamp createTime) { this.createTime = createTime; }

		public Item clone() throws CloneNotSupportedException {
			return (Item) super.clone();
		}
	}

	private static MixunDatabaseManager manager;
	private static MixunBaseTable<Item> table;

	private final List<String> events = new ArrayList<>();

	@Test
	public void a_createsDatabaseAndKeepsRowsOfTableAndTellsItsObservers() throws Exception {
		System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		manager = new MixunDatabaseManager(1);
		manager.setOnConnectListener(new MixunConnectListener() {
			public void connectDatabaseSucceed() { events.add("ok"); }
			// The listener retries with create=true from inside the failure callback, so the
			// expected events are the failure state followed by "ok".
			public void connectDatabaseFailure(int state) {
				events.add(String.valueOf(state));
				manager.connect("db", "create=true");
			}
		});
		manager.connect("db", "");
		assertEquals(List.of("40000", "ok"), events);
		manager.createTablesFromFile("/table/test_item.sql");

		table = new MixunBaseTable<>(manager, "test_item", Item.reflection);
		MXDataObservable<Item> observable = new MXDataObservable<>();
		table.setTableObservable(observable);
		observable.addObserver(new MXDataObserver<Item>() {
			protected void dataUpdate(List<Item> items) { items.forEach(i -> events.add("updated " + i.getId())); }
			protected void dataAdd(List<Item> items) { items.forEach(i -> events.add("added " + i.getId())); }
			protected void dataDelete(List<Item> items) { items.forEach(i -> events.add("deleted " + i.getId())); }
		});
		events.clear();
		table.addData(new Item(1, "a", "1.50"));
		table.addData(new Item(2, "b", "2.00"));
		table.addData(new Item(3, "b", "3.25"));
		assertEquals(List.of("added 1", "added 2", "added 3"), events);
		events.clear();

		// Keys and values are parallel arrays: name b and amount 3.25 match only row 3.
		Item found = table.findDataByKey(new String[] { "name", "amount" }, new String[] { "b", "3.25" });
		assertEquals(3, found.getId());
		assertEquals(Timestamp.valueOf("2020-01-03 08:00:00"), found.getCreateTime());
		// Only the name column is loaded here, so amount stays null, as the next line checks.
		assertEquals("a", table.findDataByKey("id", "1", "name").getName());
		assertNull(table.findDataByKey("id", "1", "name").getAmount());
		// Rows 2 and 3 both have name b. With the last argument 1, only row 3 comes back.
		List<Item> page = table.findDataListByKeyAndOperator(new String[] { "name = ?" }, new String[] { "b" }, "id", true, 1);
		assertEquals(1, page.size());
		assertEquals(3, page.get(0).getId());
		// amount > 1 matches rows 1, 2 and 3. Ordering by id and skipping one row leaves row 2
		// first.
		assertEquals(2, table.getDataListFromResultSet(manager.select("test_item", null, "amount > ?", new String[] { "1" },
				null, null, "id offset 1 rows fetch next 5 rows only")).get(0).getId());

		found.setName("c");
		table.update(found);
		// Only row 1 was created before the given time, so only it is deleted and reported.
		table.delete("createTime < ?", new String[] { "2020-01-02 00:00:00" });
		assertEquals(List.of("updated 3", "deleted 1"), events);
		assertEquals(2, table.getAllCount());
		// Rows 2 and 3 remain: the last is row 3, now named c, and the first is row 2.
		assertEquals("c", table.getLastData().getName());
		assertEquals(2, table.getFirstData().getId());
	}

	@Test
	public void b_aBlankConditionIsLeftOutWithItsValueAndEachConditionStandsAlone() {
		// The blank second condition is dropped together with its "" value. If the conditions were
		// joined without parentheses, the or would also let row 2 through. Kept separate, (name b
		// or c) and amount > 3 and id in (2,3) matches only row 3.
		List<Item> items = table.findDataListByKeyAndOperator(new String[] { "name = ? or name = ?", "", "amount > ?", "id IN(2,3)" },
				new String[] { "b", "c", "", "3", "" });
		assertEquals(1, items.size());
		assertEquals(3, items.get(0).getId());
	}

	@Test
	public void c_aRowsCloneIsACopy() throws Exception {
		Item item = new Item(4, "d", "4.00");
		// super.clone gives a separate object, so renaming the copy leaves the original's name
		// unchanged.
		Item copy = item.clone();
		copy.setName("e");
		assertNotSame(item, copy);
		assertEquals(4, copy.getId());
		assertEquals("d", item.getName());
	}

	@AfterClass
	public static void close() {
		// Runs once after all tests and releases the database the shared manager holds.
		manager.close();
	}
}

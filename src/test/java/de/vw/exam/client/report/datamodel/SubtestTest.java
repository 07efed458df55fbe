/*
 * Checks that every subtest kind stores its items and reads them back. Each case is a simple
 * value, a comment, a labelled value with dimension, and free or table key and value pairs. The
 * save helper builds a report, group and test and attaches the subtests. It then reloads each one
 * in its own session, so the assertions compare stored state. The second round changes the loaded
 * entities through their setters and checks the changes after a new reload.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * J16: each kind of subtest keeps its items across save and reload, and so do changes made
 * through its setters later.
 */
public class SubtestTest {

	private DbConnection connection;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("subtests");
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	/**
	 * The fully qualified annotation avoids a clash with this package's entity class named Test.
	 */
	@org.junit.Test
	public void itemsSurviveSaveAndReload() {
		SimpleSubtest simple = new SimpleSubtest();
		simple.setActualValue("42");
		CommentSubtest comment = new CommentSubtest();
		// A 300-character comment is kept in full as an item. The name is cut to the first 250
		// characters followed by a space and three dots.
		comment.setComment("x".repeat(300));
		NewSubtest newSubtest = new NewSubtest();
		newSubtest.setLabel("label");
		newSubtest.setActualValue("1");
		newSubtest.setRatedValue("2");
		newSubtest.setDimension("mm");
		// The empty comment reads back as a single space, as the NewSubtest assertion below shows.
		newSubtest.setComment("");
		// Key and value lists are paired by position, so k1 goes with v1 and k2 with v2.
		FreeSubtest free = new FreeSubtest("free", ValuationEnum.PASS, 1L, null, null, list("k1", "k2"), list("v1", "v2"));
		TableSubtest table = new TableSubtest("table", ValuationEnum.PASS, 1L, null, null, list("a", "b"), list("1", "2"));
		List<Subtest> subtests = save(simple, comment, newSubtest, free, table);
		assertEquals(("x".repeat(250) + " ..."), subtests.get(1).getName());
		assertEquals("[actual-value:=42]", items(subtests.get(0)));
		assertEquals("[comment:=" + "x".repeat(300) + "]", items(subtests.get(1)));
		assertEquals("[label:=label, actual-value:=1, rated-value:=2, dimension:=mm, comment:= ]", items(subtests.get(2)));
		assertEquals("[k1=v1, k2=v2]", items(subtests.get(3)));
		assertEquals("[a=1, b=2]", items(subtests.get(4)));

		DbSession session = connection.createSession();
		session.beginTransaction();
		((SimpleSubtest) session.get(SimpleSubtest.class, simple.getId())).setActualValue("43");
		((NewSubtest) session.get(NewSubtest.class, newSubtest.getId())).setDimension("cm");
		((CommentSubtest) session.get(CommentSubtest.class, comment.getId())).setComment("short");
		((FreeSubtest) session.get(FreeSubtest.class, free.getId())).addSubTestItem("k3", "v3");
		((TableSubtest) session.get(TableSubtest.class, table.getId())).addSubTestItem("c", "3");
		session.commitTransaction();
		assertEquals("[actual-value:=43]", items(load(simple)));
		assertEquals("cm", ((NewSubtest) load(newSubtest)).getDimension());
		// Setting a short comment also replaces the name, and nothing is cut because it is under
		// the limit.
		assertEquals("short", load(comment).getName());
		assertEquals("[k1=v1, k2=v2, k3=v3]", items(load(free)));
		assertEquals("[a=1, b=2, c=3]", items(load(table)));
	}

	@org.junit.Test
	public void changesThroughTheSubtestSettersAreStored() {
		// Neither subtest gets a name here, so save gives each one its simple class name before
		// saving.
		List<Subtest> subtests = save(new SimpleSubtest(), new NewSubtest());
		DbSession session = connection.createSession();
		session.beginTransaction();
		for (Subtest subtest : subtests) {
			Subtest loaded = (Subtest) session.get(Subtest.class, subtest.getId());
			loaded.setName("late");
			loaded.setValuation(ValuationEnum.FAIL);
		}
		session.commitTransaction();
		for (Subtest subtest : subtests) {
			assertEquals("late", load(subtest).getName());
			assertEquals(ValuationEnum.FAIL, load(subtest).getValuation());
		}
	}

	private List<Subtest> save(Subtest... subtests) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Report report = TestSupport.report(session, "report", ProjectHome.getRootProject(session));
		Test test = TestSupport.test(session, TestSupport.group(session, report, null, "root", 0), new Test(), "test",
				ValuationEnum.PASS);
		for (Subtest subtest : subtests) {
			// Only subtests still without a name get one, so a name set beforehand is kept, such
			// as the one derived from a comment.
			if (subtest.getName() == null) {
				subtest.setName(subtest.getClass().getSimpleName());
			}
			// Each subtest is attached to the test before save, so it is stored under that test.
			test.addSubtest(subtest);
			session.save(subtest);
		}
		session.commitTransaction();
		// Each subtest is reloaded in a separate session, so the returned objects reflect the
		// database rather than the instances passed in.
		List<Subtest> loaded = new ArrayList<Subtest>();
		for (Subtest subtest : subtests) {
			loaded.add(load(subtest));
		}
		return loaded;
	}

	private Subtest load(Subtest subtest) {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Subtest loaded = (Subtest) session.get(Subtest.class, subtest.getId());
		session.commitTransaction();
		return loaded;
	}

	private static String items(Subtest subtest) {
		List<String> items = new ArrayList<String>();
		for (SubtestItem item : subtest.getSubTestItems()) {
			// Items are written as key, then =, then value, in the order getSubTestItems returns
			// them.
			items.add(item.getKey() + "=" + item.getValue());
		}
		return items.toString();
	}

	private static List<String> list(String... values) {
		// The values are copied into an ArrayList, so the subtest receives a modifiable list and
		// not the immutable one List.of returns.
		return new ArrayList<String>(List.of(values));
	}
}

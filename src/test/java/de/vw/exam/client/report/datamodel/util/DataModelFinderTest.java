/*
 * Checks the lookup helpers against one stored fixture report. It also checks the
 * model-configuration reader, the factory and history parsing against objects built in memory.
 * setUp saves the fixture in one committed transaction, then reloads it in a fresh session that
 * stays open for the whole test, so lookups walk the stored state rather than the objects the
 * fixture built. The fixture's first test, taken once in setUp, is where the test-level lookups
 * and the subtest helper search. tearDown closes that session and drops the project database, so
 * every test starts from a new project.
 */
package de.vw.exam.client.report.datamodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.SimpleSubtest;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.TableSubtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.ValuationHistory;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * J18: DataModelFinder, ModelConfigUtil and DataModelFactory find or build the right object, or
 * null where there is none.
 */
public class DataModelFinderTest {

	/**
	 * The connection and session are opened in setUp and released in tearDown; report and first
	 * are read through that session and stay attached to it for the whole test.
	 */
	private DbConnection connection;
	private DbSession session;
	private Report report;
	private Test first;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("finder");
		session = connection.createSession();
		session.beginTransaction();
		Report built = ReportFixture.build(session, ProjectHome.getRootProject(session));
		session.commitTransaction();
		// A second session reloads the report by id, so the assertions see what was stored rather
		// than the in-memory objects from the build.
		session = connection.createSession();
		// Auto-close at commit is turned off for this session; tearDown closes it explicitly.
		session.setAutoCloseAtCommit(false);
		session.beginTransaction();
		report = (Report) session.get(Report.class, built.getId());
		// The assertions on first rely on index 0 being the fixture test that carries the test
		// metadata, the test attachment and the subtests.
		first = ReportHome.findTestByReport(report, session).get(0);
	}

	@After
	public void tearDown() {
		session.close();
		TestSupport.dropAndDisconnect(connection);
	}

	@org.junit.Test
	public void theFinderFindsByLabelCategoryKeyAndName() {
		// On a report, metadata is found by category; inside a metadata, a nested metadata is
		// found by category and an item by label.
		Metadata category = DataModelFinder.findMetadata(report, "category");
		Metadata nested = DataModelFinder.findMetadata(category, "nested");
		assertEquals("value", DataModelFinder.findMetadataItem(nested, "label").getValue());
		assertNull(DataModelFinder.findMetadataItem(nested, "other"));
		assertEquals("test category", DataModelFinder.findMetadata(first, "test category").getCategory());
		// Only the report's direct metadata is searched, so the category nested one level down
		// gives null.
		assertNull(DataModelFinder.findMetadata(report, "nested"));
		assertEquals("00:00:01:00", DataModelFinder.findStatisticdataitem(report, "total test-time:").getValue());
		assertNull(DataModelFinder.findStatisticdataitem(report, "other"));
		// Reports are found in a project by name; assertSame expects the very instance loaded in
		// setUp.
		assertSame(report, DataModelFinder.findReport(report.getProject(), "full"));
		assertNull(DataModelFinder.findReport(report.getProject(), "other"));
		assertEquals("report attachment", DataModelFinder.findAttachment(report, "report attachment").getName());
		assertEquals("test attachment", DataModelFinder.findAttachment(first, "test attachment").getName());
		// Attachment lookup covers only the object's own attachments: the report's attachment is
		// not found through its test.
		assertNull(DataModelFinder.findAttachment(first, "report attachment"));
		Subtest simple = subtest(SimpleSubtest.class);
		assertEquals("subtest attachment", DataModelFinder.findAttachment(simple, "subtest attachment").getName());
		assertEquals("42", DataModelFinder.findSubtestItem(simple, "actual-value:").getValue());
		assertNull(DataModelFinder.findSubtestItem(simple, "other:"));
		// For a table subtest the item is looked up by key and value together; a value that is not
		// stored gives null.
		assertEquals("cell", DataModelFinder.findSubtestItem(subtest(TableSubtest.class), "column", "cell").getValue());
		assertNull(DataModelFinder.findSubtestItem(subtest(TableSubtest.class), "column", "other"));
		// A group has no metadata and a project has no attachments, so the finder is expected to
		// reject them with IllegalArgumentException instead of returning null.
		try {
			DataModelFinder.findMetadata(ReportHome.getRootGroup(report), "category");
			fail("a group has no metadata");
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			DataModelFinder.findAttachment(report.getProject(), "report attachment");
			fail("a project has no attachments");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@org.junit.Test
	public void modelConfigurationsAreReadFromTheirMetadata() {
		// Built in memory only: a collection report is expected to yield configurations from its
		// top-level metadata and from metadata nested inside another category.
		Report collection = new Report();
		collection.setIsCollection(Boolean.TRUE);
		// This category is written as a literal while the nested one uses the constant; both
		// configurations are expected to be read.
		collection.addMetadata(modelConfig("Modelconfiguration", "alpha", "uuid-a"));
		Metadata other = new Metadata();
		other.setCategory("other");
		other.addMetadata(modelConfig(ModelConfigUtil.MODELCONFIGURATION_CATEGORY, "beta", "uuid-b"));
		collection.addMetadata(other);
		List<String> configs = new ArrayList<String>();
		for (ModelConfig config : ModelConfigUtil.getConfigs(collection)) {
			configs.add(config.getName() + " " + config.getUuid());
		}
		// The order of the returned configurations is not fixed, so they are sorted by natural
		// order before comparing.
		configs.sort(null);
		assertEquals(List.of("alpha uuid-a", "beta uuid-b"), configs);

		Test test = new Test();
		test.addMetadata(modelConfig(ModelConfigUtil.MODELCONFIGURATION_CATEGORY, "gamma", "uuid-c"));
		// A test gives its single configuration from its own metadata; the fixture report and an
		// empty test have none and give null.
		assertEquals("uuid-c", ModelConfigUtil.getConfig(test).getUuid());
		assertTrue(ModelConfigUtil.isModelConfigCategory(test.getMetadatas().iterator().next()));
		assertEquals("gamma", ModelConfigUtil.getConfig(test).getName());
		assertNull(ModelConfigUtil.getConfig(report));
		assertNull(ModelConfigUtil.getConfig(new Test()));
	}

	@org.junit.Test
	public void theFactoryBuildsEntitiesOfTheSameKind() {
		// createSubtest is expected to return a new, unsaved object of exactly the given class,
		// which the null id shows.
		for (Class<? extends Subtest> kind : List.of(SimpleSubtest.class, FreeSubtest.class, TableSubtest.class)) {
			Subtest made = DataModelFactory.createSubtest(subtest(kind));
			assertSame(kind, made.getClass());
			assertNull(made.getId());
		}
		Collection<Test> tests = ReportHome.findTestByReport(report, session);
		// Copying a stored test keeps the admin kind; in the string form, the name AdminTest gives
		// an admin test and any other name, here Grp, gives a plain test.
		for (Test test : tests) {
			assertSame(test instanceof AdminTest ? AdminTest.class : Test.class,
					DataModelFactory.createTest(test).getClass());
		}
		assertSame(AdminTest.class, DataModelFactory.createTest("AdminTest").getClass());
		assertSame(Test.class, DataModelFactory.createTest("Grp").getClass());
		// The comment argument is null, yet the expected comment is why, the valuation comment the
		// fixture gave the first test; the entry is linked to that test and stamped with a time
		// after the epoch.
		ValuationHistory history = DataModelFactory.createValuationHistory(first, null, ValuationEnum.PASS,
				ValuationEnum.FAIL, "editor", null, null);
		assertEquals("why", history.getValuationComment());
		assertSame(first, history.getTest());
		assertTrue(history.getTime().getTime() > 0);
	}

	@org.junit.Test
	public void aHistoryStringGivesOneEntryPerLine() {
		Test test = new Test();
		// Each history line holds time, user, comment, old and new valuation separated by
		// semicolons; the second line's lowercase valuations are expected back in upper case, as
		// FAIL and OPEN.
		test.setValuationHistory("2024-03-05 10:20:30;alice;first;PASS;FAIL" + System.lineSeparator()
				+ "2024-11-07 08:09:10;bob;second;fail;open");
		List<String> entries = new ArrayList<String>();
		for (ValuationHistory entry : test.getHistory()) {
			assertSame(test, entry.getTest());
			// The time is formatted with the same pattern it was written in, so each entry should
			// reproduce its input line exactly.
			entries.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entry.getTime()) + ";" + entry.getUsername()
					+ ";" + entry.getValuationComment() + ";" + entry.getOldvaluation() + ";" + entry.getNewvaluation());
		}
		// Sorted because the entries are not promised in input order.
		entries.sort(null);
		assertEquals(List.of("2024-03-05 10:20:30;alice;first;PASS;FAIL", "2024-11-07 08:09:10;bob;second;FAIL;OPEN"),
				entries);
	}

	/**
	 * Returns the first subtest of first that is an instance of kind, subclasses included, or null
	 * when there is none.
	 */
	private Subtest subtest(Class<? extends Subtest> kind) {
		for (Subtest subtest : first.getSubtests()) {
			if (kind.isInstance(subtest)) {
				return subtest;
			}
		}
		return null;
	}

	/**
	 * Builds an unsaved metadata of the given category holding a name item and a uuid item,
	 * labelled with the ModelConfigUtil constants the configuration reader looks for.
	 */
	private static Metadata modelConfig(String category, String name, String uuid) {
		Metadata metadata = new Metadata();
		metadata.setCategory(category);
		metadata.addMetadataitem(item(ModelConfigUtil.MODELCONFIGURATION_NAME, name));
		metadata.addMetadataitem(item(ModelConfigUtil.MODELCONFIGURATION_UUID, uuid));
		return metadata;
	}

	private static Metadataitem item(String label, String value) {
		Metadataitem item = new Metadataitem();
		item.setLabel(label);
		item.setValue(value);
		return item;
	}
}

/*
 * Builds one report that holds at least one of every child kind the model has, saving each object
 * in the caller's session. It also turns any report into text, for comparing a report with its
 * copy. build wires the report's metadata, messages, statistics, measurement data with views and a
 * trace cursor, and a group tree with three tests. The first test carries run items, an error,
 * every subtest kind, a history entry and measurements. describe walks the same tree and prints
 * one line per object without ids, sorting lines wherever collection order could differ, so two
 * reports with equal content give the same string.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.CommentSubtest;
import de.vw.exam.client.report.datamodel.Error;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Measureview;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Modelmessage;
import de.vw.exam.client.report.datamodel.NewSubtest;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Signal;
import de.vw.exam.client.report.datamodel.Signalsystem;
import de.vw.exam.client.report.datamodel.Signalview;
import de.vw.exam.client.report.datamodel.SimpleSubtest;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.TableSubtest;
import de.vw.exam.client.report.datamodel.Teachdata;
import de.vw.exam.client.report.datamodel.Teachdataitem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.Testrunitem;
import de.vw.exam.client.report.datamodel.Tracecursor;
import de.vw.exam.client.report.datamodel.ValuationHistory;
import de.vw.exam.client.report.datamodel.enumeration.MeasurementType;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.hibernate.lob.BlobImpl;

/**
 * A report holding every kind of child the model has, and a description of a report's content
 * without ids and uuids, to compare a report with its copy.
 */
final class ReportFixture {

	/**
	 * Fixed epoch milliseconds; children get TIME plus 1 to 8, so a description shows whether each
	 * time was copied from the right object.
	 */
	static final long TIME = 1700000000000L;

	private ReportFixture() {
	}

	/**
	 * Builds the report in the project; its tests are named first, admin and third.
	 */
	static Report build(DbSession session, Project project) throws IOException {
		// The caller owns the transaction; build only saves. Fields are given non-default values
		// so that a copy which drops one shows up in the description.
		Report report = new Report();
		report.setName("full");
		report.setUuid("source-uuid");
		report.setUuidSourceVersion("version-uuid");
		report.setVersion(3);
		report.setTime(new Date(TIME));
		report.setDescription("a report");
		report.setIsCollection(Boolean.FALSE);
		report.setProtected(Boolean.FALSE);
		report.setIsRunning(Boolean.FALSE);
		report.setTestsuite("suite");
		report.setState(1);
		report.setValuation(ValuationEnum.FAIL);
		report.setInitialValuation(ValuationEnum.PASS);
		// Blob fields hold UTF-8 text so describe can print them back through text.
		report.setLogfile(blob("report log"));
		report.setProject(project);
		// The report is saved first; each child below is linked to its owner through the owner's
		// add or set method and then saved.
		session.save(report);

		Modelmessage message = new Modelmessage();
		message.setName("message");
		message.setDescription("said");
		message.setTime(new Date(TIME + 1));
		message.setValuation(ValuationEnum.OPEN);
		report.addModelmessage(message);
		session.save(message);
		Statisticdataitem item = new Statisticdataitem();
		item.setLabel("total test-time:");
		item.setValue("00:00:01:00");
		item.setSerialize(1);
		report.addStatisticdataitem(item);
		session.save(item);
		// A category with one nested category holding one item; the finder test walks exactly this
		// chain.
		Metadata metadata = metadata(session, "category");
		report.addMetadata(metadata);
		session.save(metadata);
		Metadata nested = metadata(session, "nested");
		metadata.addMetadata(nested);
		session.save(nested);
		item(session, nested, "label", "value");
		attachment(session, report, "report attachment");

		// Report-level measurement data: two signals, one view that shows both, and a trace cursor
		// whose main and trace signals are the view's signal views for speed and torque.
		Measuredata measuredata = new Measuredata();
		measuredata.setName("measuredata");
		measuredata.setDescription("measured");
		measuredata.setTime(new Date(TIME + 2));
		report.addMeasuredata(measuredata);
		session.save(measuredata);
		Signal speed = signal(session, measuredata, "speed", 1.5, 2.5);
		Signal torque = signal(session, measuredata, "torque", 3.0);
		Measureview view = view(session, measuredata, speed, torque);
		Tracecursor cursor = new Tracecursor();
		cursor.setFreeMode(Boolean.TRUE);
		cursor.setMainCursorState(Boolean.TRUE);
		cursor.setMainCursorX(1.0);
		cursor.setMainCursorY(2.0);
		cursor.setTraceCursorState(Boolean.FALSE);
		cursor.setTraceCursorX(3.0);
		cursor.setTraceCursorY(4.0);
		cursor.setMainsignal(signalview(view, speed));
		cursor.setTracesignal(signalview(view, torque));
		cursor.setMeasureview(view);
		// The cursor and the view point at each other, and the cursor is saved after the view and
		// signal views it refers to.
		view.setTracecursor(cursor);
		session.save(cursor);
		measurement(session, report, "report measurement");

		// The root group has no parent and no serialize value; describe starts its tree walk from
		// it.
		Grp root = new Grp();
		root.setName("root");
		root.setTime(new Date(TIME));
		report.addGrp(root);
		session.save(root);
		// The first group hangs under root and gets all its own fields set; the second group hangs
		// under the first and keeps only what TestSupport.group gives it.
		Grp first = TestSupport.group(session, report, root, "first group", 1);
		first.setDescription("the first group");
		first.setExecutionTime("00:01");
		first.setTime(new Date(TIME + 3));
		first.setValuation(ValuationEnum.FAIL);
		first.setInitialValuation(ValuationEnum.PASS);
		first.setState(1);
		Grp second = TestSupport.group(session, report, first, "second group", 3);

		// The first test is filled in before it is handed to TestSupport.test under the first
		// group with valuation FAIL; it then receives every kind of test child.
		Test test = new Test();
		test.setDescription("tested");
		test.setTestCaseId("TC-1");
		test.setTestComment("commented");
		test.setValuationComment("why");
		test.setExecutionTime("00:02");
		test.setTime(new Date(TIME + 4));
		test.setInitialValuation(ValuationEnum.PASS);
		test.setSerialize(2);
		test.setState(1);
		test.setLogfile(blob("test log"));
		TestSupport.test(session, first, test, "first", ValuationEnum.FAIL);
		Testrunitem runitem = new Testrunitem();
		runitem.setCallStack(1);
		runitem.setSequenceName("sequence");
		runitem.setSequenceDescription("sequenced");
		runitem.setParameterSetName("parameters");
		runitem.setParameterSetDescription("parametrised");
		test.addTestrunitem(runitem);
		session.save(runitem);
		Error error = new Error();
		error.setName("error");
		error.setDescription("failed");
		error.setTime(new Date(TIME + 5));
		// An error refers to both its test and its report; describe prints the report's name for
		// it.
		error.setTest(test);
		error.setReport(report);
		session.save(error);
		Metadata testMetadata = metadata(session, "test category");
		test.addMetadata(testMetadata);
		session.save(testMetadata);
		item(session, testMetadata, "test label", "test value");
		attachment(session, test, "test attachment");

		SimpleSubtest simple = new SimpleSubtest();
		simple.setActualValue("42");
		CommentSubtest comment = new CommentSubtest();
		comment.setComment("a comment");
		NewSubtest newSubtest = new NewSubtest();
		newSubtest.setLabel("label");
		newSubtest.setActualValue("1");
		newSubtest.setRatedValue("2");
		newSubtest.setDimension("mm");
		newSubtest.setComment("fine");
		FreeSubtest free = new FreeSubtest();
		free.addSubTestItem("free key", "free value");
		TableSubtest table = new TableSubtest();
		table.addSubTestItem("column", "cell");
		// Every subtest kind gets the same valuation, time and state; a subtest still without a
		// name is named after its class, so a SimpleSubtest is named SimpleSubtest, and describe
		// uses that name to tell subtest attachments apart.
		for (Subtest subtest : List.of(simple, comment, newSubtest, free, table)) {
			if (subtest.getName() == null) {
				subtest.setName(subtest.getClass().getSimpleName());
			}
			subtest.setValuation(ValuationEnum.PASS);
			subtest.setInitialValuation(ValuationEnum.OPEN);
			subtest.setTime(new Date(TIME + 6));
			subtest.setState(1);
			test.addSubtest(subtest);
			session.save(subtest);
		}
		attachment(session, simple, "subtest attachment");
		// The history entry belongs to the test and names the simple subtest; describe prints that
		// subtest's name.
		ValuationHistory history = new ValuationHistory();
		history.setTest(test);
		history.setSubtest(simple);
		history.setOldvaluation(ValuationEnum.PASS);
		history.setNewvaluation(ValuationEnum.FAIL);
		history.setUsername("editor");
		history.setValuationComment("changed");
		history.setTime(new Date(TIME + 7));
		session.save(history);
		// The test's own measurement data has only a name and one signal, and no view.
		Measuredata testData = new Measuredata();
		testData.setName("test measuredata");
		test.addMeasuredata(testData);
		session.save(testData);
		signal(session, testData, "test signal", 9.0);
		measurement(session, test, "test measurement");

		// The admin test goes under the second group and third back under the first, completing
		// the three tests the other tests look up.
		AdminTest admin = TestSupport.test(session, second, new AdminTest(), "admin", ValuationEnum.INFO);
		admin.setSerialize(4);
		Test third = TestSupport.test(session, first, new Test(), "third", ValuationEnum.PASS);
		third.setSerialize(5);

		// Teach data belongs to the report; its item refers to the first test by name, not by
		// reference.
		Teachdata teachdata = new Teachdata();
		teachdata.setTestsuite("taught");
		teachdata.setReport(report);
		session.save(teachdata);
		Teachdataitem teachitem = new Teachdataitem();
		teachitem.setTest("first");
		teachitem.setIdentifier("identifier");
		teachitem.setCallstack(3);
		teachitem.setFilename("taught.txt");
		teachitem.setData(blob("teach data"));
		teachdata.addTeachdataitem(teachitem);
		session.save(teachitem);
		return report;
	}

	/**
	 * Wraps the UTF-8 bytes of the text; text reads them back with the same charset.
	 */
	static BlobImpl blob(String text) {
		return new BlobImpl(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Closing the gzip stream at the end of the try block writes the trailer, so the bytes are
	 * taken only after it; taking them inside the block would give an incomplete stream.
	 */
	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	/**
	 * Creates an unsaved metadata with export off; the caller links it to its owner and saves it.
	 */
	private static Metadata metadata(DbSession session, String category) {
		Metadata metadata = new Metadata();
		metadata.setCategory(category);
		metadata.setExport(Boolean.FALSE);
		return metadata;
	}

	/**
	 * Unlike metadata, this helper creates the item, links it to its metadata and saves it in one
	 * step.
	 */
	private static void item(DbSession session, Metadata metadata, String label, String value) {
		Metadataitem item = new Metadataitem();
		item.setLabel(label);
		item.setValue(value);
		item.setSerialize(0);
		metadata.addMetadataitem(item);
		session.save(item);
	}

	/**
	 * owner must be a Report, a Test or a Subtest, since any other type reaches the Subtest cast;
	 * uuid and data come from the name, so report attachment gets the uuid report attachment uuid.
	 */
	private static void attachment(DbSession session, ReportModelEntity owner, String name) {
		Attachment attachment = new Attachment();
		attachment.setName(name);
		attachment.setDescription("attached");
		attachment.setUuid(name + " uuid");
		attachment.setAttachData(blob(name + " data"));
		if (owner instanceof Report) {
			((Report) owner).addAttachment(attachment);
		} else if (owner instanceof Test) {
			((Test) owner).addAttachment(attachment);
		} else {
			((Subtest) owner).addAttachment(attachment);
		}
		session.save(attachment);
	}

	/**
	 * The owner is a Measuredata or else a Measurement; values arrive as varargs, so speed gets
	 * 1.5 and 2.5.
	 */
	private static Signal signal(DbSession session, ReportModelEntity owner, String label, double... data) {
		Signal signal = new Signal();
		signal.setLabel(label);
		signal.setGroupname("group");
		signal.setData(data);
		if (owner instanceof Measuredata) {
			((Measuredata) owner).addSignal(signal);
		} else {
			((Measurement) owner).addSignal(signal);
		}
		session.save(signal);
		return signal;
	}

	/**
	 * Each view gets one signal system with range -1 to 1, holding one enabled signal view per
	 * given signal, in argument order.
	 */
	private static Measureview view(DbSession session, ReportModelEntity owner, Signal... signals) {
		Measureview view = new Measureview();
		view.setName("view");
		view.setShowInReport(Boolean.TRUE);
		view.setShowLegend(Boolean.FALSE);
		view.setShowMultipleSystems(Boolean.TRUE);
		view.setShowSignalsSeparate(Boolean.FALSE);
		if (owner instanceof Measuredata) {
			((Measuredata) owner).addMeasureview(view);
		} else {
			// For a measurement both sides of the link are set directly: the view's measurement
			// and the measurement's view collection.
			view.setMeasurement((Measurement) owner);
			((Measurement) owner).getMeasureviews().add(view);
		}
		session.save(view);
		Signalsystem system = new Signalsystem();
		system.setSystem("system");
		system.setRangeMin(-1.0);
		system.setRangeMax(1.0);
		view.addSignalsystem(system);
		session.save(system);
		for (Signal signal : signals) {
			Signalview signalview = new Signalview();
			signalview.setEnable(Boolean.TRUE);
			signalview.setSignal(signal);
			system.addSignalview(signalview);
			session.save(signalview);
		}
		return view;
	}

	/**
	 * Searches only the first signal system, which is enough because view creates exactly one;
	 * matches by identity and returns null when the signal is not shown there.
	 */
	private static Signalview signalview(Measureview view, Signal signal) {
		for (Signalview signalview : view.getSignalsystems().iterator().next().getSignalviews()) {
			if (signalview.getSignal() == signal) {
				return signalview;
			}
		}
		return null;
	}

	/**
	 * A measurement belongs to the report or else to a test; its data is the gzip of the name
	 * followed by bytes, and it gets its own metadata, one signal and a view of that signal.
	 */
	private static void measurement(DbSession session, ReportModelEntity owner, String name) throws IOException {
		Measurement measurement = new Measurement();
		measurement.setName(name);
		measurement.setDescription("measured");
		measurement.setTime(new Date(TIME + 8));
		measurement.setMeasurementType(MeasurementType.MDF4);
		measurement.setData(new BlobImpl(gzip((name + " bytes").getBytes(StandardCharsets.UTF_8))));
		if (owner instanceof Report) {
			measurement.setReport((Report) owner);
		} else {
			measurement.setTest((Test) owner);
		}
		session.save(measurement);
		Metadata metadata = metadata(session, "measurement category");
		measurement.addMetadata(metadata);
		session.save(metadata);
		Signal signal = signal(session, measurement, name + " signal", 7.0);
		view(session, measurement, signal);
	}

	/**
	 * The content of the report, as lines in a stable order, without ids and uuids.
	 */
	static String describe(Report report) throws Exception {
		// The report line comes first; blob text is printed, and a null blob prints as null.
		List<String> lines = new ArrayList<String>();
		lines.add("report " + report.getName() + " " + report.getUuidSourceVersion() + " " + report.getVersion() + " "
				+ report.getTime().getTime() + " " + report.getDescription() + " " + report.getIsCollection() + " "
				+ report.getProtected() + " " + report.getIsRunning() + " " + report.getTestsuite() + " "
				+ report.getState() + " " + report.getValuation() + " " + report.getInitialValuation() + " "
				+ text(report.getLogfile()));
		for (Modelmessage message : report.getModelmessages()) {
			lines.add("message " + message.getName() + " " + message.getDescription() + " "
					+ message.getTime().getTime() + " " + message.getValuation());
		}
		for (Statisticdataitem item : report.getStatisticdataitems()) {
			lines.add("statistic " + item.getLabel() + " " + item.getValue() + " " + item.getSerialize());
		}
		metadata(lines, "", report.getMetadatas());
		attachments(lines, "", report.getAttachments());
		measuredatas(lines, "", report.getMeasuredatas());
		measurements(lines, "", report.getMeasurements());
		for (Teachdata teachdata : report.getTeachdata()) {
			lines.add("teachdata " + teachdata.getTestsuite());
			for (Teachdataitem item : teachdata.getItems()) {
				lines.add(" teachitem " + item.getTest() + " " + item.getIdentifier() + " " + item.getCallstack() + " "
						+ item.getFilename() + " " + text(item.getData()));
			}
		}
		// Sorting makes the report-level lines independent of the order the collections return;
		// the group tree is appended afterwards so its nesting and child order stay as they are.
		Collections.sort(lines);
		group(lines, "", (Grp) rootGroup(report));
		return String.join("\n", lines);
	}

	/**
	 * Returns the first group without a parent, or null when the report has none.
	 */
	private static Grp rootGroup(Report report) {
		for (Grp group : report.getGrps()) {
			if (group.getParent() == null) {
				return group;
			}
		}
		return null;
	}

	private static void group(List<String> lines, String indent, Grp group) throws Exception {
		// The root, being the group without a parent, prints an empty serialize field, so its line
		// ends with the state followed by a space.
		lines.add(indent + "group " + group.getName() + " " + group.getDescription() + " " + group.getTime().getTime()
				+ " " + group.getExecutionTime() + " " + group.getValuation() + " " + group.getInitialValuation() + " "
				+ group.getState() + " " + (group.getParent() == null ? "" : group.getSerialize()));
		// Children keep the group's own order and are not sorted, so a copy that reorders tests or
		// groups gives a different description; each level is indented by one more space.
		for (ReportModelEntity child : group.getChildrenInOrder()) {
			if (child instanceof Grp) {
				group(lines, indent + " ", (Grp) child);
			} else {
				test(lines, indent + " ", (Test) child);
			}
		}
	}

	private static void test(List<String> lines, String indent, Test test) throws Exception {
		List<String> own = new ArrayList<String>();
		// The class name is cut at the first dollar sign, so a runtime subclass named like
		// AdminTest$X prints as AdminTest.
		own.add(test.getClass().getSimpleName().replaceAll("\\$.*", "") + " " + test.getName() + " "
				+ test.getDescription() + " " + test.getTestCaseId() + " " + test.getTestComment() + " "
				+ test.getValuationComment() + " " + test.getExecutionTime() + " " + test.getTime().getTime() + " "
				+ test.getValuation() + " " + test.getInitialValuation() + " " + test.getSerialize() + " "
				+ test.getState() + " " + text(test.getLogfile()));
		for (Testrunitem item : test.getTestrunitems()) {
			own.add(" runitem " + item.getCallStack() + " " + item.getSequenceName() + " "
					+ item.getSequenceDescription() + " " + item.getParameterSetName() + " "
					+ item.getParameterSetDescription());
		}
		for (Error error : test.getErrors()) {
			own.add(" error " + error.getName() + " " + error.getDescription() + " " + error.getTime().getTime() + " "
					+ error.getReport().getName());
		}
		metadata(own, " ", test.getMetadatas());
		attachments(own, " ", test.getAttachments());
		for (Subtest subtest : test.getSubtests()) {
			StringBuilder items = new StringBuilder();
			for (SubtestItem item : subtest.getSubTestItems()) {
				// Items are appended as key=value pairs in the subtest's order; the table subtest
				// gets " column=cell".
				items.append(' ').append(item.getKey()).append('=').append(item.getValue());
			}
			own.add(" subtest " + subtest.getClass().getSimpleName() + " " + subtest.getName() + " "
					+ subtest.getValuation() + " " + subtest.getInitialValuation() + " " + subtest.getTime().getTime()
					+ " " + subtest.getState() + items);
			// A subtest's attachment lines carry the subtest's name, so after sorting they still
			// show which subtest owns them.
			attachments(own, "  " + subtest.getName() + " ", subtest.getAttachments());
		}
		// The line ends with the subtest's name, or the word null when the entry has no subtest.
		for (ValuationHistory history : test.getHistory()) {
			own.add(" history " + history.getUsername() + " " + history.getValuationComment() + " "
					+ history.getOldvaluation() + " " + history.getNewvaluation() + " " + history.getTime().getTime()
					+ " " + (history.getSubtest() == null ? null : history.getSubtest().getName()));
		}
		measuredatas(own, " ", test.getMeasuredatas());
		measurements(own, " ", test.getMeasurements());
		// Only the child lines are sorted; the test's own line at index 0 stays first so its
		// children follow it in the group walk. A test without children gives an empty sublist.
		Collections.sort(own.subList(1, own.size()));
		for (String line : own) {
			lines.add(indent + line);
		}
	}

	/**
	 * Recurses into nested metadata with the indent extended by the parent's category: the
	 * report's nested one prints as " category metadata nested false", and its item as " category
	 * nested item label value 0".
	 */
	private static void metadata(List<String> lines, String indent, Collection<Metadata> metadatas) {
		for (Metadata metadata : metadatas) {
			lines.add(indent + "metadata " + metadata.getCategory() + " " + metadata.getExport());
			for (Metadataitem item : metadata.getMetadataitems()) {
				lines.add(indent + metadata.getCategory() + " item " + item.getLabel() + " " + item.getValue() + " "
						+ item.getSerialize());
			}
			metadata(lines, indent + " " + metadata.getCategory() + " ", metadata.getMetadatas());
		}
	}

	private static void attachments(List<String> lines, String indent, Collection<Attachment> attachments)
			throws SQLException {
		for (Attachment attachment : attachments) {
			lines.add(indent + "attachment " + attachment.getName() + " " + attachment.getDescription() + " "
					+ attachment.getUuid() + " " + text(attachment.getAttachData()));
		}
	}

	private static void measuredatas(List<String> lines, String indent, Collection<Measuredata> measuredatas)
			throws Exception {
		for (Measuredata measuredata : measuredatas) {
			lines.add(indent + "measuredata " + measuredata.getName() + " " + measuredata.getDescription() + " "
					+ measuredata.getTime().getTime());
			signals(lines, indent + " ", measuredata.getSignals());
			views(lines, indent + " ", measuredata.getMeasureviews());
		}
	}

	private static void measurements(List<String> lines, String indent, Collection<Measurement> measurements)
			throws Exception {
		for (Measurement measurement : measurements) {
			lines.add(indent + "measurement " + measurement.getName() + " " + measurement.getDescription() + " "
					+ measurement.getTime().getTime() + " " + measurement.getMeasurementType() + " "
					+ measurement.getData().length());
			metadata(lines, indent + " ", measurement.getMetadatas());
			signals(lines, indent + " ", measurement.getSignals());
			views(lines, indent + " ", measurement.getMeasureviews());
		}
	}

	private static void signals(List<String> lines, String indent, Collection<Signal> signals) throws Exception {
		for (Signal signal : signals) {
			lines.add(indent + "signal " + signal.getLabel() + " " + signal.getGroupname() + " " + signal.getStringData());
		}
	}

	private static void views(List<String> lines, String indent, Collection<Measureview> views) {
		for (Measureview view : views) {
			lines.add(indent + "view " + view.getName() + " " + view.getShowInReport() + " " + view.getShowLegend() + " "
					+ view.getShowMultipleSystems() + " " + view.getShowSignalsSeparate());
			for (Signalsystem system : view.getSignalsystems()) {
				lines.add(indent + " system " + system.getSystem() + " " + system.getRangeMin() + " "
						+ system.getRangeMax());
				for (Signalview signalview : system.getSignalviews()) {
					// A signal view is identified by the label of its signal.
					lines.add(indent + "  signalview " + signalview.getEnable() + " " + signalview.getSignal().getLabel());
				}
			}
			Tracecursor cursor = view.getTracecursor();
			// A view without a cursor prints no cursor line; the cursor line names its main and
			// trace signals by label.
			if (cursor != null) {
				lines.add(indent + " cursor " + cursor.getFreeMode() + " " + cursor.getMainCursorState() + " "
						+ cursor.getMainCursorX() + " " + cursor.getMainCursorY() + " " + cursor.getTraceCursorState()
						+ " " + cursor.getTraceCursorX() + " " + cursor.getTraceCursorY() + " "
						+ cursor.getMainsignal().getSignal().getLabel() + " "
						+ cursor.getTracesignal().getSignal().getLabel());
			}
		}
	}

	private static String text(Blob blob) throws SQLException {
		// Blob.getBytes counts positions from 1; the length is cast to int, which holds for the
		// short test blobs. A null blob gives null.
		return blob == null ? null : new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8);
	}
}

/*
 * Copies report data from one database connection into another by building new entities field by
 * field. The copy covers a project tree, a single report (optionally limited to chosen tests), or
 * a single test, together with groups, metadata trees, measurements, signals and views,
 * attachments, subtests, valuation history and teach data. importReport drives the copy: it sets
 * the instance fields that the private helpers read, then calls them in a fixed order. Each step
 * opens its own source and destination sessions and commits them separately. Data is always read
 * from an entity reloaded in a source session and saved as new entities in a destination session,
 * so nothing is moved between connections.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Measureview;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Modelmessage;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Signal;
import de.vw.exam.client.report.datamodel.Signalsystem;
import de.vw.exam.client.report.datamodel.Signalview;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Teachdata;
import de.vw.exam.client.report.datamodel.Teachdataitem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.Testrunitem;
import de.vw.exam.client.report.datamodel.Tracecursor;
import de.vw.exam.client.report.datamodel.ValuationHistory;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;
import de.vw.exam.client.utilities.util.log.Log;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.UnmarshalException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.hibernate.id.UUIDHexGenerator;
import org.hibernate.lob.BlobImpl;

/**
 * Holds per-import state in instance fields, so one instance should run only one import at a time;
 * the static helpers share no state and can be called alone.
 */
public class CopyUtil {
	/**
	 * Report passed to the current importReport call; used only for its name in log messages.
	 */
	private Report sourceReport;
	/**
	 * Groups that lie on the path from a selected test up to, but not including, the report's top
	 * group. When this set is empty, every group is copied.
	 */
	private Set<Grp> grpsToCopy = new HashSet<Grp>();
	/**
	 * New report being built; null until createReport returns, which is how the error handler
	 * knows whether there is anything to delete.
	 */
	private Report destReport;
	/**
	 * Monitor of the current import, from which createTeachData and the group copy take child
	 * monitors.
	 */
	protected SubMonitor progress;
	/**
	 * Verb used in progress texts and log messages; "Copy" here, and a subclass can set another.
	 */
	protected String action = "Copy";

	public CopyUtil() {
	}

	/**
	 * Copies a project recursively. It returns false if the monitor was cancelled, if any report
	 * of this project failed, or if any child project's copy returned false.
	 */
	public boolean copyProject(Project src, Project dest, SubMonitor monitor) {
		Project source = src;
		// Only name and description are carried over; the project is saved and committed in its
		// own transaction before any report is imported into it.
		Project newProject = new Project();
		newProject.setName(source.getName());
		newProject.setDescription(source.getDescription());
		newProject.setParent(dest);

		// save new Project in the database
		DbSession destSession = dest.getDbConnection().createSession();
		try {
			destSession.beginTransaction();
			destSession.save(newProject);
			destSession.commitTransaction();
		}
		finally {
			if (destSession != null) {
				destSession.close();
			}
		}

		// A failed report is logged and turns the result false, but the loop goes on with the
		// remaining reports; only cancellation stops it early.
		boolean success = true;
		DbSession srcSession = source.getDbConnection().createSession();
		try {
			srcSession.beginTransaction();
			// The reports and children are read from this reloaded instance, so they belong to the
			// open source session.
			source = source.reload(srcSession);
			for (Report report : source.getReports()) {
				try {
					importReport(report, newProject, monitor);
				}
				catch (Exception e) {
					Log.logger(this).error(e);
					success = false;
				}
				// Returning here still runs the finally block, so the source session is closed;
				// the project saved above stays in the destination.
				if (monitor.isCanceled()) {
					return false;
				}
			}

			// touch the children while the session is open
			for (Project prj : source.getChildren()) {
				prj.getName();
				prj.getDescription();
			}

			srcSession.commitTransaction();
		}
		finally {
			if (srcSession != null) {
				srcSession.close();
			}
		}

		// import children
		for (Project prj : source.getChildren()) {
			// Child projects are copied only after the source session is closed. The first child
			// that returns false ends the loop, and later siblings are not copied.
			if (!copyProject(prj, newProject, monitor)) {
				return false;
			}
		}

		return success;
	}

	/**
	 * Copies the whole report, since an empty test set makes every group and test count as
	 * necessary.
	 */
	public Report importReport(Report report, Project destProject, SubMonitor monitor) throws Exception {
		return importReport(report, new HashSet<Test>(), destProject, monitor);
	}

	/**
	 * Copies one report into destProject and returns the new report. A non-empty tests set limits
	 * the copy to those tests and the groups above them. Any failure deletes the partly written
	 * copy and rethrows the exception.
	 */
	public Report importReport(Report report, Set<Test> tests, Project destProject, SubMonitor monitor)
			throws Exception {
		Set<Test> srcTests = tests;
		// Null is treated the same as an empty set, which means copy everything.
		if (srcTests==null){
		    srcTests = new HashSet<Test>();
		}
        // These fields are reset on each call so that the helpers and the error handler work on
        // this import only.
        this.sourceReport = report;
        this.destReport = null;
        this.progress = monitor;
        DbSession sourceSession = null;
        DbSession destSession = null;

        try {
            sourceSession = report.getDbConnection().createSession();
            // The source session only reads, so it is neither flushed nor closed automatically on
            // commit and stays usable for the later reads.
            sourceSession.setAutoFlushAtCommit(false);
            sourceSession.setAutoCloseAtCommit(false);
            sourceSession.beginTransaction();
            Report srcReport = report.reload(sourceSession);
            this.progress.setTaskName(this.action + " " + srcReport.getName());
            // Reserves 5 ticks of the import monitor for the report-level steps below, each of
            // which reports one tick.
            SubMonitor child = this.progress.newChild(5, SubMonitor.SUPPRESS_SETTASKNAME);
            child.subTask(this.action + " general Report structure");
            destSession = destProject.getDbConnection().createSession();
            // The destination session stays open past the commit below because createLogFile starts
            // a second transaction on it.
            destSession.setAutoCloseAtCommit(false);
            destSession.beginTransaction();
            // The report, its root group, model messages, statistic items and metadata are saved
            // in a single destination transaction, and the report must exist before the children
            // that point to it.
            this.destReport = createReport(srcReport, destProject, destSession);

            // create the root group
            Grp rootGroup = createRootGrp(destSession);

            createModelmessages(destSession, srcReport);

            createStatisticdataitems(destSession, srcReport);

            createMetaData(destSession, srcReport);

            // This commit must come before copyAttachment and copyMeasureData, because they reload
            // or reference the new report through sessions of their own.
            destSession.commitTransaction();
            child.worked(1);

            createLogFile(destSession, srcReport);

            child.worked(1);
            // Attachments are reloaded from their own source sessions; only the report name is
            // passed, for log messages.
            copyAttachment(srcReport.getAttachments(), sourceReport.getName(), this.destReport);
            destSession.close();
            destSession = null;
            child.worked(1);

            // Each measure data and measurement is copied in its own pair of sessions and commits
            // independently of the others.
            for (Measuredata measure : srcReport.getMeasuredatas()) {
                copyMeasureData(this.destReport, measure);
            }

            for (Measurement measure : srcReport.getMeasurements()) {
                copyMeasurement(this.destReport, measure);
            }
            child.worked(1);
            child.done();

            // This runs before the group loop, because isNecessaryGrp reads the set filled here.
            findGrpsToCopy(srcTests, sourceSession);
            // import Groups
            for (Grp g : srcReport.getGrps()) {
                // Only groups without a parent are used. Their children are re-created under the
                // new root group, so the source's top-level group itself is not copied.
                if (g.getParent() != null) {
                    continue;
                }
                for (Grp grp : g.getChildren()) {
                    if (isNecessaryGrp(grp)) {
                        createGrp(this.destReport, rootGroup, grp, srcTests, this.progress);
                    }
                }
            }

            // The teach data reference is read while the source session is still open.
            // createTeachData opens its own sessions, so it runs after this session is closed.
            Teachdata data = srcReport.getTeachData();
            sourceSession.commitTransaction();
            sourceSession.close();
            sourceSession = null;
            if (data != null) {
                createTeachData(srcReport, this.destReport);
            }

            this.progress.worked(1);
        }
        catch (Exception e) {
            Log.logger(this).error(
                    "Could not " + this.action.toLowerCase() + " report '" + this.sourceReport.getName() + "'. "
                            + e.getMessage(), e);
            // On any failure, the partly written copy of this import, if it was begun, is deleted
            // before the exception is rethrown. Measure data and groups are committed in separate
            // sessions, so the delete is what removes them.
            if (this.destReport != null) {
                ReportDeleter.delete(this.destReport);
            }
            throw e;
        }
        finally {
            // The nested finally closes the destination session even if closing the source session
            // throws. Both variables are null when the normal path already closed them.
            try{
                if (sourceSession != null) {
                    sourceSession.close();
                }
            }finally{
                if (destSession != null) {
                    destSession.close();
                }
            }
        }

        return this.destReport;
	}

	/**
	 * Runs a second transaction on the destination session that is still open from the report
	 * transaction. It writes the logfile blob onto the new report, which that session already
	 * holds.
	 */
	private void createLogFile(DbSession destSession, Report srcReport) throws SQLException {
		if (srcReport.getLogfile() != null) {
			try {
				destSession.beginTransaction();
				// The blob length is cast to int, so the copied stream is sized by the low 32 bits
				// of the source length.
				this.destReport.setLogfile(new BlobImpl(srcReport.getLogfile().getBinaryStream(),
												   (int)srcReport.getLogfile().length()));
				destSession.commitTransaction();
			}
			catch (SQLException e) {
				Log.logger(this).error("Error saving logfile to database", e);
				throw e;
			}
		}
	}

    private void createMetaData(DbSession destSession, Report srcReport)
            throws Exception {
        // Each top-level metadata category is saved against the new report, and its nested
        // categories and items are then copied by createMetaDataCategory.
        for (Metadata data : srcReport.getMetadatas()) {
            Metadata metadataDB = new Metadata();
            metadataDB.setCategory(data.getCategory());
            metadataDB.setExport(data.getExport());
            metadataDB.setReport(this.destReport);
            destSession.save(metadataDB);
            // createMetaDataCategory saves through the parent's own session, so the category must
            // be saved first, as it is on the line above.
            CopyUtil.createMetaDataCategory(metadataDB, data);
        }
    }

    /**
     * Items are copied with their serialize value unchanged, unlike metadata items, which are
     * renumbered.
     */
    private void createStatisticdataitems(DbSession destSession,
            Report srcReport) {
        for (Statisticdataitem item : srcReport.getStatisticdataitems()) {
			Statisticdataitem itemDB = new Statisticdataitem();
			itemDB.setLabel(item.getLabel());
			itemDB.setValue(item.getValue());
			itemDB.setReport(this.destReport);
			itemDB.setSerialize(item.getSerialize());
			destSession.save(itemDB);
        }
    }

    private void createModelmessages(DbSession destSession, Report srcReport) {
    	// Null model messages are skipped; an empty set saves nothing.
    	if (srcReport.getModelmessages() != null) {
	        for (Modelmessage message : srcReport.getModelmessages()) {
				Modelmessage messageDB = new Modelmessage();
				messageDB.setDescription(message.getDescription());
				messageDB.setName(message.getName());
				messageDB.setTime(message.getTime());
				messageDB.setValuation(message.getValuation());
				messageDB.setReport(this.destReport);
				destSession.save(messageDB);
	        }
    	}
    }

    /**
     * Creates the group all copied top-level groups hang under. It is named "root" and takes the
     * new report's time, so it must run after createReport.
     */
    private Grp createRootGrp(DbSession destSession) {
        Grp rootGroup = new Grp();
        rootGroup.setReport(this.destReport);
        rootGroup.setName("root");
        rootGroup.setTime(this.destReport.getTime());
        destSession.save(rootGroup);
        return rootGroup;
    }

    /**
     * Builds and saves the new report. It gets a new UUID, while uuidSourceVersion, version and
     * time are copied. The protected and running flags are always reset to false.
     */
    private Report createReport(Report srcReport, Project destProject,
            DbSession destSession) {
        Report newReport = new Report();
        // Both arguments are null because this call only generates a hex UUID string; no session
        // or entity is needed.
        newReport.setUuid(new UUIDHexGenerator().generate(null, null).toString());
        newReport.setUuidSourceVersion(srcReport.getUuidSourceVersion());
        newReport.setVersion(srcReport.getVersion());
        newReport.setTime(srcReport.getTime());
        newReport.setProtected(Boolean.FALSE);
        newReport.setIsRunning(Boolean.FALSE);
        newReport.setName(srcReport.getName());
        newReport.setProject(destProject);
        newReport.setDescription(srcReport.getDescription());
        newReport.setIsCollection(srcReport.getIsCollection());
        // The data repository link goes through an overridable hook that does nothing here, so by
        // default the new report keeps no link.
        setDatarepositoryLink(newReport, srcReport.getDatarepositoryLink());
        newReport.setTestsuite(srcReport.getTestsuite());
        newReport.setState(srcReport.getState());
        newReport.setValuation(srcReport.getValuation());
        newReport.setInitialValuation(srcReport.getInitialValuation());
        destSession.save(newReport);
        return newReport;
    }

    /**
     * A group is needed when no tests were selected, or when it lies on the path of a selected
     * test, as collected by findGrpsToCopy.
     */
    private boolean isNecessaryGrp(Grp grp) {
        if (!this.grpsToCopy.isEmpty() && !this.grpsToCopy.contains(grp)) {
            // group not needed for the selected tests
            return false;
        }
        return true;
    }

    /**
     * Reloads each selected test in the source session and walks upward from its group. For a test
     * in group B, where the top group holds A and A holds B, both B and A are added but the top
     * group is not.
     */
    private void findGrpsToCopy(Set<Test> srcTests, DbSession session) {
        for (Test test : srcTests) {
            Test srcTest = test.reload(session);
            Grp grp = srcTest.getGrp();
            // The loop stops at the group with no parent, which is why that top group is never
            // added.
            while (grp.getParent() != null) {
                this.grpsToCopy.add(grp);
                grp = grp.getParent();
            }
        }
    }

    /**
     * Hook for a subclass to transfer the data repository link onto the new report; this class
     * copies nothing.
     */
    protected void setDatarepositoryLink(Report report, String datarepositoryLink) {
    }

    /**
	 * <p>createMetaDataCategory.</p>
	 *
	 * @param parent a {@link de.vw.exam.client.report.datamodel.Metadata} object.
	 * @param category a {@link de.vw.exam.client.report.datamodel.Metadata} object.
	 * @throws Exception if any.
	 */
	private static void createMetaDataCategory(Metadata parent, Metadata category)
	throws Exception {
		// Copies a metadata tree depth first: each sub-category is saved under the new parent and
		// then filled recursively, and after that the items of this level are copied.
		for (Metadata cat : category.getMetadatas()) {
			Metadata categoryDB = new Metadata();
			categoryDB.setCategory(cat.getCategory());
			categoryDB.setExport(cat.getExport());
			categoryDB.setParent(parent);
			// Saves through the session the new parent reports, so the whole tree is written in
			// the same transaction as its top-level category.
			parent.getDbSession().save(categoryDB);
			CopyUtil.createMetaDataCategory(categoryDB, cat);
		}
		// Items are renumbered from 0 within each category in iteration order, so three source
		// items become 0, 1 and 2 whatever their original serialize values were.
		int index = 0;
		for (Metadataitem item : category.getMetadataitems()) {
			Metadataitem itemDB = new Metadataitem();
			itemDB.setLabel(item.getLabel());
			itemDB.setValue(item.getValue());
			itemDB.setSerialize(index++);
			itemDB.setMetadata(parent);
			parent.getDbSession().save(itemDB);
		}
	}

	/**
	 * <p>copyMeasureData.</p>
	 *
	 * @param parent a {@link java.lang.Object} object.
	 * @param measure a {@link de.vw.exam.client.report.datamodel.Measuredata} object.
	 * @throws Exception if any.
	 */
	@SuppressWarnings("deprecation")
    public static void copyMeasureData(Object parent, Measuredata measure) throws Exception {
		// Copies one measure data entry with its signals and views under a Report or Test parent.
		// It uses a source session and a destination session of its own and commits the
		// destination first.
		DbSession sourceSession = null;
		DbSession destSession = null;
		try{
			sourceSession = measure.getDbConnection().createSession();
			sourceSession.setAutoFlushAtCommit(false);
			sourceSession.setAutoCloseAtCommit(false);
			sourceSession.beginTransaction();
			Measuredata tmpData = measure.reload(sourceSession);
			// The parent is cast to IEntity to reach its connection, so the parent must implement
			// it.
			destSession = ((IEntity)parent).getDbConnection().createSession();
			destSession.setAutoCloseAtCommit(false);
			destSession.beginTransaction();
			Measuredata measureDB = new Measuredata();
			measureDB.setName(tmpData.getName());
			measureDB.setDescription(tmpData.getDescription());
			measureDB.setTime(tmpData.getTime());
			// A parent that is neither a Report nor a Test gets no owner link set.
			if (parent instanceof Report) {
				measureDB.setReport((Report)parent);
			}
			if (parent instanceof Test) {
				measureDB.setTest((Test)parent);
			}
			destSession.save(measureDB);

			// create signals
			Map<Signal, Signal> signalMap = new HashMap<Signal, Signal>();
			// signalMap maps each source signal to its new copy, so that the signal views copied
			// next point to signals of the new measure data rather than the old ones.
			for (Signal signal : tmpData.getSignals()) {
				Signal signalDB = copySignal(signal, measureDB, destSession);
				signalMap.put(signal, signalDB);
			}
			for (Measureview view : tmpData.getMeasureviews()) {
				copyMeasureview(view, measureDB, destSession, signalMap);
			}
			// The destination is committed before the source read transaction is ended.
			destSession.commitTransaction();
			sourceSession.commitTransaction();
		}
		catch (Exception e) {
			// An UnmarshalException is rethrown without being logged here; every other exception
			// is logged with the measure name and then rethrown.
			if (!(e instanceof UnmarshalException)) {
			Log.logger(CopyUtil.class)
					.error("Could not copy MeasureData: " + measure.getName(), e);
			}
			throw e;
		}
		finally{
		    try{
		        if (destSession!=null){
		            destSession.close();
		        }
		    }finally{
		        if (sourceSession!=null){
		            sourceSession.close();
		        }
		    }
		}
	}

	/**
	 * Works like copyMeasureData, but also copies the type, the raw data blob and a metadata tree,
	 * and takes the parent as a ReportModelEntity.
	 */
	private static void copyMeasurement(ReportModelEntity parent, Measurement measure) throws Exception {
		DbSession sourceSession = null;
		DbSession destSession = null;
		try{
			sourceSession = measure.getDbConnection().createSession();
			sourceSession.setAutoFlushAtCommit(false);
			sourceSession.setAutoCloseAtCommit(false);
			sourceSession.beginTransaction();
			Measurement source = measure.reload(sourceSession);
			destSession = parent.getDbConnection().createSession();
			destSession.setAutoCloseAtCommit(false);
			destSession.beginTransaction();
			Measurement measureDB = new Measurement();
			measureDB.setName(source.getName());
			measureDB.setDescription(source.getDescription());
			measureDB.setTime(source.getTime());
			measureDB.setType(source.getType());
			// A null data blob leaves the new measurement without data; otherwise its stream is
			// copied with the length cast to int.
			Blob data = source.getData();
			if (data != null) {
				measureDB.setData(new BlobImpl(data.getBinaryStream(), (int)data.length()));
			}
			if (parent instanceof Report) {
				measureDB.setReport((Report)parent);
			}
			if (parent instanceof Test) {
				measureDB.setTest((Test)parent);
			}
			destSession.save(measureDB);

			// Metadata categories are saved against the new measurement, which was saved just
			// above in the same session.
			for (Metadata metadata : source.getMetadatas()) {
				Metadata metadataDB = new Metadata();
				metadataDB.setCategory(metadata.getCategory());
				metadataDB.setExport(metadata.getExport());
				metadataDB.setMeasurement(measureDB);
				destSession.save(metadataDB);
				CopyUtil.createMetaDataCategory(metadataDB, metadata);
			}

			// create signals
			Map<Signal, Signal> signalMap = new HashMap<Signal, Signal>();
			for (Signal signal : source.getSignals()) {
				Signal signalDB = copySignal(signal, measureDB, destSession);
				signalMap.put(signal, signalDB);
			}
			for (Measureview view : source.getMeasureviews()) {
				copyMeasureview(view, measureDB, destSession, signalMap);
			}
			// As in copyMeasureData, the destination is committed first, and both sessions are
			// closed in the nested finally.
			destSession.commitTransaction();
			sourceSession.commitTransaction();
		}
		catch (Exception e) {
			if (!(e instanceof UnmarshalException)) {
			Log.logger(CopyUtil.class)
					.error("Could not copy MeasureData: " + measure.getName(), e);
			}
			throw e;
		}
		finally{
			try {
				if (destSession!=null){
					destSession.close();
				}
			}
			finally{
				if (sourceSession!=null){
					sourceSession.close();
				}
			}
		}
	}

	/**
	 * Copies label, group name and the optional data blob into a new signal, attaches it to a
	 * Measuredata or a Measurement parent, saves it and returns it for the signal map.
	 */
	private static Signal copySignal(Signal source, ReportModelEntity parent, DbSession destSession)
	throws SQLException {
		Signal signalDB = new Signal();
		signalDB.setLabel(source.getLabel());
		signalDB.setGroupname(source.getGroupname());
		Blob data = source.getSignalData();
		if (data != null) {
			signalDB.setSignalData(new BlobImpl(data.getBinaryStream(), (int)data.length()));
		}
		// Any other parent type leaves the signal with no owner.
		if (parent instanceof Measuredata) {
			signalDB.setMeasuredata((Measuredata)parent);
		}
		else if (parent instanceof Measurement){
			signalDB.setMeasurement((Measurement)parent);
		}
		destSession.save(signalDB);
		return signalDB;
	}

	/**
	 * Copies one view with its signal systems, their signal views and the optional trace cursor.
	 * Signal references are translated through signalMap into the new signals.
	 */
	private static void copyMeasureview(Measureview source, ReportModelEntity parent,
									DbSession destSession, Map<Signal, Signal> signalMap) {
		// Maps each source signal to the new signal view created for it, so the trace cursor can
		// point at the new views. When a signal appears in several systems, the last one copied
		// wins.
		Map<Signal, Signalview> signalViewMap = new HashMap<Signal, Signalview>();
		Measureview viewDB = new Measureview();
		viewDB.setShowInReport(source.getShowInReport());
		viewDB.setShowLegend(source.getShowLegend());
		viewDB.setShowMultipleSystems(source.getShowMultipleSystems());
		viewDB.setShowSignalsSeparate(source.getShowSignalsSeparate());
		viewDB.setName(source.getName());
		// A null source name is stored as an empty string.
		if (viewDB.getName()==null){
			viewDB.setName("");
		}
		if (parent instanceof Measuredata) {
			viewDB.setMeasuredata((Measuredata)parent);
		} else if ((parent instanceof Measurement)){
			viewDB.setMeasurement((Measurement)parent);
		}
		destSession.save(viewDB);
		for (Signalsystem system : source.getSignalsystems()) {
			Signalsystem systemDB = new Signalsystem();
			systemDB.setRangeMax(system.getRangeMax());
			systemDB.setRangeMin(system.getRangeMin());
			systemDB.setSystem(system.getSystem());
			systemDB.setMeasureview(viewDB);
			destSession.save(systemDB);
			for (Signalview signalview : system.getSignalviews()) {
				Signalview signalviewDB = new Signalview();
				signalviewDB.setEnable(signalview.getEnable());
				// The source signal view's signal is looked up in signalMap; a signal that is not
				// among the copied signals yields null here.
				signalviewDB.setSignal(signalMap.get(signalview.getSignal()));
				signalviewDB.setSignalsystem(systemDB);
				destSession.save(signalviewDB);
				signalViewMap.put(signalview.getSignal(), signalviewDB);
			}
		}
		Tracecursor tracecursor = source.getTracecursor();
		if (tracecursor != null) {
			Tracecursor cursorDB = new Tracecursor();
			cursorDB.setFreeMode(tracecursor.getFreeMode());
			cursorDB.setMainCursorState(tracecursor.getMainCursorState());
			cursorDB.setMainCursorX(tracecursor.getMainCursorX());
			cursorDB.setMainCursorY(tracecursor.getMainCursorY());
			cursorDB.setTraceCursorState(tracecursor.getTraceCursorState());
			cursorDB.setTraceCursorX(tracecursor.getTraceCursorX());
			cursorDB.setTraceCursorY(tracecursor.getTraceCursorY());
			// The main and trace signals are resolved by their underlying signal through
			// signalViewMap; a missing entry leaves the reference null.
			if (tracecursor.getMainsignal() != null) {
				cursorDB.setMainsignal(signalViewMap.get(tracecursor.getMainsignal().getSignal()));
			}
			if (tracecursor.getTracesignal() != null) {
				cursorDB.setTracesignal(signalViewMap.get(tracecursor.getTracesignal().getSignal()));
			}
			cursorDB.setMeasureview(viewDB);
			viewDB.setTracecursor(cursorDB);
			destSession.save(cursorDB);
		}
	}

	/**
	 * Copies the teach data and its items into the new report. It reloads both reports in fresh
	 * sessions, because the import's source session is already closed when this is called.
	 */
	private void createTeachData(Report source, Report target) throws SQLException {
		DbSession sourceSession = null;
		DbSession targetSession = null;
		try {
			sourceSession = source.getDbConnection().createSession();
			sourceSession.setAutoFlushAtCommit(false);
			sourceSession.setAutoCloseAtCommit(false);
			sourceSession.beginTransaction();
			targetSession = target.getDbConnection().createSession();
			targetSession.setAutoCloseAtCommit(false);
			targetSession.beginTransaction();
			Report srcReport = source.reload(sourceSession);
			Report targetReport = target.reload(targetSession);
			Teachdata sourceTd = srcReport.getTeachData();
			Teachdata targetTd = new Teachdata();
			// Reserves items + 2 ticks. One is reported after the teach data is saved, one per
			// item and one after commit, so 4 items use 1 + 4 + 1 = 6 ticks.
			SubMonitor monitor = this.progress.newChild(sourceTd.getItems().size() + 2, SubMonitor.SUPPRESS_SETTASKNAME);
			monitor.setTaskName(this.action + " teach data");
			targetTd.setTestsuite(sourceTd.getTestsuite());
			targetTd.setReport(targetReport);
			targetSession.save(targetTd);
			targetReport.setTeachdata(targetTd);
			monitor.worked(1);

			for (Teachdataitem item : sourceTd.getItems()) {
				Teachdataitem targetItem = new Teachdataitem();
				targetItem.setCallstack(item.getCallstack());
				targetItem.setIdentifier(item.getIdentifier());
				targetItem.setTest(item.getTest());
				targetItem.setFilename(item.getFilename());
				targetItem.setTeachdata(targetTd);
				// Every item is expected to have a data blob; its stream is copied with the length
				// cast to int.
				targetItem.setData(new BlobImpl(item.getData().getBinaryStream(), (int)item.getData().length()));
				targetSession.save(targetItem);
				targetTd.addTeachdataitem(targetItem);
				monitor.worked(1);
			}
			// Only SQLException is logged here; other exceptions pass through unlogged, and the
			// sessions are closed in either case.
			targetSession.commitTransaction();
			sourceSession.commitTransaction();
			monitor.worked(1);
		}
		catch (SQLException e) {
			Log.logger(this).error("Could not " + this.action + " teach data for report " + target.getName(), e);
			throw e;
		}
		finally {
			try{
				if (sourceSession != null)
					sourceSession.close();
			}
			finally{
				if (targetSession != null)
					targetSession.close();
			}
		}
	}

    /**
     * Copies one group under parent and recurses into its needed children. The group is committed
     * in its own session first, so copyTest can reference it from another session.
     */
    private void createGrp(Report report, Grp parent, Grp grp, Set<Test> testsToCopy, SubMonitor monitor)
			throws Exception {
        // Ticks reserved for this group: for example, 2 subgroups and 3 tests reserve 5 ticks of
        // the caller's monitor.
        int work = grp.getChildren().size() + grp.getTests().size();
        SubMonitor child = monitor.newChild(work, SubMonitor.SUPPRESS_SETTASKNAME);
        child.subTask(this.action + " Group " + grp.getName());
		DbSession session = parent.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			Grp grpDB = new Grp();
			grpDB.setDescription(grp.getDescription());
			grpDB.setExecutionTime(grp.getExecutionTime());
			grpDB.setName(grp.getName());
			grpDB.setTime(grp.getTime());
			grpDB.setValuation(grp.getValuation());
			grpDB.setInitialValuation(grp.getInitialValuation());
			grpDB.setParent(parent);
			grpDB.setReport(report);
			grpDB.setSerialize(grp.getSerialize());
			grpDB.setState(grp.getState());
			session.save(grpDB);
			// Committing before the tests are copied makes the new group visible to the sessions
			// opened by copyTest and by the recursive createGrp calls.
			session.commitTransaction();

			// Tests are copied before subgroups, each through its own session.
			for (Test test : grp.getTests()) {
			    if (isNecessaryTest(testsToCopy, test)){
			        copyTest(grpDB, test, child, this.action);
			    }
			}

			// Subgroups are filtered by the grpsToCopy set of the current import.
			for (Grp g : grp.getChildren()) {
			    if (isNecessaryGrp(g)){
					createGrp(report, grpDB, g, testsToCopy, child);
			    }
			}
            child.done();
		}
		finally {
			session.close();
		}
	}

    /**
     * An empty selection means every test is copied; otherwise only tests contained in the set are
     * copied.
     */
    private static boolean isNecessaryTest(Set<Test> testsToCopy, Test test) {
        if (! testsToCopy.isEmpty() && ! testsToCopy.contains(test)){
            // test not among the selected tests
            return false;
        }
        return true;
    }

    /**
	 * <p>copyTest.</p>
	 *
	 * @param parent a {@link de.vw.exam.client.report.datamodel.Grp} object.
	 * @param test a {@link de.vw.exam.client.report.datamodel.Test} object.
	 * @param monitor
	 * @param action
	 * @return a {@link de.vw.exam.client.report.datamodel.Test} object.
	 * @throws Exception if any.
	 */
    public static Test copyTest(Grp parent, Test test, SubMonitor monitor, String action) throws Exception {
	    // Reserves 9 ticks of the caller's monitor for the steps below.
	    SubMonitor child = monitor.newChild(9, SubMonitor.SUPPRESS_SETTASKNAME);
	    child.subTask(action + " Test " + test.getName());
		DbSession session = parent.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			// The test is saved together with its metadata tree, test run items and errors in one
			// transaction on this session.
			Test testDB = DataModelFactory.createTest(test);
			testDB.setTestComment(test.getTestComment());
			testDB.setValuationComment(test.getValuationComment());
			testDB.setDescription(test.getDescription());
			testDB.setExecutionTime(test.getExecutionTime());
			testDB.setName(test.getName());
			testDB.setTestCaseId(test.getTestCaseId());
			testDB.setTime(test.getTime());
			testDB.setValuation(test.getValuation());
			testDB.setInitialValuation(test.getInitialValuation());
			testDB.setGrp(parent);
			testDB.setSerialize(test.getSerialize());
			testDB.setState(test.getState());
			session.save(testDB);
			child.worked(1);

			for (Metadata category : test.getMetadatas()) {
				Metadata metadataDB = new Metadata();
				metadataDB.setCategory(category.getCategory());
				metadataDB.setExport(category.getExport());
				metadataDB.setTest(testDB);
				session.save(metadataDB);
				CopyUtil.createMetaDataCategory(metadataDB, category);
			}

            for (Testrunitem item : test.getTestrunitems()) {
                Testrunitem itemDB = new Testrunitem();
                itemDB.setCallStack(item.getCallStack());
                itemDB.setParameterSetDescription(item.getParameterSetDescription());
                itemDB.setParameterSetName(item.getParameterSetName());
                itemDB.setSequenceDescription(item.getSequenceDescription());
                itemDB.setSequenceName(item.getSequenceName());
                itemDB.setTest(testDB);
				session.save(itemDB);
            }
			child.worked(1);


			// The report is reloaded in this session so that the copied errors link to an instance
			// the session holds.
			Report report = parent.getReport().reload(session);

			for (de.vw.exam.client.report.datamodel.Error error : test.getErrors()) {
				de.vw.exam.client.report.datamodel.Error errorDB = new de.vw.exam.client.report.datamodel.Error();
				errorDB.setDescription(error.getDescription());
				errorDB.setName(error.getName());
				errorDB.setTime(error.getTime());
				errorDB.setTest(testDB);
				errorDB.setReport(report);
				session.save(errorDB);
			}
			child.worked(1);
			// Subtests are created in a second transaction. idToSubTestDB maps each source subtest
			// id to its copy, which the attachment and history steps use later.
			session.commitTransaction();

			session.beginTransaction();

			Map<Long, Subtest> idToSubTestDB = createSubtest(test, testDB, session);

			session.commitTransaction();

			child.worked(1);

			// The logfile is written in its own transaction on the same session, after the test
			// has been committed.
			if (test.getLogfile() != null) {
				try {
					session.beginTransaction();

					testDB.setLogfile(new BlobImpl(test.getLogfile().getBinaryStream(),
													   (int)test.getLogfile().length()));
					session.commitTransaction();
				}
				catch (SQLException e) {
					Log.logger(CopyUtil.class).error(
							"Error saving logfile for TestCase " + report.getName() + "." +
							test.getName() + " to database",
							e);
					throw e;
				}
			}
            child.worked(1);

			// Attachments are copied after the test is committed, because copyAttachment reloads
			// the new test in a separate session.
			copyAttachment(test.getAttachments(), report.getName(), testDB);

			child.worked(1);

			// Subtest attachments go to the copy found by the source subtest's id.
			for (Subtest subTest : test.getSubtests()) {
				Long id = subTest.getId();
				Subtest subTestDB = idToSubTestDB.get(id);
				copyAttachment(subTest.getAttachments(), report.getName(), subTestDB);
			}

			child.worked(1);

			for (Measuredata measure : test.getMeasuredatas()) {
				copyMeasureData(testDB, measure);
			}
			child.worked(1);

			// History entries are first rebuilt as new objects and then re-pointed to the new test
			// and subtests before they are saved.
			Set<ValuationHistory> entries = copyValuationHistoryList(test.getHistory());
			copyValuationHistory(entries, idToSubTestDB, testDB, session);
			child.worked(1);

			for (Measurement measure : test.getMeasurements()) {
				copyMeasurement(testDB, measure);
			}
			child.worked(1);

			return testDB;
		}
		finally {
			session.close();
		}
	}

	/**
	 * Saves the rebuilt history entries in one transaction. Every entry is attached to the new
	 * test, and an entry that had a subtest gets the copy found by that subtest's id.
	 */
	private static void copyValuationHistory(Set<ValuationHistory> copiedHistory,
			Map<Long, Subtest> copiedSubtests, Test dbTest, DbSession session) {
		session.beginTransaction();
		for (ValuationHistory valuationHistory : copiedHistory) {
			if (valuationHistory.getSubtest() != null) {
				// A subtest that was skipped during creation has no map entry, so the lookup
				// returns null for it.
				Subtest dbSubtest = copiedSubtests.get(valuationHistory.getSubtest().getId());

				valuationHistory.setTest(dbTest);
				valuationHistory.setSubtest(dbSubtest);
			}
			else {
				valuationHistory.setTest(dbTest);
			}

			session.save(valuationHistory);
		}
		session.commitTransaction();
	}

	/**
	 * Builds a new ValuationHistory for each source entry. It keeps the source test and subtest
	 * references, which copyValuationHistory replaces afterwards.
	 */
	private static Set<ValuationHistory> copyValuationHistoryList(
			Set<ValuationHistory> history) {
		Set<ValuationHistory> result = new HashSet<ValuationHistory>();
		for (ValuationHistory valuationHistory : history) {
			ValuationHistory toCopy = DataModelFactory.createValuationHistory(valuationHistory.getTest(),
							   valuationHistory.getSubtest(),
							   valuationHistory.getOldvaluation(),
							   valuationHistory.getNewvaluation(),
							   valuationHistory.getUsername(),
							   valuationHistory.getValuationComment(),
							   valuationHistory.getTime());
			result.add(toCopy);
		}
		return result;
	}

	/**
	 * Creates copies of all subtests of test, adds them to testDB, saves them and returns a map
	 * from each source subtest id to its copy.
	 */
	private static Map<Long, Subtest> createSubtest(Test test, Test testDB,
											 DbSession session)
			{
		Map<Long, Subtest> idToSubTestDB = new HashMap<Long, Subtest>();

		for (Subtest subtest : test.getSubtests()) {
			Subtest subtestDB = DataModelFactory.createSubtest(subtest);


			// A subtest whose type cannot be created is logged and skipped. It has no entry in the
			// returned map; the subtests after it are copied.
			if (subtestDB == null) {
				Status status = new Status(IStatus.ERROR,
										   "de.vw.exam.client.report.datamodel",
										   "Cannot create Subtest " +
										   subtest.getName() +
										   ": SubtestType not found in createSubtest...");

				EnhancedReportDataModelPlugin.getDefault().getLog().log(
						status);
				continue;
			}
			subtestDB.setData(subtest.getData());
			subtestDB.setName(subtest.getName());

			// The time is copied only when both the long value and the time are non-null;
			// otherwise the new subtest keeps whatever the factory gave it.
			if ((subtest.getTimeLongValue() != null) &&
				(subtest.getTime() != null)) {
				subtestDB.setTime(subtest.getTime());
			}
			subtestDB.setValuation(subtest.getValuation());
			subtestDB.setInitialValuation(subtest.getInitialValuation());

			subtestDB.setState(subtest.getState());
			testDB.addSubtest(subtestDB);
			session.save(subtestDB);
			// The key is the source id, because the new subtest's id is not used for the later
			// lookups.
			idToSubTestDB.put(subtest.getId(), subtestDB);
		}
		return idToSubTestDB;
	}


	/**
	 * <p>copyAttachment.</p>
	 *
	 * @param attachments a {@link java.util.Set} object.
	 * @param srcReportName a {@link java.lang.String} object.
	 * @param destination a {@link de.vw.exam.client.report.datamodel.model.ReportModelEntity} object.
	 * @throws Exception if any.
	 */
    @SuppressWarnings("deprecation")
	public static void copyAttachment(Set<Attachment> attachments, String srcReportName,
			ReportModelEntity destination) throws Exception {
		// Each attachment is copied in its own source and destination sessions and committed
		// separately. An exception is logged with the report and attachment name, then rethrown,
		// which stops the remaining attachments.
		for (Attachment attachment : attachments) {
			DbSession sourceSession = null;
			DbSession destSession = null;
			try{
				sourceSession = attachment.getDbConnection().createSession();
				sourceSession.setAutoFlushAtCommit(false);
				sourceSession.setAutoCloseAtCommit(false);
				sourceSession.beginTransaction();
				destSession = destination.getDbConnection().createSession();
				destSession.setAutoCloseAtCommit(false);
				destSession.beginTransaction();
				Attachment tmpAtt = attachment.reload(sourceSession);
				// The destination is reloaded so that the new attachment links to an instance held
				// by the destination session.
				ReportModelEntity tmpEntity = destination.reload(destSession);
				Attachment attachmentDB = new Attachment();
				attachmentDB.setDescription(tmpAtt.getDescription());
				attachmentDB.setName(tmpAtt.getName());
				// The UUID is copied unchanged, unlike the report, which gets a new one.
				attachmentDB.setUuid(tmpAtt.getUuid());
				// Report and Subtest are checked first; anything else is cast to Test.
				if (tmpEntity instanceof Report) {
					attachmentDB.setReport((Report)tmpEntity);
				}
				else if (tmpEntity instanceof Subtest) {
					attachmentDB.setSubtest((Subtest)tmpEntity);
				}
				else {
					attachmentDB.setTest((Test)tmpEntity);
				}

				destSession.save(attachmentDB);
				// The blob is set after save, but within the same transaction, so it is written by
				// the commit that follows.
				attachmentDB.setAttachData(new BlobImpl(tmpAtt.getAttachData().getBinaryStream(),
														   (int)tmpAtt.getAttachData().length()));
				destSession.commitTransaction();
				sourceSession.commitTransaction();
			}
			catch (Exception e) {
				Log.logger(CopyUtil.class)
						.error("Error saving attachment " + srcReportName + "." +
							   attachment.getName() + " to the database", e);
				throw e;
			}
			finally{
				// The destination session is closed first, then the source session.
				if (destSession!=null){
					destSession.close();
				}
				if (sourceSession!=null){
					sourceSession.close();
				}
			}
		}
	}
}

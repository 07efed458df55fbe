/*
 * Runs the report data model end to end: it makes a project with the report nature and lists the
 * open report projects. It then connects with empty settings and stops if the connection reports
 * an error. One transaction writes a report with two groups and two tests, and a second session
 * reads the report back and prints its tree. Once connected, the finally block always disconnects.
 */
package de.vw.exam.client.report.datamodel.example;

import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.EXAMReportProjectNature;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.Date;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The README's example, run inside Equinox by the host launcher: makes a report project in the
 * workspace, connects it to the database of the system properties, stores a report with a root
 * group, a subgroup and two tests, and prints it as read back in a new session.
 */
public final class Example {

	private Example() {
	}

	public static void main(String[] args) throws Exception {
		// The name is fixed, and create fails if the project already exists, so this can run once
		// per workspace. EquinoxHost gives every launch a new one.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ExampleReports");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { EXAMReportProjectNature.REPORT_PROJECT_NATURE_ID });
		project.setDescription(description, null);
		for (IReportProject reportProject : ProjectHelper.getOpenReportProjects()) {
			System.out.println("Report project: " + reportProject.convert().getName());
		}

		DbConnection connection = DbFactory.connect(project, EnhancedReportDataModelPlugin.PLUGIN_NAME,
				new Properties(), null);
		// The status is printed before the error check, so a failed connection still shows its
		// message.
		System.out.println("Connected: " + connection + ", " + connection.getStatus().getMessage());
		if (connection.isInError()) {
			return;
		}
		try {
			DbSession session = connection.createSession();
			session.beginTransaction();
			Report report = new Report();
			report.setName("Example report");
			report.setTime(new Date());
			// The report is attached to the root project the plugin gives for this workspace
			// project within this session.
			report.setProject(EnhancedReportDataModelPlugin.getDefault().getRootProject(project, session));
			session.save(report);
			// serialize runs 0 to 3 across the groups and tests, giving every element of the
			// report its own number. "root" has no parent.
			Grp root = group(session, report, null, "root", 0);
			Grp brakes = group(session, report, root, "brakes", 1);
			test(session, brakes, "brake pressure", ValuationEnum.PASS, 2);
			test(session, brakes, "brake light", ValuationEnum.FAIL, 3);
			session.commitTransaction();

			// A separate session, so the read comes from the database and not from the first
			// session's cache.
			DbSession reader = connection.createSession();
			reader.beginTransaction();
			Report stored = (Report) reader.get(Report.class, report.getId());
			System.out.println("Report " + stored.getId() + " '" + stored.getName() + "' in project '"
					+ stored.getProject().getName() + "'");
			// Printing starts from the report's root group and goes depth first.
			print(ReportHome.getRootGroup(stored), "  ");
			reader.commitTransaction();
		} finally {
			DbFactory.disconnect(connection);
		}
	}

	private static Grp group(DbSession session, Report report, Grp parent, String name, int serialize) {
		Grp group = new Grp();
		group.setName(name);
		group.setSerialize(serialize);
		report.addGrp(group);
		if (parent != null) {
			parent.addChild(group);
		}
		session.save(group);
		return group;
	}

	/**
	 * Unlike TestSupport.test, this sets serialize and always makes a plain Test.
	 */
	private static void test(DbSession session, Grp group, String name, ValuationEnum valuation, int serialize) {
		Test test = new Test();
		test.setName(name);
		test.setValuation(valuation);
		test.setSerialize(serialize);
		group.addTest(test);
		session.save(test);
	}

	/**
	 * Each level adds two spaces of indent: "  group root", then "    group brakes", then "
	 * test ...: PASS".
	 */
	private static void print(Grp group, String indent) {
		System.out.println(indent + "group " + group.getName());
		for (ReportModelEntity child : group.getChildrenInOrder()) {
			// Any child that is not a Grp is cast to Test, so a child of some other type would
			// throw ClassCastException.
			if (child instanceof Grp) {
				print((Grp) child, indent + "  ");
			} else {
				Test test = (Test) child;
				System.out.println(indent + "  test " + ReportHome.getFullscopedName(test) + ": " + test.getValuation());
			}
		}
	}
}

/*
 * Makes three projects with fixed names: open with the report nature, closed with it, and open
 * without it. It checks which ProjectHelper lists and queries include each one. The nature is set
 * while a project is still open, and only then is the project closed.
 */
package de.vw.exam.client.report.datamodel.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.report.datamodel.TestSupport;
import de.vw.exam.client.report.datamodel.model.EXAMReportProjectNature;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * J19, workspace part: only projects with the report nature are report projects.
 */
public class ProjectHelperTest {

	@Test
	public void findsProjectsWithTheReportNature() throws Exception {
		IProject open = TestSupport.createProject("helperOpen", true);
		IProject closed = TestSupport.createProject("helperClosed", true);
		// Closing comes after createProject has set the nature, because the description can only
		// be changed while the project is open.
		closed.close(null);
		IProject plain = TestSupport.createProject("helperPlain", false);

		// getProjects includes closed report projects, while getOpenReportProjects leaves them
		// out.
		List<IProject> all = projects(ProjectHelper.getProjects());
		assertTrue(all.contains(open));
		assertTrue(all.contains(closed));
		assertFalse(all.contains(plain));
		List<IProject> openOnes = projects(ProjectHelper.getOpenReportProjects());
		assertTrue(openOnes.contains(open));
		assertFalse(openOnes.contains(closed));
		assertFalse(openOnes.contains(plain));

		assertSame(open, ProjectHelper.getReportProjectNamed("helperOpen").convert());
		assertNull(ProjectHelper.getReportProjectNamed("helperPlain"));
		assertTrue(ProjectHelper.hasReportProjectNature(closed));
		assertFalse(ProjectHelper.isOpenAndHasReportProjectNature(closed));
		assertFalse(ProjectHelper.isOpenAndHasReportProjectNature(plain));

		// The nature is read from the open project, since a closed project's nature cannot be
		// obtained.
		EXAMReportProjectNature nature = (EXAMReportProjectNature) open
				.getNature(EXAMReportProjectNature.REPORT_PROJECT_NATURE_ID);
		assertSame(open, nature.getProject());
	}

	private static List<IProject> projects(IReportProject[] reportProjects) {
		// Maps each report project to its IProject, so the assertions can use contains and
		// assertSame.
		IProject[] result = new IProject[reportProjects.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = reportProjects[i].convert();
		}
		return Arrays.asList(result);
	}
}

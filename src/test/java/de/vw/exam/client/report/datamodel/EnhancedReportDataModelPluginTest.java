/*
 * Checks the plug-in's lifecycle inside a running OSGi framework. While the bundle is active, the
 * plug-in must be registered with DbFactory under its name, and its model write notifier must veto
 * deleting a report that has no project. Stopping the bundle must undo both. The bundle is
 * restarted in a finally block, so later tests in the same framework still find an active plug-in.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.vw.exam.client.report.datamodel.userrights.ModelWriteNotifier;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.VetoException;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

/**
 * J1: the bundle started by Equinox registers itself and its listeners; stop undoes that.
 */
public class EnhancedReportDataModelPluginTest {

	@Test
	public void startRegistersAndStopUnregisters() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(EnhancedReportDataModelPlugin.class);
		EnhancedReportDataModelPlugin plugin = EnhancedReportDataModelPlugin.getDefault();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals("de.vw.exam.client.report.datamodel", plugin.getName());
		// The plug-in's name is the lookup key in DbFactory; assertSame demands the very instance
		// getDefault returns.
		assertSame(plugin, DbFactory.getHibernateModelPlugin(plugin.getName()));
		assertEquals(bundle.getHeaders().get(Constants.BUNDLE_VERSION), plugin.getPluginFullVersion());
		assertVetoed(plugin.getModelWriteNotifier(), true);

		// Stopping the real bundle is the step under test; the finally block below restarts it
		// even if an assertion fails, otherwise every later test would run without the plug-in.
		bundle.stop();
		try {
			assertNull(DbFactory.getHibernateModelPlugin(plugin.getName()));
			assertVetoed(plugin.getModelWriteNotifier(), false);
		} finally {
			bundle.start();
		}
		// After the restart, whichever instance getDefault now returns must be the one registered
		// again.
		assertSame(EnhancedReportDataModelPlugin.getDefault(), DbFactory.getHibernateModelPlugin(plugin.getName()));
	}

	/** The rights checker refuses to delete a report it cannot trace to a project. */
	private static void assertVetoed(ModelWriteNotifier notifier, boolean expected) {
		// With expected true, the call must throw VetoException; with expected false, it must
		// return normally. Any other exception propagates and fails the test.
		try {
			// The null first argument and a fresh Report with no project give the rights checker
			// nothing to trace.
			notifier.notifyDeleted(null, new Report());
			if (expected) {
				fail("no veto");
			}
		} catch (VetoException e) {
			if (!expected) {
				fail("veto " + e);
			}
		}
	}
}

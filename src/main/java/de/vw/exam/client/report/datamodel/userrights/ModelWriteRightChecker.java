/*
 * Checks whether the session user may create, delete or modify a report model entity, and vetoes
 * the write when not. The single instance subscribes to the plugin's ModelWriteNotifier. Its
 * created, deleted and modified callbacks throw VetoException when testRightsOf denies READ_WRITE.
 * testRightsOf climbs from an entity through its owners, for example Signal to Measuredata to
 * Report to Project, then reads the user's authorizations on that project and its parents,
 * following role inheritance. User roles, authorizations and metadata configuration types go
 * through allowReadingOrRequireAdmin instead, which asks for ADMIN on the root project.
 */
package de.vw.exam.client.report.datamodel.userrights;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Measureview;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.MetadataConfiguration;
import de.vw.exam.client.report.datamodel.MetadataConfigurationAssignment;
import de.vw.exam.client.report.datamodel.MetadataNamespace;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Modelmessage;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Reportmodel;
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
import de.vw.exam.client.report.datamodel.Userauthorization;
import de.vw.exam.client.report.datamodel.Userrole;
import de.vw.exam.client.report.datamodel.ValuationHistory;
import de.vw.exam.client.report.datamodel.enumeration.AuthorizationKind;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.VetoException;

import java.util.List;
import java.util.Set;

import org.hibernate.event.FlushEntityEvent;

public class ModelWriteRightChecker extends AbstractModelWriteListener {

	private static final ModelWriteRightChecker INSTANCE = new ModelWriteRightChecker();

	public static final ModelWriteRightChecker getInstance() {
		return INSTANCE;
	}

	/**
	 * The checks take effect only after this call, which subscribes to created, deleted, modified
	 * and loaded events; unregister removes all of them again.
	 */
	public void register() {
		ModelWriteNotifier notifier = EnhancedReportDataModelPlugin.getDefault().getModelWriteNotifier();
		notifier.register4Created(this);
		notifier.register4Deleted(this);
		notifier.register4Modified(this);
		notifier.register4Loaded(this);
	}

	public void unregister() {
		EnhancedReportDataModelPlugin.getDefault().getModelWriteNotifier().unregister4All(this);
	}

	/**
	 * While no user role exists yet, creating a Userrole passes without a check, so the first role
	 * can be stored. Otherwise the method returns false, or throws when the right is denied, and
	 * notifyCreated passes that on.
	 */
	@Override
	public boolean created(DbSession session, ReportModelEntity object) throws VetoException {
		if (object instanceof Userrole) {
			if (ProjectHome.findUserRoles(session).size() == 0) {
				return true;
			}
		}
		boolean permitted = testRightsOf(object, session, AuthorizationKind.READ_WRITE);
		if (!permitted) {
			throw new VetoException("Insufficient rights to create " + object);
		}
		return false;
	}

	@Override
	public void deleted(DbSession session, ReportModelEntity object) throws VetoException {
		boolean permitted = testRightsOf(object, session, AuthorizationKind.READ_WRITE);
		if (!permitted) {
			throw new VetoException("Insufficient rights to delete " + object);
		}
	}

	/**
	 * A Userauthorization of the current user that has dirty properties, and whose first loaded
	 * state value was ADMIN, is accepted without a check. Any error while testing this is
	 * swallowed, and the normal READ_WRITE check runs instead.
	 */
	@Override
	public boolean modified(DbSession session, ReportModelEntity object, FlushEntityEvent event, int[] dirtyCollections) throws VetoException {
		if (object instanceof Userauthorization) {
			try {
				if (((Userauthorization) object).getUserRole().equals(ProjectHome.findOrCreateUser(session))) {
					if (event.getDirtyProperties().length > 0) {
						AuthorizationKind oldAuthorization = (AuthorizationKind) event.getEntityEntry().getLoadedState()[0];
						if (oldAuthorization == AuthorizationKind.ADMIN) {
							return true;
						}
					}
				}
			} catch (Throwable th) {
				// ignored
			}
		}
		boolean permitted = testRightsOf(object, session, AuthorizationKind.READ_WRITE);
		if (!permitted) {
			throw new VetoException("Insufficient rights to modify " + object);
		}
		return false;
	}

	/**
	 * Any Exception from the check, such as one from a reload or a lookup, counts as denied.
	 */
	public boolean testRightsOf(ReportModelEntity obj, DbSession session, AuthorizationKind authKind) {
		try {
			return doTestRightsOf(obj, session, authKind);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true at a Reportmodel, at a project chain where nothing decides, or at a metadata,
	 * trace cursor, signal system, error or statistic item with no owner. Returns false for an
	 * unlisted type or a null owner link.
	 */
	private boolean doTestRightsOf(ReportModelEntity obj, DbSession session, AuthorizationKind authKind) {
		if (obj instanceof Reportmodel) {
			return true;
		}
		if (obj instanceof Userrole) {
			String userName = session.getUserInfo().getName();
			Userrole role = (Userrole) obj;
			// A user entry (not a role) named after the session user, whose only parent is the
			// everyone role, is allowed. The everyone role is compared by identity.
			if (!role.isRole() && role.getName().equals(userName)) {
				List<Userrole> isA = role.getIsA();
				if (isA.size() == 1) {
					Userrole everyone = ProjectHome.findEveryoneRole(session);
					if (isA.get(0) == everyone) {
						return true;
					}
				}
			}
			return allowReadingOrRequireAdmin(session, authKind);
		}
		if (obj instanceof Userauthorization) {
			return allowReadingOrRequireAdmin(session, authKind);
		}
		if (obj instanceof MetadataNamespace || obj instanceof MetadataConfiguration || obj instanceof MetadataConfigurationAssignment) {
			return allowReadingOrRequireAdmin(session, authKind);
		}
		Userrole user = ProjectHome.findOrCreateUser(session);
		do {
			if (obj instanceof Project) {
				Project proj = (Project) obj;
				// Checks the project, then each parent in turn. The first project whose
				// authorizations give TRUE or FALSE settles the result, and if none decides,
				// access is granted.
				do {
					String projName = proj.getName();
					// The reloaded project is used when available, so its authorizations and
					// parent come from the session.
					Project temp = proj.reload(session);
					if (temp != null) {
						proj = temp;
					}
					Boolean allowed = testPackageAuthorizations(user, proj.getUserauthorization(), authKind, projName, session);
					if (allowed != null) {
						return allowed.booleanValue();
					}
					proj = proj.getParent();
				} while (proj != null);
				return true;
			}
			// Each branch below replaces obj with its owner and the loop continues. Report, Grp
			// and Test are reloaded first, and fall back to the given object's owner when the
			// reload returns null.
			if (obj instanceof Report) {
				Report tmpReport = ((Report) obj).reload(session);
				if (tmpReport == null) {
					obj = ((Report) obj).getProject();
				} else {
					obj = tmpReport.getProject();
				}
			} else if (obj instanceof Grp) {
				Grp tmpGrp = ((Grp) obj).reload(session);
				if (tmpGrp == null) {
					obj = ((Grp) obj).getReport();
				} else {
					obj = tmpGrp.getReport();
				}
			} else if (obj instanceof Test) {
				Test tmpTest = ((Test) obj).reload(session);
				if (tmpTest == null) {
					obj = ((Test) obj).getGrp();
				} else {
					obj = tmpTest.getGrp();
				}
			} else if (obj instanceof Subtest) {
				obj = ((Subtest) obj).getTest();
			} else if (obj instanceof Metadata) {
				Metadata m = (Metadata) obj;
				if (m.getReport() != null) {
					obj = m.getReport();
				} else if (m.getTest() != null) {
					obj = m.getTest();
				} else if (m.getMeasurement() != null) {
					obj = m.getMeasurement();
				} else if (m.getParent() != null) {
					obj = m.getParent();
				} else {
					return true;
				}
			} else if (obj instanceof Metadataitem) {
				Metadataitem m = (Metadataitem) obj;
				if (m.getMetadata() != null) {
					obj = m.getMetadata();
				} else {
					return true;
				}
			} else if (obj instanceof Statisticdataitem) {
				Statisticdataitem s = (Statisticdataitem) obj;
				if (s.getReport() != null) {
					obj = s.getReport();
				} else {
					return true;
				}
			} else if (obj instanceof Modelmessage) {
				obj = ((Modelmessage) obj).getReport();
			} else if (obj instanceof Attachment) {
				Attachment a = (Attachment) obj;
				if (a.getReport() != null) {
					obj = a.getReport();
				} else if (a.getTest() != null) {
					obj = a.getTest();
				} else {
					obj = a.getSubtest();
				}
			} else if (obj instanceof Testrunitem) {
				obj = ((Testrunitem) obj).getTest();
			} else if (obj instanceof Measuredata) {
				Measuredata m = (Measuredata) obj;
				if (m.getReport() != null) {
					obj = m.getReport();
				} else {
					obj = m.getTest();
				}
			} else if (obj instanceof Measurement) {
				Measurement m = (Measurement) obj;
				if (m.getReport() != null) {
					obj = m.getReport();
				} else {
					obj = m.getTest();
				}
			} else if (obj instanceof Measureview) {
				Measureview m = (Measureview) obj;
				if (m.getMeasuredata() != null) {
					obj = m.getMeasuredata();
				} else {
					obj = m.getMeasurement();
				}
			} else if (obj instanceof Tracecursor) {
				Tracecursor cursor = (Tracecursor) obj;
				if (cursor.getMeasureview() != null) {
					obj = cursor.getMeasureview();
				} else {
					return true;
				}
			} else if (obj instanceof Signalsystem) {
				obj = ((Signalsystem) obj).getMeasureview();
				if (obj == null) {
					return true;
				}
			} else if (obj instanceof Signalview) {
				obj = ((Signalview) obj).getSignalsystem();
			} else if (obj instanceof Signal) {
				Signal s = (Signal) obj;
				if (s.getMeasuredata() != null) {
					obj = s.getMeasuredata();
				} else {
					obj = s.getMeasurement();
				}
			} else if (obj instanceof de.vw.exam.client.report.datamodel.Error) {
				de.vw.exam.client.report.datamodel.Error err = (de.vw.exam.client.report.datamodel.Error) obj;
				if (err.getReport() != null) {
					obj = err.getReport();
				} else if (err.getTest() != null) {
					obj = err.getTest();
				} else {
					return true;
				}
			} else if (obj instanceof Teachdata) {
				Teachdata data = (Teachdata) obj;
				obj = data.getReport();
			} else if (obj instanceof Teachdataitem) {
				Teachdataitem item = (Teachdataitem) obj;
				obj = item.getTeachdata();
			} else if (obj instanceof ValuationHistory) {
				ValuationHistory item = (ValuationHistory) obj;
				obj = item.getTest();
			} else {
				// A type not listed here ends the loop, and the method returns false.
				obj = null;
			}
		} while (obj != null);
		return false;
	}

	/**
	 * Returns TRUE or FALSE when an authorization decides for the role or its ancestors, and null
	 * when none applies. The role's own authorizations come first, in the set's iteration order,
	 * and the first one whose authority gives a non-null answer wins.
	 */
	private Boolean testPackageAuthorizations(Userrole userrole, Set<Userauthorization> authorizations, AuthorizationKind authKind, String pkgName, DbSession session) {
		for (Userauthorization auth : authorizations) {
			if (userrole.equals(auth.getUserRole())) {
				Boolean allowed = auth.getAuthority().allows(authKind);
				if (allowed != null) {
					return allowed;
				}
			}
		}
		Boolean result = null;
		// Without a direct decision, parent roles are asked recursively. TRUE from any parent ends
		// the search, while FALSE is kept only until a later parent says TRUE; for example, A says
		// FALSE and B says TRUE gives TRUE.
		for (Userrole role : userrole.getIsA()) {
			Boolean roleSays = testPackageAuthorizations(role, authorizations, authKind, pkgName, session);
			if (roleSays == null) {
				continue;
			}
			result = roleSays;
			if (Boolean.TRUE.equals(result)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Grants access when READ.allows(authKind) is TRUE. Otherwise it requires ADMIN on the root
	 * project through the Project branch of doTestRightsOf. Exceptions from that call are not
	 * caught here and reach testRightsOf, which denies.
	 */
	private boolean allowReadingOrRequireAdmin(DbSession session, AuthorizationKind authKind) {
		Boolean allowed = AuthorizationKind.READ.allows(authKind);
		if (Boolean.TRUE.equals(allowed)) {
			return true;
		}
		// require ADMIN:
		Project rootProject = ProjectHome.getRootProject(session);
		// A null root project matches no type, so the loop ends with obj null and the result is
		// false.
		if (doTestRightsOf(rootProject, session, AuthorizationKind.ADMIN)) {
			return true;
		}
		return false;
	}
}

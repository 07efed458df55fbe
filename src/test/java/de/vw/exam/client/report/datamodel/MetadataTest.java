/*
 * Checks the metadata queries against a freshly connected project: listing namespaces and
 * configurations, which configurations a namespace is assigned, and the reverse map from
 * configuration to namespace names. It also checks name-clash lookups, namespace deletion with its
 * assignments, and a lookup over more than 1000 configurations. Each test gets its own schema in
 * setUp, which is dropped in tearDown. Data is written in one session and verified in later
 * sessions.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J8: metadata namespaces and configurations.
 */
public class MetadataTest {

	private DbConnection connection;

	@Before
	public void setUp() throws Exception {
		connection = TestSupport.connectNewProject("metadata");
	}

	@After
	public void tearDown() {
		TestSupport.dropAndDisconnect(connection);
	}

	@Test
	public void listsAssociatesAndDeletesNamespacesAndConfigurations() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		// The fixture is that alpha holds color and size, beta holds color, and weight has no
		// assignment. The map and conflict assertions below depend on exactly this layout.
		MetadataNamespace alpha = namespace(session, "alpha");
		MetadataNamespace beta = namespace(session, "beta");
		MetadataConfiguration color = configuration(session, "color", "red", "green");
		MetadataConfiguration size = configuration(session, "size");
		MetadataConfiguration weight = configuration(session, "weight");
		assign(session, alpha, color);
		assign(session, alpha, size);
		assign(session, beta, color);
		Project project = ProjectHome.getRootProject(session);
		// Both namespaces are linked to the root project, so the later reload can show that
		// deleting beta also removes that link.
		alpha.addProjects(Set.of(project));
		beta.addProjects(Set.of(project));
		session.commitTransaction();

		// The expected orders match both the names' alphabetical order and their insertion order,
		// so the test does not tell the two apart.
		assertEquals(List.of(alpha, beta), ProjectHome.getMetadataNamespaces(connection));
		assertEquals(List.of(color, size, weight), ProjectHome.getMetadataConfigurations(connection));
		List<MetadataConfiguration> associated = new ArrayList<MetadataConfiguration>();
		// The finder returns assignment rows, not configurations, so each is unwrapped to compare
		// against the saved configurations.
		for (MetadataConfigurationAssignment assignment : ProjectHome.findAssociatedMetdataConfigurations(alpha)) {
			associated.add(assignment.getMetadataConfig());
		}
		assertEquals(List.of(color, size), associated);
		// The configurations not assigned in alpha are those outside color and size, which leaves
		// weight.
		assertEquals(List.of(weight), ProjectHome.findUnassociatedMetdataConfigurations(alpha));
		// The map lists namespace names per configuration: color is in both namespaces, size only
		// in alpha. A configuration with no namespace, like weight, gets no key at all, not an
		// empty list.
		Map<MetadataConfiguration, List<String>> names = ProjectHome
				.getAssociatedMetadataNamespaceNames(List.of(color, size, weight));
		assertEquals(List.of("alpha", "beta"), names.get(color));
		assertEquals(List.of("alpha"), names.get(size));
		assertNull(names.get(weight));

		session = connection.createSession();
		session.beginTransaction();
		// renaming color to size would clash in alpha only
		assertEquals(List.of("alpha"), ProjectHome.findMetadataNamespacesConflictingAssociatedName(session, "size", color));
		// No namespace holds both color and weight, so renaming color to weight clashes nowhere.
		assertEquals(List.of(), ProjectHome.findMetadataNamespacesConflictingAssociatedName(session, "weight", color));
		// The entity is read through the new session, so the literals are checked as stored, in
		// the order given when it was created.
		assertEquals(List.of("red", "green"), ((MetadataConfiguration) session.get(MetadataConfiguration.class,
				color.getId())).getLiterals());
		// The namespace is loaded in this session before it is deleted, rather than passing the
		// instance saved by the earlier session.
		MetadataNamespace.delete(session, List.of((MetadataNamespace) session.get(MetadataNamespace.class, beta.getId())));
		session.commitTransaction();

		session = connection.createSession();
		session.beginTransaction();
		// The root project now links only alpha, and the namespace list holds only alpha.
		assertEquals(Set.of(alpha), ((Project) session.get(Project.class, project.getId())).getMetadataNamespaces());
		assertEquals(List.of(alpha), ProjectHome.getMetadataNamespaces(session));
		// Three assignments existed. Deleting beta removed its one assignment, which leaves
		// alpha's two.
		assertEquals(2, TestSupport.count(connection, "metadataconfigassignment"));
		session.commitTransaction();
	}

	@Test
	public void namespaceNamesAreFoundForMoreThan1000Configurations() {
		// This adds 1100 configurations with ids 10000001 to 10001100 and names bulk0001 to
		// bulk1100. The lpad to four digits keeps name order equal to id order; for example g = 7
		// gives bulk0007, which sorts before bulk1100.
		TestSupport.execute(connection, "insert into &SCHEMA.metadataconfiguration (id, name) "
				+ "select 10000000 + g, 'bulk' || lpad(cast(g as text), 4, '0') from generate_series(1, 1100) g");
		TestSupport.execute(connection, "insert into &SCHEMA.metadatanamespace (id, name) values (20000000, 'bulk')");
		// Only the first and the last configuration are assigned, so both ends of the 1100-entry
		// input must be found.
		TestSupport.execute(connection, "insert into &SCHEMA.metadataconfigassignment (id, metadatanamespace, metadataconfig) "
				+ "values (20000001, 20000000, 10000001), (20000002, 20000000, 10001100)");
		List<MetadataConfiguration> configurations = ProjectHome.getMetadataConfigurations(connection);
		// The fresh schema held no other configurations, so the count is exactly the 1100 inserted
		// rows.
		assertEquals(1100, configurations.size());

		Map<MetadataConfiguration, List<String>> names = ProjectHome.getAssociatedMetadataNamespaceNames(configurations);
		assertEquals(2, names.size());
		// Index 0 and 1099 are bulk0001 and bulk1100, assuming the list comes back in name order.
		// The map size of 2 shows no other configuration got a key.
		assertEquals(List.of("bulk"), names.get(configurations.get(0)));
		assertEquals(List.of("bulk"), names.get(configurations.get(1099)));
	}

	@Test
	public void aMissingConnectionOrInputGivesEmptyResults() {
		// A null connection or a null or empty input list must give an empty result, not an
		// exception.
		assertTrue(ProjectHome.getMetadataNamespaces((DbConnection) null).isEmpty());
		assertTrue(ProjectHome.getMetadataConfigurations((DbConnection) null).isEmpty());
		assertTrue(ProjectHome.getAssociatedMetadataNamespaceNames(null).isEmpty());
		assertTrue(ProjectHome.getAssociatedMetadataNamespaceNames(List.of()).isEmpty());
	}

	@Test
	public void aMetadatumRemovedFromItsParentKeepsNoLinkToIt() {
		DbSession session = connection.createSession();
		session.beginTransaction();
		Metadata parent = new Metadata();
		session.save(parent);
		Metadata child = new Metadata();
		// The child is attached, saved and then removed before the same commit. After reload, the
		// child must have no parent and the parent no children.
		parent.addMetadata(child);
		session.save(child);
		parent.removeMetadata(child);
		session.commitTransaction();

		session = connection.createSession();
		session.beginTransaction();
		assertNull(((Metadata) session.get(Metadata.class, child.getId())).getParent());
		assertTrue(((Metadata) session.get(Metadata.class, parent.getId())).getMetadatas().isEmpty());
		session.commitTransaction();
	}

	private static MetadataNamespace namespace(DbSession session, String name) {
		MetadataNamespace namespace = new MetadataNamespace();
		namespace.setName(name);
		session.save(namespace);
		return namespace;
	}

	private static MetadataConfiguration configuration(DbSession session, String name, String... literals) {
		// The literals are copied into an ArrayList, so the configuration receives a modifiable
		// list rather than the immutable one List.of returns.
		MetadataConfiguration configuration = new MetadataConfiguration(name, new ArrayList<String>(List.of(literals)));
		session.save(configuration);
		return configuration;
	}

	private static void assign(DbSession session, MetadataNamespace namespace, MetadataConfiguration configuration) {
		MetadataConfigurationAssignment assignment = new MetadataConfigurationAssignment();
		assignment.setMetadataConfig(configuration);
		assignment.setMandatory(Boolean.TRUE);
		namespace.addMetadataConfigAssignment(assignment);
		session.save(assignment);
	}
}

/*
 * Launches Equinox, installs every platform jar, then the host bundle, then the class folder, and
 * starts all installed bundles that are not fragments. The second argument decides whether a named
 * main is called inside the framework or the JUnit tests are run. The finally block always stops
 * the framework, and only afterwards does System.exit pass on the exit code.
 */
package de.vw.exam.client.report.datamodel.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Host launcher: starts Equinox with the Eclipse platform bundles of target/platform and a real
 * workspace, installs the built bundle (system property host.bundle, default the jar in target/)
 * and a folder of classes as a fragment of it, then either runs every *Test class of that folder
 * inside the framework, or the main method of the named class.
 * <p>
 * Usage: EquinoxHost [folder [mainClass [args...]]]
 */
public final class EquinoxHost {

	/**
	 * The system bundle exports these packages, so bundles in the framework use the JUnit classes
	 * from the launcher's classpath, and the Result and Failure it reads are the same classes.
	 */
	private static final String JUNIT_PACKAGES = "org.junit,org.junit.runner,org.junit.runner.notification,"
			+ "org.junit.rules,org.junit.function,org.hamcrest";

	/** Held, so that its level stays set: Hibernate logs each mapping and setting at INFO. */
	private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");

	private EquinoxHost() {
	}

	public static void main(String[] args) throws Exception {
		HIBERNATE_LOG.setLevel(Level.WARNING);
		// Without arguments the test classes under target/test-classes are used.
		Path folder = Paths.get(args.length > 0 ? args[0] : "target/test-classes").toAbsolutePath();
		Path target = Paths.get("target").toAbsolutePath();
		// The system property host.platform can replace the default platform folder,
		// target/platform.
		Path platform = Paths.get(System.getProperty("host.platform", target.resolve("platform").toString()));
		Path bundleJar = System.getProperty("host.bundle") != null ? Paths.get(System.getProperty("host.bundle"))
				: findBundleJar(target);
		// Each launch gets a new temporary workspace, so fixed project names from earlier launches
		// do not collide.
		Path workspace = Files.createTempDirectory(target, "workspace");

		Map<String, String> config = new HashMap<String, String>();
		// The storage folder is always the same, but it is cleaned when the framework first
		// initialises, so no bundles from an earlier launch are reused.
		config.put("org.osgi.framework.storage", target.resolve("osgi-storage").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", workspace.toUri().toString());
		config.put("org.osgi.framework.system.packages.extra", JUNIT_PACKAGES);
		// The first FrameworkFactory on the classpath is used. If there is none, next() throws
		// NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		int exitCode;
		try {
			BundleContext context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<Bundle>();
			for (Path jar : list(platform)) {
				// The framework jar is skipped because the framework is already running from the
				// classpath.
				if (jar.toString().endsWith(".jar") && !jar.getFileName().toString().equals("org.eclipse.osgi.jar")) {
					bundles.add(context.installBundle(jar.toUri().toString()));
				}
			}
			// The host is added after the platform jars, which list returns in sorted order, so it
			// is started last.
			Bundle host = context.installBundle(bundleJar.toUri().toString());
			bundles.add(host);
			// "reference:" installs the folder in place without copying it. It is not added to the
			// list, so it is never started itself. It is installed before the host starts, so it
			// can attach when the host resolves.
			context.installBundle("reference:" + folder.toUri());
			for (Bundle bundle : bundles) {
				// Starting a fragment throws, so bundles with a Fragment-Host header are left out.
				if (bundle.getHeaders().get("Fragment-Host") == null) {
					bundle.start();
				}
			}
			if (args.length > 1) {
				// Loading through the host makes the class see the host's classes and the
				// fragment's.
				Method main = host.loadClass(args[1]).getMethod("main", String[].class);
				String[] rest = new String[args.length - 2];
				System.arraycopy(args, 2, rest, 0, rest.length);
				// The cast to Object passes rest as the single argument rather than spreading it
				// as varargs. An exception from main propagates after the framework stops, and
				// System.exit is not reached.
				main.invoke(null, (Object) rest);
				exitCode = 0;
			} else {
				exitCode = runTests(host, folder);
			}
		} finally {
			framework.stop();
			// Waits up to 30 s for the framework to stop.
			framework.waitForStop(30000);
		}
		System.exit(exitCode);
	}

	private static int runTests(Bundle host, Path folder) throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Path file : list(folder)) {
			// For example, "a/b/XTest.class" relative to the folder becomes "a.b.XTest" once the
			// last 6 characters, ".class", are cut.
			String name = folder.relativize(file).toString();
			// "$" skips nested and anonymous classes. Helpers such as TestSupport do not end in
			// "Test" and are not run.
			if (name.endsWith("Test.class") && !name.contains("$")) {
				classes.add(host.loadClass(name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
			}
		}
		Result result = new JUnitCore().run(classes.toArray(new Class<?>[classes.size()]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		// Any failure gives exit code 1.
		return failed == 0 ? 0 : 1;
	}

	private static Path findBundleJar(Path target) throws IOException {
		// Unlike list, these entries are not sorted, so with several jars in target it is not
		// fixed which one is used.
		try (Stream<Path> files = Files.list(target)) {
			return files.filter(file -> file.toString().endsWith(".jar")).findFirst()
					.orElseThrow(() -> new IOException("No bundle jar in " + target));
		}
	}

	private static List<Path> list(Path folder) throws IOException {
		// The walk recurses, and the files are sorted so install and test order stay the same
		// between launches.
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}
}

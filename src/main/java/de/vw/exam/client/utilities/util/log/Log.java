/*
 * Creates thin wrappers around a java.util.logging Logger named after the owner's class. Writer
 * joins its varargs parts into one message, taking a Throwable among them as the cause. Tracer
 * only reports whether INFO is enabled.
 */
package de.vw.exam.client.utilities.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging through java.util.logging, one logger per owner class. The message parts of a call are
 * joined; a Throwable among them is logged as the cause.
 */
public final class Log {

	private Log() {
	}

	/**
	 * @param owner the logging object, or its class
	 */
	public static Writer logger(Object owner) {
		return new Writer(loggerOf(owner));
	}

	public static Tracer tracer(Object owner) {
		return new Tracer(loggerOf(owner));
	}

	private static Logger loggerOf(Object owner) {
		// A Class is used as given and any other object by its runtime class, so
		// logger(DbFactory.class) and logger(this) inside DbFactory share one logger.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		return Logger.getLogger(type.getName());
	}

	/**
	 * Writes messages at the level its method names.
	 */
	public static final class Writer {
		private final Logger logger;

		Writer(Logger logger) {
			this.logger = logger;
		}

		public void error(Object... parts) {
			log(Level.SEVERE, parts);
		}

		public void warn(Object... parts) {
			log(Level.WARNING, parts);
		}

		public void info(Object... parts) {
			log(Level.INFO, parts);
		}

		private void log(Level level, Object[] parts) {
			// Returning early avoids building the message when the level is off.
			if (!logger.isLoggable(level)) {
				return;
			}
			StringBuilder message = new StringBuilder();
			Throwable cause = null;
			for (Object part : parts) {
				// Only the first Throwable becomes the cause and later ones are appended as text;
				// error("Cannot connect ", "p", ": ", e) logs "Cannot connect p: " with e as
				// cause.
				if (part instanceof Throwable && cause == null) {
					cause = (Throwable) part;
				} else {
					message.append(part);
				}
			}
			// When the only part is a Throwable, the message would be empty, so its toString is
			// used.
			if (message.length() == 0 && cause != null) {
				message.append(cause);
			}
			logger.log(level, message.toString(), cause);
		}
	}

	/**
	 * Tells which levels are written.
	 */
	public static final class Tracer {
		private final Logger logger;

		Tracer(Logger logger) {
			this.logger = logger;
		}

		public boolean isInfo() {
			return logger.isLoggable(Level.INFO);
		}
	}
}

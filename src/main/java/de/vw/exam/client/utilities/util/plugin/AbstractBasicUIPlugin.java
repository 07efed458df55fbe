package de.vw.exam.client.utilities.util.plugin;

import org.eclipse.core.runtime.Plugin;

/**
 * Base class of the activators of this program's plug-ins.
 */
public abstract class AbstractBasicUIPlugin extends Plugin {
}

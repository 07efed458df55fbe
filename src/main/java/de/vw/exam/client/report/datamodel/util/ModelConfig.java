/*
 * An immutable pair of a model configuration's name and uuid, both set once by the constructor and
 * only read afterwards.
 */
package de.vw.exam.client.report.datamodel.util;

/**
 * The model configuration a report or test was made with, as its ModelConfiguration metadata names
 * it.
 */
public class ModelConfig {

	private final String name;
	private final String uuid;

	public ModelConfig(String name, String uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}
}

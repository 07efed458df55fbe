package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * Helferklasse fuer ModelConfiguration
 */
public class ModelConfigUtil {

	public static final String MODELCONFIGURATION_CATEGORY = "ModelConfiguration";
	public static final String MODELCONFIGURATION_NAME = "ModelConfiguration Name";
	public static final String MODELCONFIGURATION_UUID = "ModelConfiguration UUID";

	/**
	 * Retrieve ModelConfiguration from report
	 *
	 * @param report
	 *            (collection-)report
	 * @return report model configurations
	 */
	public static Collection<ModelConfig> getConfigs(Report report) {
		// Collection reports may hold several configurations, while other reports stop at the
		// first match per metadata level.
		Set<Metadata> metaDatas = report.getMetadatas();
		Set<Metadata> modelConfigs = new HashSet<Metadata>();
		// A HashSet has no order, so "first" in getConfig is arbitrary when there are several.
		Collection<ModelConfig> configList = new HashSet<ModelConfig>();
		findModelConfigMetadata(metaDatas, modelConfigs, report.isCollection());

		ModelConfig currMC;
		for (Metadata metadata : modelConfigs) {
			currMC = createFrom(metadata);
			configList.add(currMC);
		}
		return configList;
	}
	/**
	 * Retrieve single ModelConfiguration from report, first occurrence if
	 * multiple configs are available
	 *
	 * @param report
	 *            (collection-)report
	 * @return report model configuration
	 */
	public static ModelConfig getConfig(Report report) {
		Collection<ModelConfig> configs = getConfigs(report);
		if (!configs.isEmpty()){
			// With more than one configuration, which one is returned is not defined.
			return configs.iterator().next();
		}
		return null;
	}

	/**
	 * Retrieve ModelConfiguration from test
	 *
	 * @param test
	 *            test
	 * @return test model configuration
	 */
	public static ModelConfig getConfig(Test test) {
		Set<Metadata> testMetaData = test.getMetadatas();
		Set<Metadata> modelConfigs = new HashSet<Metadata>();
		// Tests are searched in single mode, as for a non-collection report.
		findModelConfigMetadata(testMetaData, modelConfigs, false);

		if (!modelConfigs.isEmpty()) {
			ModelConfig mc = createFrom(modelConfigs.iterator().next());
			return mc;
		}
		return null;
	}

	/**
	 * Checks, if given metadata resp. category is of the ModelConfig Category
	 * type.
	 *
	 * @param metaData metadata of a {@link Report} or {@link Test}.
	 * @return true, if given, else false
	 */
	public static boolean isModelConfigCategory(Metadata metaData) {
		// This comparison is case-sensitive, unlike the case-insensitive search in
		// findModelConfigMetadata.
		return MODELCONFIGURATION_CATEGORY.equals(metaData.getCategory());
	}

	/**
	 * Creates ModelConfig from metadata.
	 * @param metadata category-metadata
	 * @return current model configuration storage objects
	 */
	private static ModelConfig createFrom(Metadata metadata) {
		List<Metadataitem> metadataitems = metadata.getMetadataitems();
		// A missing name or UUID item leaves an empty string, not null.
		String configName = "";
		String configUuid = "";
		for (Metadataitem metadataitem : metadataitems) {
			if (MODELCONFIGURATION_NAME.equals(metadataitem.getLabel())) {
				// If a label occurs more than once, the last item wins.
				configName = metadataitem.getValue();
			}
			if (MODELCONFIGURATION_UUID.equals(metadataitem.getLabel())) {
				configUuid = metadataitem.getValue();
			}
		}
		return new ModelConfig(configName, configUuid);
	}

	/**
	 * Find the ModelConfiguration metadata in a given set of the metadata
	 *
	 * returns this metadatas in the result Set
	 *
	 * @param mds
	 *            all metadatas to consider
	 * @param result
	 *            all metadatas with category ModelConfiguration
	 * @param multiplePossible
	 * 			  search more than one ModelConfiguration, depends on collection report
	 */
	private static void findModelConfigMetadata(Set<Metadata> mds, Set<Metadata> result,
			boolean multiplePossible) {

		for (Metadata coll : mds) {
			// The category match is case-insensitive. A matching metadata's own children are not
			// searched further.
			if (coll.getCategory().equalsIgnoreCase(MODELCONFIGURATION_CATEGORY)) {
				// ModelConfiguration found
				result.add(coll);
				if (!multiplePossible){
					// The break only ends the loop of the current level. Matches already added
					// from nested levels are kept, so the result can still hold more than one
					// entry.
					break;
				}
			} else {
				if (coll.getMetadatas() != null && !coll.getMetadatas().isEmpty()) {
					// search in other level of metadatas
					findModelConfigMetadata(coll.getMetadatas(), result, multiplePossible);
				}
			}
		}
	}

	/**
	 * Private constructor - not visible.
	 */
	private ModelConfigUtil() {
	}
}

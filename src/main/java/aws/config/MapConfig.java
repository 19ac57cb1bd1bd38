package aws.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstratc configuration with the map and the associated raw map.
 */
public abstract class MapConfig {

	/** The raw map for the configuration. */
	protected Map<String, Object> values;

	/**
	 * Default constructor.
	 */
	public MapConfig() {
		// The map starts empty, so getValues never returns null even when load receives nothing.
		values = new HashMap<String, Object>();
	}

	/**
	 * Construct a config with the values.
	 * 
	 * @param values the values of the configuration.
	 */
	public MapConfig(Map values) {
		this();
		// Runs the subclass load before the subclass constructor body, so subclass field
		// initializers run afterwards.
		load(values);
	}

	/**
	 * @return the values.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
	/**
	 * Load the values from the map.
	 * 
	 * @param values the values to load
	 */
	abstract void load(Map<String, Object> values);
}

/*
 * Maps query parameter names to lists of values, so one name can hold several values; set replaces
 * a list, add and addAll append, and lookups may ignore case.
 */
package ai.grazie.client.common.model

public class QueryParameterCollection {
	private val values: HashMap<String, MutableList<String>> = hashMapOf()

	public fun set(key: String, values: Array<String>) {
		this.values[key] = values.toMutableList()
	}

	public fun add(key: String, value: String) {
		this.values.getOrPut(key) { mutableListOf() }.add(value)
	}

	public fun remove(key: String) {
		values.remove(key)
	}

	public operator fun get(key: String, caseSensitive: Boolean = false): Array<String>? {
		return when(caseSensitive) {
			// Case-insensitive lookup scans all entries and returns the first match; if stored
			// keys differ only by case, which one wins follows HashMap iteration order.
			false -> values.entries.firstOrNull() { it.key.lowercase() == key.lowercase() }?.value?.toTypedArray()
			true -> values[key]?.toTypedArray()
		}
	}

	public fun addAll(parameters: QueryParameterCollection) {
		// Keys keep their case on merge, so values join the list stored under the same exact key.
		parameters.values.forEach { (key, list) ->
			this.values.getOrPut(key) { mutableListOf() }.addAll(list)
		}
	}

	public companion object {
		public fun empty(): QueryParameterCollection = QueryParameterCollection()
	}

	public val keys: Array<String>
		get() = values.keys.toTypedArray()
}

package reflect.types

/**
 * Represents a function returning [Unit].
 */
public interface KUnitFunction<in V> : KFunction<Unit>

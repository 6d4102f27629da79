package reflect.types

/**
 * Represents a type.
 */
public interface KType : KElement

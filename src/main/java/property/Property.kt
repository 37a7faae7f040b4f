package property

/**
 * A property of a T that a callback.Resolver resolves values for.
 */
interface Property<T>

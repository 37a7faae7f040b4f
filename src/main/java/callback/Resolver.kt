/*
 * Resolves a value of type V from a T and a property.
 */
package callback

import property.Property

interface Resolver<T, V> {
    fun resolve(t: T, property: Property<*>): V
}

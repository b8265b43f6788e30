/*
 * Scanner interface with a marker listener type.
 */
package mg

interface Scanner {
    interface Listener
}

/*
 * Empty state type delivered to player listeners.
 */
package r1

class PlayerState

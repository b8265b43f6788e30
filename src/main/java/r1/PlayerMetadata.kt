/*
 * Empty metadata type delivered to player listeners.
 */
package r1

class PlayerMetadata

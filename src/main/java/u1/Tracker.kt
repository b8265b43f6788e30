/*
 * Marker interface for trackers.
 */
package u1

interface Tracker

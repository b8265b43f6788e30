/*
 * Marker interface for message receivers.
 */
package lf

interface Receiver

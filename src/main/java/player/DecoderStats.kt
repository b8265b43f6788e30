/*
 * Empty decoder statistics type passed to video listeners.
 */
package player

class DecoderStats

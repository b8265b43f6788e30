/*
 * Source that wraps another source as its credential.
 */
package lb

class DirectSource(val credential: Source) : Source

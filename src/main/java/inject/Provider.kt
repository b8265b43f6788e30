/*
 * Marker interface for injectable providers.
 */
package inject

interface Provider

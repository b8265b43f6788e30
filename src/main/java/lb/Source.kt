/*
 * Marker interface for sign-in credential sources.
 */
package lb

interface Source

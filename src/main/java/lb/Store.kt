/*
 * Credential source with an id, a secret and a code, any of which may be null.
 */
package lb

class Store(val id: String?, val secret: String?, val code: String?) : Source

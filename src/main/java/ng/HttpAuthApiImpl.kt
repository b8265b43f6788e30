/*
 * HTTP-auth API that holds the shared instance store.
 */
package ng

class HttpAuthApiImpl(val instances: InstanceStore)

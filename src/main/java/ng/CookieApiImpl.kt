/*
 * Cookie API that holds the shared instance store.
 */
package ng

class CookieApiImpl(val instances: InstanceStore)

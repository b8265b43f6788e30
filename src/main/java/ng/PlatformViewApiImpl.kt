/*
 * Platform-view API that holds the shared instance store.
 */
package ng

class PlatformViewApiImpl(val instances: InstanceStore)

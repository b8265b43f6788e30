/*
 * Empty toggle message type.
 */
package unnamed

class ToggleMessage

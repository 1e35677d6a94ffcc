/*
 * Classifies a door's core construction, with UNKNOWN when it cannot be determined.
 */
package tv.aldezo.fin.doorlock

enum class DoorCore { SOLID, HOLLOW, UNKNOWN }

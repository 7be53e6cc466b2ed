/*
 * Hands out a player's controls by name; a name the object does not offer gives null.
 */
package a.a.c;

/**
 * Media API: an object that hands out controls by name ("VolumeControl").
 */
public interface Controllable {
	Control getControl(String name);
}

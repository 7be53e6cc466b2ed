package a.a.c;

/**
 * Media API: an object that hands out controls by name ("VolumeControl").
 */
public interface b {
	a_2 w(String name);
}

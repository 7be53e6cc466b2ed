package a.a.c;

/**
 * Media API used by MediaPlayerWrapper: a control, the marker type every control and
 * MediaPlayerWrapper itself have.
 */
public interface Control {
}

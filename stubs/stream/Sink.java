package stream;

/**
 * Stand-in for Okio's Sink (readable-named copy): the served okio.Sink under this name.
 */
public interface Sink extends okio.Sink {
}

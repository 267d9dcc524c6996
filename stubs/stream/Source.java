package stream;

/**
 * Stand-in for Okio's Source (readable-named copy): the served okio.Source under this name.
 */
public interface Source extends okio.Source {
}

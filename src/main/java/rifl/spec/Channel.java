package rifl.spec;

/**
 * A place where information enters or leaves a program: a source or a sink of a specification.
 */
public interface Channel {
}

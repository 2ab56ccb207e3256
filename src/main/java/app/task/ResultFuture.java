package app.task;

import java.util.concurrent.Future;

/**
 * Represents the result of an asynchronous computation.
 *
 * @param <V> The result type returned by this Future's {@code get} method
 */
public interface ResultFuture<V> extends Future<V> { }

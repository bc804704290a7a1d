package unnamed

import java.lang.reflect.Constructor

/**
 * Re-creates an exception through a reflected constructor; [variant] selects the
 * constructor's parameter list. Yields null when the constructor call fails.
 */
class ReflectiveExceptionWrapper(
    val variant: Int,
    val constructor: Constructor<*>
) : (Throwable) -> Throwable? {

    override fun invoke(e: Throwable): Throwable? {
        // Variants outside 0..3 throw here, before the try block, so they never become null.
        if (variant !in 0..3) {
            throw NullPointerException()
        }
        return try {
            when (variant) {
                0 -> constructor.newInstance(e.message, e) as Throwable
                1 -> constructor.newInstance(e) as Throwable
                // Variants 2 and 3 use constructors without a cause parameter, so the cause is
                // attached afterwards.
                2 -> {
                    val t = constructor.newInstance(e.message) as Throwable
                    t.initCause(e)
                    t
                }
                else -> {
                    val t = constructor.newInstance() as Throwable
                    t.initCause(e)
                    t
                }
            }
        } catch (ex: Throwable) {
            null
        }
    }
}

/*
 * Carries either a value or an error message; each constructor sets one and leaves the other null.
 */
package app.util.result

class Result<out T> {

    @JvmField
    val value: T?
    @JvmField
    val error: String?

    constructor (value: T) {
        this.value = value
        this.error = null
    }

    constructor(error: String) {
        this.error = error
        this.value = null
    }
}

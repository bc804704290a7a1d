/*
 * Reports whether an operation succeeded, with an optional message.
 */
package app.util.result

class Status(val success: Boolean, val message: String?)

/*
 * Declares AlertUtil as a singleton object that has no members.
 */
package co.garralia.android.util

object AlertUtil

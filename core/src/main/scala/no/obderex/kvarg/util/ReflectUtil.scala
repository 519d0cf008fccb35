/*
 * Declares an empty ReflectUtil object in the util package.
 */
package no.obderex.kvarg.util

object ReflectUtil

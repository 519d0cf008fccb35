/*
 * Runs TableQueryTest as a standalone application through App's main method.
 */
package no.obderex.kvarg.db

object TestyPesty extends App with TableQueryTest

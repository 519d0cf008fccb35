/*
 * Declares an empty object in the repo package; it holds no members.
 */
package no.obderex.kvarg.repo

object ReposTest

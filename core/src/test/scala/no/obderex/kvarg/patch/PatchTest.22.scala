/*
 * Declares a test class in the patch package that has no body, fields or test methods.
 */
package no.obderex.kvarg.patch

class PatchTest

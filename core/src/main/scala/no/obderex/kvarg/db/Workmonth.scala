/*
 * Immutable value with an optional id and two optional billing-rate figures.
 */
package no.obderex.kvarg.db

/**
 * Every field defaults to None, so Workmonth() builds an empty value.
 */
case class Workmonth(id: Option[Long] = None, billingRateTotal: Option[Double] = None, billingRateSoFar: Option[Double] = None)

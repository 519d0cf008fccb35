/*
 * Gives one abstract base class that mixes AtLeastOnceDelivery into IgnoreActor.
 */
package no.obderex.kvarg.util

import no.obderex.kvarg.actor.IgnoreActor

abstract class AtLeastOnceDeliveryDefault extends IgnoreActor with AtLeastOnceDelivery

/*
 * Stand-in for com.tresata's akka-http-spnego, which is not published for Scala 2.13. Kerberos is
 * a sign-in service and is not rebuilt here: this stand-in verifies no ticket, so it never yields
 * a Token. It asks for Negotiate credentials when none are given and rejects those it is given.
 */
package com.tresata.akka.http.spnego

import akka.http.scaladsl.model.headers.{Authorization, GenericHttpCredentials, HttpChallenge}
import akka.http.scaladsl.server.AuthenticationFailedRejection.{CredentialsMissing, CredentialsRejected}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.{AuthenticationFailedRejection, Directive1}
import com.typesafe.config.Config

/** An authenticated principal, valid until expiration (epoch milliseconds) */
case class Token(user: String, expiration: Long) {
  def expired(): Boolean = System.currentTimeMillis > expiration
  def principal(): String = user
}

object SpnegoDirectives {
  def spnegoAuthenticate(config: Config): Directive1[Token] =
    optionalHeaderValueByType(Authorization).flatMap { header =>
      val cause = header.map(_.credentials) match {
        case Some(GenericHttpCredentials("Negotiate", _, _)) => CredentialsRejected
        case _ => CredentialsMissing
      }
      reject(AuthenticationFailedRejection(cause, HttpChallenge("Negotiate", None))).toDirective[Tuple1[Token]]
    }
}

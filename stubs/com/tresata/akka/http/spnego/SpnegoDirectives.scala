/*
 * Stand-in for com.tresata's akka-http-spnego, which is not published for Scala 2.13. Kerberos is
 * a sign-in service and is not rebuilt here: this stand-in verifies no ticket. Given
 * `Authorization: Negotiate <credentials>`, it yields a Token whose principal is the credentials'
 * text as given (e.g. erl002@EXAMPLE.ORG); without it, it asks for Negotiate credentials.
 */
package com.tresata.akka.http.spnego

import akka.http.scaladsl.model.headers.HttpChallenge
import akka.http.scaladsl.server.AuthenticationFailedRejection.CredentialsMissing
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
    optionalHeaderValueByName("Authorization").flatMap {
      case Some(value) if value.startsWith("Negotiate ") => provide(Token(value.stripPrefix("Negotiate ").trim, Long.MaxValue))
      case _ => reject(AuthenticationFailedRejection(CredentialsMissing, HttpChallenge("Negotiate", None))).toDirective[Tuple1[Token]]
    }
}

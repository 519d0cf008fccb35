package no.obderex.kvarg.util

import akka.http.scaladsl.server.Directive1
import akka.http.scaladsl.server.Directives._
import com.softwaremill.session.SessionDirectives._
import com.softwaremill.session.SessionOptions._
import com.softwaremill.session.{SessionManager, SessionUtil}
import no.obderex.kvarg.model.Page

/**
 * A page is one client (a browser tab) within a session. Its id travels in headers through the
 * page manager, so every tab of one cookie session has its own page.
 */
object PageDirectives {
  /** Touches the page the request carries, or sets a new one, and provides its id */
  def ensurePage(session: String, pageManager: SessionManager[String]): Directive1[String] =
    touchRequiredPage(session, pageManager).map(_.page) | {
      val page = SessionUtil.randomString(64)
      setSession(oneOff(pageManager), usingHeaders, page).tflatMap(_ => provide(page))
    }

  /** Touches the page the request carries and provides it with its session; rejects without one */
  def touchRequiredPage(session: String, pageManager: SessionManager[String]): Directive1[Page] =
    touchRequiredSession(oneOff(pageManager), usingHeaders).map(Page(_, session))
}

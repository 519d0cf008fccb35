/*
 * Supplies factories that pair a predicate with an error message into Check values: uppercase
 * letters, length of toString within bounds, and a full regex match on toString.
 */
package no.obderex.kvarg.check

package object lib {

  object IsUppercase {
    def apply(msg: String = "names must be UPPERCASE"): Check[String] =
      Check[String](
        (_: String).forall(_.isUpper),
        msg
      )
  }

  object Size {
    def apply[T](min: Int = 0
                 , max: Int = Int.MaxValue
                 , msg: String = defaultMsg
                ): Check[T] =
      Check[T](
        (x: T) => {
          val l = x.toString.size
          min.max(Int.MinValue) <= l && l <= max.min(Int.MaxValue)
        }
        , msg.format(min, max)
      )

    val defaultMsg = "Size must be between %s and %s"
  }

  object Pattern {
    def apply[T](regex: String
                 , flags: Int = 0
                 , msg: String = defaultMsg
                ): Check[T] = {
      val r = java.util.regex.Pattern.compile(regex, flags)
      Check[T](
        (x: T) => {
          val l = x.toString
          // matches needs the whole string to fit, so regex [a-z]+ rejects abc1.
          r.matcher(l).matches
        }
        , msg.format(regex, flags)
      )
    }

    val defaultMsg = "Value must pass regex %s with flags %s"
  }
}

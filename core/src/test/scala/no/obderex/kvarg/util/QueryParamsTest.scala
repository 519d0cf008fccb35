/*
 * Exercises the fastparse parsers in QueryParams, from single digits up to whole query strings,
 * and the toJson function that turns a query string into a circe Json tree. Each test runs
 * fastparse's parse and matches on just one outcome, Success or Failure. Any other outcome raises
 * MatchError, which JUnit reports as a failure. The toJson cases show that repeated keys ending in
 * "[]" collect into arrays, numeric parts index arrays, and dotted parts merge fields into
 * objects.
 */
package no.obderex.kvarg.util

import fastparse._
import io.circe._
import org.junit.Assert._
import org.junit.Test

class QueryParamsTest {
  import QueryParams._

  @Test
  def testDigit: Unit = (0 to 9).map(_.toString).map(input => {
    // Only a Success case is given, so a Failure throws MatchError and fails the test.
    parse(input, digit(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input, output)
    }
  })

  @Test
  def testDigits: Unit = {
    (0 to 29).map(_.toString).map(input => parse(input, digits(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input, output)
    })
    // a leading zero must not parse
    val input = "0123"
    parse(input, digits(_)) match {
      case f: Parsed.Failure =>
    }
  }

  @Test
  def testBracketed: Unit = {
    (0 to 9).map(_.toString).map(input => parse(s"[$input]", bracketedDigit(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input, output)
    })
    // empty and unbalanced brackets must not parse
    val input0 = "[]"
    parse(input0, bracketedDigit(_)) match {
      case f: Parsed.Failure =>
    }
    val input1 = "[[]"
    parse(input1, bracketedDigit(_)) match {
      case f: Parsed.Failure =>
    }
  }

  @Test
  def testKeyPartString: Unit = {
    val input = "filter0Yeah"
    // Letters mixed with a digit are expected back unchanged as one key part.
    parse(input, keyPart(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input, output)
    }
  }

  @Test
  def testKeyPartDigits: Unit = {
    val input0 = "123"
    parse(input0, keyPart(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input0, output)
    }
    // a leading zero must not parse
    val input1 = "0123"
    parse(input1, keyPart(_)) match {
      case f: Parsed.Failure =>
    }
  }

  @Test
  def testBracketedKeyPart: Unit = {
    val kp = "filter0Yeah"
    val input = s"[$kp]"
    parse(input, bracketedKeyPart(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(kp, output)
    }
  }

  @Test
  def testHasEmptyBrackets: Unit = {
    val input = s"[]"
    // hasEmptyBrackets yields a Boolean, and "[]" must give true.
    parse(input, hasEmptyBrackets(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(true, output)
    }
  }

  @Test
  def testKey: Unit = {
    val i = List("filter", "startofmonth", "lt")
    val input = s"${i(0)}[${i(1)}][${i(2)}][]"
    println(input)
    // The input is "filter[startofmonth][lt][]", and the result pairs the part names in order with
    // true for the trailing empty brackets.
    parse(input, key(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(i -> true, output)
    }
  }

  @Test
  def testValue: Unit = {
    val input = s"2018-06-01"
    // The trailing "&" checks that value stops before the separator, so the output is the date
    // alone.
    parse(s"$input&", value(_)) match {
      case Parsed.Success(output, index) =>
        assertEquals(input, output)
    }
  }

  @Test
  def testQueryParam: Unit = {
    val i = List("filter", "startofmonth", "lt")
    val v = s"2018-06-01"
    val input = s"${i(0)}[${i(1)}][${i(2)}]=$v&"
    // Only success is checked here; the parsed result is not compared.
    parse(input, queryParam(_)) match {
      case Parsed.Success(output, index) =>
    }
  }

  /**
   * Five entries share the key List("filter", "workmonthref") with isArray true, holding the
   * values "2", "5", "4", "7" and "1".
   */
  val inputAll0: List[(List[String], Boolean, String)] = List(2, 5, 4, 7, 1).map(_.toString).map(v => (List("filter", "workmonthref"), true, v))
  /**
   * This builds "filter[workmonthref][]=2&filter[workmonthref][]=5&…". The pattern matches only
   * two-part keys, which every entry here has.
   */
  val inputAll: String = inputAll0.map {
    case (List(k0, k1), isArray, v) => s"$k0[$k1]${if (isArray) "[]" else ""}=$v"
  }.mkString("&")

  @Test
  def testQueryParams: Unit = parse(inputAll, queryParams(_)) match {
    case Parsed.Success(output, index) =>
      // The tuples must come back in input order, so the order of repeated keys is kept.
      assertEquals(inputAll0, output)
  }

  @Test
  def testToJson: Unit = {
    println(inputAll)
    // The appended "something[extra]" has no "[]", so it stays a single string. The five repeated
    // keys become one array in order 2, 5, 4, 7, 1, and every value stays a string, even "true".
    val output = toJson(inputAll + "&something[extra]=true")
    val expected = Json.obj(
      "something" -> Json.obj(
        "extra" -> Json.fromString("true"),
      ),
      "filter" -> Json.obj(
        "workmonthref" -> Json.arr(
          Json.fromString("2"),
          Json.fromString("5"),
          Json.fromString("4"),
          Json.fromString("7"),
          Json.fromString("1"),
        )
      )
    )
    assertEquals(expected, output)
  }

  @Test
  def testToJsonArrayInMiddle: Unit = {
    // Numeric parts index arrays, so f[0][1] becomes the second element of the first inner array,
    // giving [["00","01"],["10","11"]].
    val input = "f[0][0]=00&f[0][1]=01&f[1][0]=10&f[1][1]=11"
    val output = toJson(input)
    println(output)
    val expected = Json.obj(
      "f" -> Json.arr(
        Json.arr(
          Json.fromString("00"),
          Json.fromString("01"),
        ),
        Json.arr(
          Json.fromString("10"),
          Json.fromString("11"),
        ),
      )
    )
    println(expected)
    assertEquals(expected, output)
  }

  @Test
  def testToJsonArrayInMiddleAndEnd: Unit =
    // A trailing "[]" wraps each value in its own one-element array, one level deeper than in the
    // previous test.
    assertEquals(
      Json.obj(
        "f" -> Json.arr(
          Json.arr(
            Json.arr(
              Json.fromString("00"),
            ),
            Json.arr(
              Json.fromString("01"),
            ),
          ),
          Json.arr(
            Json.arr(
              Json.fromString("10"),
            ),
            Json.arr(
              Json.fromString("11"),
            ),
          ),
        )
      ), toJson("f[0][0][]=00&f[0][1][]=01&f[1][0][]=10&f[1][1][]=11")
    )

  @Test
  def testArrayKey: Unit = {
    val input = "vdiParam0[0][1][]"
    // Numeric bracket parts come back as the strings "0" and "1", and the trailing "[]" sets the
    // flag to true.
    parse(input, key(_)) match {
      case Parsed.Success(output, index) =>
        val expected = (List("vdiParam0", "0", "1"), true)
        assertEquals(expected, output)
    }
  }

  @Test
  def testKeyDot: Unit = {
    val input = "oh.0[1][fing].yeah"
    // Dots and brackets both split parts, so "oh.0[1][fing].yeah" yields five parts; without a
    // trailing "[]" the flag is false.
    parse(input, key(_)) match {
      case Parsed.Success(output, index) =>
        val expected = (List("oh", "0", "1", "fing", "yeah"), false)
        assertEquals(expected, output)
    }
  }

  @Test
  def testArrayMergeObj: Unit = {
    // Entries sharing the index path f[0][0] merge their dotted fields into one object instead of
    // becoming separate elements.
    val input = "f[0][0].first=00&f[0][0].second=01&f[0][1].third=10&f[0][1].fourth=11"
    val output = toJson(input)
    val expected = Json.obj(
      "f" -> Json.arr(
        Json.arr(
          Json.obj(
            "second" -> Json.fromString("01"),
            "first" -> Json.fromString("00")
          ),
          Json.obj(
            "fourth" -> Json.fromString("11"),
            "third" -> Json.fromString("10")
          ),
        )
      )
    )
    // circe compares object fields regardless of order, so listing "second" before "first" still
    // matches.
    assertEquals(expected, output)
  }
}

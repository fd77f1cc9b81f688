/*
 * Checks that an environment resolves types and predicates by name, answers misses with a
 * nearest-name suggestion, and keeps an index from each entity to its constructor predicates as it
 * is extended. It also round-trips predicates, types and term constants through their
 * protocol-buffer form. The fixture holds one entity with a refmode and two constructors. The
 * shared env is built from descriptors of the entity, its refmode and only the first constructor,
 * so tests can add the second one themselves.
 */
package com.dalbelix

import com.dalbelix.ast.Name
import com.dalbelix.ast.logiql._
import com.dalbelix.common.protocol.CommonProto
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

class EnvironmentTest {
  /**
   * The lookup test expects the type read back from personInfo to equal this one and also to
   * report pulse, although no pulse is given here, so pulse does not take part in the comparison.
   */
  private val person = Type.Entity(Name.of("person"), Some(Name.of("person:name")))()
  private val personInfo = CommonProto.PredicateInfo.newBuilder.setQualifiedName("person").setIsEntity(true)
    .setRefModeName("person:name").setIsPulsePredicate(true).build
  private val name = Predicate(Name.of("person:name"), Seq(person), Seq(Type.String), DerivationType.EDB)(refmode = true)
  private val byText = Predicate(Name.of("mk"), Seq(Type.String), Seq(person), DerivationType.EDB)(constructor = true)
  private val byNumber = Predicate(Name.of("mk2"), Seq(Type.Int), Seq(person), DerivationType.EDB)(constructor = true)
  /**
   * byNumber is left out on purpose, so the constructor test can watch the index grow when it is
   * added.
   */
  private val env = Environment.empty.extend(Seq(personInfo, name.toProtoBuf, byText.toProtoBuf))

  /**
   * Evaluates the by-name lookup and returns the message of the exception it throws. If the lookup
   * returns normally, the test fails with an AssertionError.
   */
  private def message(lookup: => Any): String =
    try {
      lookup
      throw new AssertionError("no exception")
    } catch {
      case e: AssertionError => throw e
      case e: Exception => e.getMessage
    }

  @Test def lookupsWithSuggestions(): Unit = {
    assertEquals(Type.Int, Environment.empty.getType(Name.of("int")))
    assertEquals(person, env.getType(Name.of("person")))
    assertTrue(env.getType(Name.of("person")).asInstanceOf[Type.Entity].pulse)
    assertEquals(name, env.getPredicate(Name.of("person:name")))
    // 'person:nam' is one deletion away from 'person:name', so it is the only near name.
    assertEquals(Set(Name.of("person:name")), env.similarPredicates(Name.of("person:nam")))
    assertEquals("There is no type in the workspace named 'strin'. Did you mean 'string'?",
      message(Environment.empty.getType(Name.of("strin"))))
    // The extra argument is placed verbatim right after the quoted name, before the period and the
    // suggestion.
    assertEquals("There is no type in the workspace named 'persn' in rule r. Did you mean 'person'?",
      message(env.getType(Name.of("persn"), " in rule r")))
    assertEquals("There is no predicate in the workspace named 'person:nam'. Did you mean 'person:name'?",
      message(env.getPredicate(Name.of("person:nam"))))
    // No workspace name is near 'zzzzzzzz', so the message ends without a 'Did you mean' clause.
    assertEquals("There is no predicate in the workspace named 'zzzzzzzz'.",
      message(env.getPredicate(Name.of("zzzzzzzz"))))
    val city = Type.Entity(Name.of("city"))()
    assertEquals(city, env.extendTypes(Seq(city)).getType(Name.of("city")))
    assertEquals(Set(Name.of("city")), env.extendTypes(Seq(city)).similarTypes(Name.of("cityy")))
  }

  /**
   * The constructors map is keyed by entity name. It must keep every constructor whichever way the
   * environment grows: through Scala predicates, through protobuf descriptors, or through
   * extendTypes, which adds no constructor.
   */
  @Test def constructorsIndexKeptAcrossExtensions(): Unit = {
    val person = Name.of("person")
    assertEquals(Map(person -> Set(byText)), env.constructors)
    val both = env.extendPredicates(Seq(byNumber))
    assertEquals(Set(byText, byNumber), both.constructors(person))
    assertEquals(Set(byText, byNumber), both.extendTypes(Seq(Type.Entity(Name.of("city"))())).constructors(person))
    val viaInfo = Environment.empty.extend(Seq(personInfo)).extendPredicates(Seq(byText)).extend(Seq(byNumber.toProtoBuf))
    assertEquals(Set(byText, byNumber), viaInfo.constructors(person))
    assertEquals(byNumber, viaInfo.getPredicate(Name.of("mk2")))
  }

  @Test def predicateRoundTrip(): Unit = {
    val score = Predicate(Name.of("score"), Seq(person, Type.String), Seq(Type.Decimal), DerivationType.IDB)(
      pulse = true, defaultValue = Some(Term.DecimalConstant(BigDecimal("1.50"))), autonumbered = true,
      filePath = Some("f.csv"))
    val info = score.toProtoBuf
    // Two keys and one value give a total arity of 3.
    assertEquals((2, 1, 3), (info.getKeyArity, info.getValueArity, info.getArity))
    assertEquals(Seq("person", "string"), info.getKeyArgumentList.asScala)
    // An IDB predicate is written as DERIVED_AND_STORED.
    assertEquals(("f.csv", CommonProto.DerivationType.DERIVED_AND_STORED), (info.getFilePath, info.getDerivationType))
    val back = Predicate.fromProto(info)(env)
    assertEquals(score, back)
    assertEquals((true, false, false, true, false, false), (back.pulse, back.constructor, back.refmode,
      back.autonumbered, back.builtin, back.calculated))
    // The decimal keeps its scale of two digits and prints with a d suffix.
    assertEquals("1.50d", back.defaultValue.get.toString)
    // The file path is written to the descriptor but not read back, yet back still equals score,
    // so filePath is not compared.
    assertEquals(None, back.filePath)
    assertTrue(Predicate.fromProto(name.toProtoBuf)(env).refmode)
    // A descriptor with no derivation type reads back as Unknown.
    assertEquals(DerivationType.Unknown, Predicate.fromProto(info.toBuilder.clearDerivationType.build)(env).derv)

    // Fields not named in either argument list, such as autonumbered, filePath and defaultValue,
    // carry over from score unchanged.
    val copy = score.copyDefault(name = Name.of("score2"))(pulse = false)
    assertEquals((Name.of("score2"), false, true, Some("f.csv")), (copy.name, copy.pulse, copy.autonumbered, copy.filePath))
    assertEquals(score.defaultValue, copy.defaultValue)

    assertEquals(Some(person), Type.fromProto(personInfo))
    assertTrue(Type.fromProto(personInfo).get.pulse)
    // A refmode descriptor is not an entity, so no type is read from it.
    assertEquals(None, Type.fromProto(name.toProtoBuf))
    val types = Seq[Type.T](Type.String, Type.Int) ++ (1 to 100).map(i => Type.Entity(Name.of("e" + i))())
    // The ordering of types follows their id.
    assertEquals(types.sortBy(_.id), types.sorted)
  }

  @Test def termConstantsRoundTrip(): Unit = {
    for (c <- Seq(Term.IntConstant(-7), Term.FloatConstant(0.1), Term.StringConstant("s"), Term.BoolConstant(true),
                  Term.DecimalConstant(BigDecimal("1.50")))) {
      val back = Term.Constant.fromProto(c.toProtoBufConst)
      assertEquals(c, back)
      assertEquals(c.toString, back.toString)
      // The constant inside a general term message is the same as the one built directly.
      assertEquals(c.toProtoBufConst, c.toProtoBuf.getConstant)
    }
    assertEquals("x", Term.Var(Name.of("x")).toProtoBuf.getVariable.getName)
    // The UINT and DATETIME constant kinds are rejected, with a message that names the kind.
    for (kind <- Seq(CommonProto.Constant.Kind.UINT, CommonProto.Constant.Kind.DATETIME)) {
      assertEquals(kind + " constants currently unsupported",
        message(Term.Constant.fromProto(CommonProto.Constant.newBuilder.setKind(kind).build)))
    }
  }
}

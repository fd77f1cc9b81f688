/*
 * Models a stage as a user-given name, one of three builtin markers, or no stage at all; each
 * prints as its source form and converts to a protobuf Stage message, except no stage, which
 * converts to an empty Option.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast.Name
import com.dalbelix.compiler.ProtoBuf

object Stage {

  sealed abstract class T {
    def toProtoBuf: Option[ProtoBuf.Stage] =  {
      val b = ProtoBuf.Stage.newBuilder()
      (this: @unchecked) match {
        case Named(name) => b.setNamed(name.text)
        case Prev => b.setBuiltin(ProtoBuf.Stage.BuiltIn.PREVIOUS)
        case Initial => b.setBuiltin(ProtoBuf.Stage.BuiltIn.INITIAL)
        case Final => b.setBuiltin(ProtoBuf.Stage.BuiltIn.FINAL)
        // Inside this object `None` means Stage.None, so the empty Option has to be written as
        // scala.None; the early return skips building the message.
        case None => return scala.None
      }
      Some(b.build)
    }
  }

  case object Prev extends T {
    override def toString() = "@prev"
  }

  case object Initial extends T {
    override def toString() = "@initial"
  }

  case object Final extends T {
    override def toString() = "@final"
  }

  case object None extends T {
    override def toString() = ""
  }

  case class Named(name: Name) extends T {
    override def toString() = name.text
  }

}

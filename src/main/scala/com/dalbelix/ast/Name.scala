/*
 * Interns names in a weakly-valued cache keyed by text, so of returns the same instance for equal
 * text while that instance is still referenced elsewhere. Equality and hashing are by identity, so
 * interning is what makes names with equal text compare equal. fresh builds candidates from a
 * shared atomic counter and retries until it finds one not yet cached.
 */
package com.dalbelix.ast

import com.google.common.cache.{Cache, CacheBuilder}

import java.util.concurrent.atomic.AtomicInteger

object Name {

  private val cache: Cache[String,Name] = CacheBuilder.newBuilder()
    .weakValues()
    .build()

  private def getCounter: Int = {
    return counter.getAndAdd(1)
  }

  private val counter = new AtomicInteger(0)

  /**
   * For example, with prefix x and counter 3 the candidate is x3; if x3 is already cached, the
   * recursive call tries x4 while still holding the reentrant lock.
   */
  def fresh(prefix: Option[String]): Name = {
    var proposedName: String =
      if (prefix.isDefined)
        prefix.get + getCounter
      else
        "name" + getCounter
    cache.synchronized {
      if (cache.getIfPresent(proposedName) == null)
        // the value doesn't exist, so we suppy it with our callable
        cache.get(proposedName, new java.util.concurrent.Callable[Name] {
          def call() = new Name(proposedName)
        })
      else
        fresh(prefix)
    }
  }

  def fresh(): Name = fresh(None)

  def of(text: String): Name = {
    cache.get(text, new java.util.concurrent.Callable[Name] {
      def call() = new Name(text)
    })
  }

}

case class Name private (text: String) {

  // override.   definitely needed, to ensure case class equality
  // doesn't kick in
  override def equals(that: Any) : Boolean = this.eq(that.asInstanceOf[AnyRef])

  // kept consistent with the identity-based equals above
  override def hashCode() : Int = System.identityHashCode(this)

  override def toString(): String = text

  /**
   * Replaces whitespace and each listed punctuation character with an underscore, so a.b-c becomes
   * a_b_c.
   */
  def logiQLName : String = {
    text.replaceAll(
      """[ \t\n\$\.\+\-\{\}\[\]\(\)@#%\^\&\*\!\\]""",
      "_")
  }

  def :+(text: String): Name = {
    Name.of(this.text + text)
  }
  def :+(name: Name): Name = {
    Name.of(this.text + name.text)
  }
  def +:(text: String): Name = {
    Name.of(text + this.text)
  }
  def +:(name: Name): Name = {
    Name.of(name.text + this.text)
  }
}

/*
 * Converts byte counts to whole megabytes and formats longs as decimal strings.
 */
package by.calrimex.titan.store.utils

fun Long.bytesToMeg(): Long {
  return (this / 1024) / 1024
}

fun Long.roundToOneDecimal(): String {
  val roundedValue = Math.round(this * 10.0) / 10.0
  return roundedValue.toString()
}

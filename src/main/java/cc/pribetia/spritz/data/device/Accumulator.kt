/*
 * Lists the ways readings can be combined: average, sum, minimum, maximum, first value, or none.
 */
package cc.pribetia.spritz.data.device

enum class Accumulator {
    AVG, SUM, MIN, MAX, FIRST, NONE
}

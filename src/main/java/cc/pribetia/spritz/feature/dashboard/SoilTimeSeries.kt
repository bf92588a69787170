/*
 * Pairs a list of numeric data points with a list of timestamp strings.
 */
package cc.pribetia.spritz.feature.dashboard

data class SoilTimeSeries(val dataPoints: List<Double> = emptyList(),
                          val timestamps: List<String> = emptyList())

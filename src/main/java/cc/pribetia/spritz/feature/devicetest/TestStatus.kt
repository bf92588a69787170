/*
 * Each entry starts PENDING, becomes LOADING, then ends as SUCCESS or ERROR.
 */
package cc.pribetia.spritz.feature.devicetest

enum class TestStatus {
    PENDING,
    LOADING, 
    SUCCESS,
    ERROR
}

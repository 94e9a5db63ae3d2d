/*
 * Callback contract that receives an integer position when a snap position changes.
 */
package th.ai.norlenia.mainpage.portfolio.adapter

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}

/*
 * Subclasses the ramotion FoldingCell unchanged, keeping its attribute-set constructor.
 */
package com.syviza.tools.myphoneinfo.rp.classes

import android.content.Context
import android.util.AttributeSet

class FoldingCell(context: Context, attrs: AttributeSet?) : com.ramotion.foldingcell.FoldingCell(context, attrs) {
}

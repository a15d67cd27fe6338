// Stand-in for ArcProgressStackView (devlight.io.library): keeps its models and draws each as an arc.
package devlight.io.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ArcProgressStackView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    class Model(val title: String, val progress: Float, val bgColor: Int, val progressColor: Int)

    val models = ArrayList<Model>()
    private var shadowRadius = 0f
    private var shadowColor = Color.TRANSPARENT
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 30f }

    fun setModels(list: ArrayList<Model>) { models.clear(); models.addAll(list); invalidate() }
    fun setShadowRadius(radius: Float) { shadowRadius = radius; invalidate() }
    fun setShadowColor(color: Int) { shadowColor = color; invalidate() }

    override fun onDraw(canvas: Canvas) {
        // Titles are never drawn and nothing animates, unlike the real view, which writes each
        // model's title along its arc.
        models.forEachIndexed { i, m ->
            val inset = shadowRadius + paint.strokeWidth * (i * 1.5f + 0.5f)
            val rect = RectF(inset, inset, width - inset, height - inset)
            paint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
            paint.color = m.bgColor
            canvas.drawArc(rect, 0f, 360f, false, paint)
            paint.clearShadowLayer()
            paint.color = m.progressColor
            canvas.drawArc(rect, -90f, 3.6f * m.progress, false, paint)
        }
    }
}

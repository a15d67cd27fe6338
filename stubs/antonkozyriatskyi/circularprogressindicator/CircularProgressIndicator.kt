// Stand-in for CircularProgressIndicator (antonkozyriatskyi.circularprogressindicator): keeps the progress (of 100) and draws it as a ring.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var progress = 0
        private set
    /**
     * Attributes go only to View here, so colours, stroke and text size stay fixed; the real
     * library reads them from attrs.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 20f; textAlign = Paint.Align.CENTER; textSize = 40f }

    fun setCurrentProgress(progress: Int) { this.progress = progress; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val rect = RectF(20f, 20f, width - 20f, height - 20f)
        paint.style = Paint.Style.STROKE
        paint.color = Color.LTGRAY
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = Color.rgb(33, 150, 243)
        canvas.drawArc(rect, -90f, 3.6f * progress, false, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.DKGRAY
        canvas.drawText("$progress%", width / 2f, height / 2f + 14f, paint)
    }
}

/*
 * Draws an inline drawable centred vertically on its text line: getSize sets the line's font
 * metrics around the image and returns its width, and draw moves the canvas to the middle of the
 * line box before painting.
 */
package text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect r = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

            // text height, half the image height and a quarter of the text height
            int th = pfm.bottom - pfm.top;
            int id = (r.bottom - r.top) / 2;
            int dy = th / 4;

            // With text height 40 and image height 60, id is 30 and dy is 10, so ascent is -40 and
            // descent 20, spanning exactly the image height.
            fm.top = fm.ascent = -(id + dy);
            fm.bottom = fm.descent = id - dy;
        }

        return r.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // Saving and restoring keeps the translation from shifting text drawn after this span.
        canvas.save();

        int transY = ((bottom - top) - b.getBounds().bottom) / 2;
        transY += top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

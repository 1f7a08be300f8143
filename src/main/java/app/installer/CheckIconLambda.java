/*
 * Canvas draw callback that strokes a check mark on a 24-unit grid scaled to the smaller side of
 * the drawing area. The mark is drawn as a two-segment path.
 */
package app.installer;

import android.graphics.Path;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import drawing.DrawingArea;
import drawing.StrokeStyle;
import geometry.SizeUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CheckIconLambda implements Function1 {
    public final long color;
    public final float strokeWidth;

    public CheckIconLambda(long color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public final Object invoke(Object receiver) {
        // The receiver must be a DrawingArea. The cast throws for any other type, and the null
        // check rejects null.
        DrawingArea drawingArea = (DrawingArea) receiver;
        Intrinsics.checkNotNullParameter(drawingArea, "$this$Canvas");
        // 以 24 为基准单位的缩放系数
        float minDimension = SizeUtil.minDimension(drawingArea.getSize()) / 24.0f;
        androidx.compose.ui.graphics.Path composePath = AndroidPath_androidKt.Path();
        Path path = AndroidPath_androidKt.asAndroidPath(composePath);
        // Example: a 48×96 area gives a factor of 2, so the path runs (10,24) → (20,34) → (38,14).
        // That is a short down-stroke followed by a long up-stroke.
        path.moveTo(5.0f * minDimension, 12.0f * minDimension);
        path.lineTo(10.0f * minDimension, 17.0f * minDimension);
        path.lineTo(19.0f * minDimension, 7.0f * minDimension);
        // strokeWidth is multiplied by the same factor, so it is given in grid units. For example,
        // 2 on a 48-pixel side draws 4 pixels wide.
        drawingArea.drawPath(composePath, this.color, 1.0f, new StrokeStyle(this.strokeWidth * minDimension, 1, 1, 18), null, 3);
        return Unit.INSTANCE;
    }
}

/*
 * Canvas draw callback with two icons chosen by variant, both laid out on a 24-unit grid scaled to
 * the smaller side of the area. variant 0 draws a right-pointing arrow: a straight shaft plus an
 * open chevron path. Any other value draws two stroked concentric circles with eight short rays.
 */
package app.installer;

import android.graphics.Path;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import drawing.DrawingArea;
import drawing.StrokeStyle;
import geometry.OffsetUtil;
import geometry.SizeUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.setup.SetupUi;

public final class RefreshIconLambda implements Function1 {
    public final int variant;
    public final long color;

    /**
     * The parameters are (color, variant), the reverse of the field order.
     */
    public RefreshIconLambda(long color, int variant) {
        this.variant = variant;
        this.color = color;
    }

    @Override
    public final Object invoke(Object receiver) {
        int i = this.variant;
        long color = this.color;
        switch (i) {
            case 0:
                // 向右的箭头
                DrawingArea drawingArea = (DrawingArea) receiver;
                Intrinsics.checkNotNullParameter(drawingArea, "$this$Canvas");
                // Example: a 36×48 area gives a factor of 1.5. The shaft then runs from (7.5,18)
                // to (28.5,18) and is 3.6 pixels wide.
                float minDimension = SizeUtil.minDimension(drawingArea.getSize()) / 24.0f;
                // Built once and used only for the chevron; the shaft gets its width directly in
                // drawLine.
                StrokeStyle stroke = new StrokeStyle(2.4f * minDimension, 1, 1, 18);
                drawingArea.drawLine(color, SetupUi.packFloatPair(5.0f * minDimension, 12.0f * minDimension), SetupUi.packFloatPair(19.0f * minDimension, 12.0f * minDimension), minDimension * 2.4f, 1, 1.0f, null, 3);
                androidx.compose.ui.graphics.Path composePath = AndroidPath_androidKt.Path();
                Path path = AndroidPath_androidKt.asAndroidPath(composePath);
                // The chevron's tip at (19,12) lies on the shaft's end point, so both strokes meet
                // at the arrow's point.
                path.moveTo(13.0f * minDimension, 6.0f * minDimension);
                path.lineTo(19.0f * minDimension, 12.0f * minDimension);
                path.lineTo(13.0f * minDimension, 18.0f * minDimension);
                drawingArea.drawPath(composePath, color, 1.0f, stroke, null, 3);
                break;
            default:
                // 两个同心圆加八条放射线
                DrawingArea drawingArea2 = (DrawingArea) receiver;
                Intrinsics.checkNotNullParameter(drawingArea2, "$this$Canvas");
                float minDimension2 = SizeUtil.minDimension(drawingArea2.getSize()) / 24.0f;
                // Packed center (12,12) in grid units; getX and getY read it back when placing the
                // rays.
                long packFloatPair = SetupUi.packFloatPair(12.0f * minDimension2, 12.0f * minDimension2);
                // The inner radius is 3 grid units and the outer is 7, each stroked 2 wide, so the
                // outer ring covers radius 6 to 8.
                drawingArea2.drawCircle(color, minDimension2 * 3.0f, packFloatPair, 1.0f, new StrokeStyle(minDimension2 * 2.0f, 0, 0, 30), null, 3);
                drawingArea2.drawCircle(color, minDimension2 * 7.0f, packFloatPair, 1.0f, new StrokeStyle(minDimension2 * 2.0f, 0, 0, 30), null, 3);
                // Rays sit every 45 degrees and run from radius 7.5 to 10.5, starting half a unit
                // inside the outer ring's edge. Example: with factor 1, ray 2 (90°) goes from
                // about (12,19.5) to (12,22.5); y grows downward on the canvas.
                for (int ray = 0; ray < 8; ray++) {
                    double radians = Math.toRadians(ray * 45.0d);
                    float cos = (float) Math.cos(radians);
                    float sin = (float) Math.sin(radians);
                    drawingArea2.drawLine(color, SetupUi.packFloatPair(OffsetUtil.getX(packFloatPair) + (7.5f * cos * minDimension2), OffsetUtil.getY(packFloatPair) + (7.5f * sin * minDimension2)), SetupUi.packFloatPair(OffsetUtil.getX(packFloatPair) + (10.5f * cos * minDimension2), OffsetUtil.getY(packFloatPair) + (10.5f * sin * minDimension2)), minDimension2 * 2.4f, 1, 1.0f, null, 3);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}

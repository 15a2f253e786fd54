/*
 * Draws a row of dots, one per color, and enlarges them in turn. onDraw picks the active dot from
 * the uptime clock and schedules its own next frame while the view is visible. The size comes from
 * the radius and spacing attributes and the color count, so setColors requests a new layout.
 */
package flps.shiwanmao.cn.loading.monindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import flps.shiwanmao.cn.R;

/*
 * 加载指示器：每个颜色一个圆点，在一个周期（cycle 毫秒）里依次放大
 */
public class MonIndicator extends View {
	private float circleRadius;
	private float circleSpacing;
	private int cycle;
	private int[] colors = new int[0];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MonIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.monindicator);
		circleRadius = a.getDimension(R.styleable.monindicator_circleRadius, 5 * density);
		circleSpacing = a.getDimension(R.styleable.monindicator_circleSpacing, 4 * density);
		// Defaults are a 5 dp radius, 4 dp spacing and a 1000 ms cycle. The cycle is at least 1,
		// so the divisions in onDraw never divide by zero.
		cycle = Math.max(1, a.getInt(R.styleable.monindicator_cycle, 1000));
		a.recycle();
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is n dots of 2r each plus n-1 gaps. For example, 3 colors with r = 10 and
		// spacing = 8 give 60 + 16 = 76 px; no colors gives 0.
		int width = (int) Math.ceil(colors.length * 2 * circleRadius + Math.max(0, colors.length - 1) * circleSpacing);
		int height = (int) Math.ceil(2 * circleRadius);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors.length == 0) {
			return;
		}
		// The active dot is ((uptime % cycle) * n) / cycle. For example, a 1000 ms cycle with 3
		// colors, at 700 ms into the cycle, gives 2100 / 1000 = 2, the third dot.
		int active = (int) (SystemClock.uptimeMillis() % cycle * colors.length / cycle);
		float cy = getPaddingTop() + circleRadius;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			float cx = getPaddingLeft() + circleRadius + i * (2 * circleRadius + circleSpacing);
			// Inactive dots are drawn at 60% of the radius.
			canvas.drawCircle(cx, cy, i == active ? circleRadius : circleRadius * 0.6f, paint);
		}
		if (getVisibility() == VISIBLE) {
			// There is one redraw per dot step, for example every 333 ms for a 1000 ms cycle and 3
			// colors; redraws stop once the view is not visible.
			postInvalidateDelayed(cycle / colors.length);
		}
	}
}

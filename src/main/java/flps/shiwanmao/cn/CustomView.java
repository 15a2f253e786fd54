/*
 * Draws a square refresh icon that can be dragged over a WebView. setWebView sets the movable area
 * (screen height minus the status bar) and places the square near the bottom-right corner.
 * onTouchEvent drags it within that area. A tap hides the view and calls performClick, so any
 * click listener does the refresh. onDraw scales the shuaxin drawable into rect.
 */
package flps.shiwanmao.cn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class CustomView extends View {

	private WebView pWebView;

	/**
	 * Colour 0 is fully transparent, so drawRect leaves no visible fill under the icon. rect
	 * starts at the origin with side WIDTH until setWebView moves it.
	 */
	private void init() {
		paint = new Paint();
		paint.setColor(0);
		WIDTH = getResources().getDimensionPixelSize(R.dimen.y27);
		rect = new Rect(0, 0, WIDTH, WIDTH);
	}

	/**
	 * This Paint is static, so every instance shares it and each init call replaces it.
	 */
	private static Paint paint = new Paint();
	private Canvas mCanvas;

	private Context mContext;

	private Rect rect;

	private int deltaX;

	private int deltaY;

	private int PMW;

	private int PMH;

	private long time;

	private int rectx;

	private int recty;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	/**
	 * With WIDTH 40 and width 720, left = 720-80+20 = 660 and right = 700, so the square sits 20
	 * px from the right edge. The bottom edge is found the same way from PMH.
	 */
	public void setWebView(WebView webView, int width, int height) {
		pWebView = webView;

		PMW = width;
		PMH = height - getStatusHeight(mContext);
		Rect oldRect = new Rect(rect);
		rect.left = PMW - WIDTH * 2 + WIDTH / 2;
		rect.top = PMH - WIDTH * 2 + WIDTH / 2;
		rect.right = PMW - WIDTH + WIDTH / 2;
		rect.bottom = PMH - WIDTH + WIDTH / 2;

		// The old and new areas are redrawn together, so the icon's previous spot is cleared.
		oldRect.union(rect);
		invalidate(oldRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		canvas.drawRect(rect, paint);

		InputStream is = mContext.getResources().openRawResource(
				R.drawable.shuaxin);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		Bitmap bmp = bmpDraw.getBitmap();
		Paint paintA = new Paint();
		paintA.setColor(Color.RED);

		canvas.drawBitmap(
				bmp,
				new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
				rect, paintA);
	}
	private int downY = 0;
	private int downX = 0;
	private int WIDTH = 100;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = Y;
			downX = X;

			if (rect.contains(X, Y)) {
				deltaX = X - rect.left;
				deltaY = Y - rect.top;

			} else {
				// A touch outside the square returns false, so the rest of the gesture goes to the
				// views below.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Rect oldRect;
			oldRect = new Rect(rect);

			// The clamps test the finger position, not the square's. With PMW 720 and WIDTH 40,
			// X=700 pins left to 680, and X=30 pins left to 0.
			if (X > PMW - WIDTH) {
				rectx = PMW - WIDTH;
			} else if (X < WIDTH) {
				rectx = 0;
			} else {
				rectx = X - deltaX;
			}

			if (Y > PMH - WIDTH) {
				recty = PMH - WIDTH;
			} else if (Y < WIDTH) {
				recty = 0;
			} else {
				recty = Y - deltaY;
			}

			rect.left = rectx;
			rect.top = recty;

			rect.right = rect.left + WIDTH;
			rect.bottom = rect.top + WIDTH;

			oldRect.union(rect);
			invalidate(oldRect);
			break;
		case MotionEvent.ACTION_UP:

			oldRect = new Rect(rect);
			if (X > PMW - WIDTH) {
				rectx = PMW - WIDTH;
			} else if (X < WIDTH) {
				rectx = 0;
			} else {
				rectx = X - deltaX;
			}

			if (Y > PMH - WIDTH) {
				recty = PMH - WIDTH;
			} else if (Y < WIDTH) {
				recty = 0;
			} else {
				recty = Y - deltaY;
			}

			rect.left = rectx;
			rect.top = recty;

			rect.right = rect.left + WIDTH;
			rect.bottom = rect.top + WIDTH;
			oldRect.union(rect);
			invalidate(oldRect);

			// 计算是否点击刷新按钮

			if (Math.abs(downX - X) <= TOUCH_SLOP
					&& Math.abs(downY - Y) <= TOUCH_SLOP) {
				setVisibility(View.GONE);
				performClick();
			}
			break;
		}
		return true;
	}
	private static final int TOUCH_SLOP = 20;

	/**
	 * The internal dimension id is found by reflection and converted to pixels. If any step
	 * throws, the method returns -1, which makes PMH one pixel larger than the height passed in.
	 */
	public static int getStatusHeight(Context activity) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = -1;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return statusBarHeight;
	}
}

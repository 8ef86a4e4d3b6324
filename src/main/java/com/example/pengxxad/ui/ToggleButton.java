package com.example.pengxxad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义开关按钮：背景图 + 滑块图，点击切换开/关状态
 */
public class ToggleButton extends View {

	/** 开关状态 */
	public enum ToggleState {
		Open, Close
	}

	/** 开关状态改变的监听 */
	public interface onToggleStateChangeListener {
		void onToggleStateChange(ToggleState currentToggleState);
	}

	private Bitmap switchBackgroundBitmap;// 背景图
	private Bitmap slideButtonBitmap;// 滑块图
	private ToggleState toggleState = ToggleState.Close;// 当前状态，默认关闭
	private onToggleStateChangeListener listener;

	public ToggleButton(Context context) {
		super(context);
		init();
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
	}

	/**
	 * 设置开关的背景图片
	 * 
	 * @param resId
	 */
	public void setSwitchBackgroundResource(int resId) {
		switchBackgroundBitmap = BitmapFactory.decodeResource(getResources(),
				resId);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置滑块的图片
	 * 
	 * @param resId
	 */
	public void setSlideBackgroundResource(int resId) {
		slideButtonBitmap = BitmapFactory.decodeResource(getResources(), resId);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置开关状态（不回调监听）
	 * 
	 * @param state
	 */
	public void setToggleState(ToggleState state) {
		if (state == null)
			return;
		toggleState = state;
		invalidate();
	}

	/**
	 * 设置开关状态改变的监听
	 * 
	 * @param listener
	 */
	public void setListener(onToggleStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (switchBackgroundBitmap != null) {
			// 大小与背景图一致
			setMeasuredDimension(switchBackgroundBitmap.getWidth(),
					switchBackgroundBitmap.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 1.画背景
		if (switchBackgroundBitmap != null) {
			canvas.drawBitmap(switchBackgroundBitmap, 0, 0, null);
		}
		// 2.画滑块：关闭在左边，打开在右边
		if (slideButtonBitmap != null) {
			int left = 0;
			if (toggleState == ToggleState.Open) {
				int width = switchBackgroundBitmap != null ? switchBackgroundBitmap
						.getWidth() : getWidth();
				left = Math.max(0, width - slideButtonBitmap.getWidth());
			}
			canvas.drawBitmap(slideButtonBitmap, left, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// 抬起时在控件范围内才算一次点击
			if (event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight()) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		// 点击切换状态，重绘并通知监听
		toggleState = (toggleState == ToggleState.Open) ? ToggleState.Close
				: ToggleState.Open;
		invalidate();
		if (listener != null) {
			listener.onToggleStateChange(toggleState);
		}
		return super.performClick();
	}
}

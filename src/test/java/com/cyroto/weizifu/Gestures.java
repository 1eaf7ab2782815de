package com.cyroto.weizifu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/** Finger gestures dispatched to a view, in its own coordinates. */
final class Gestures {

	private static void send(View view, MotionEvent event) {
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger down at (x, y), moved through each step of (dx, dy) pairs, then lifted. */
	static void drag(View view, float x, float y, float... steps) {
		long down = SystemClock.uptimeMillis();
		send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < steps.length; i += 2) {
			x += steps[i];
			y += steps[i + 1];
			send(view, MotionEvent.obtain(down, down + 10 * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		send(view, MotionEvent.obtain(down, down + 10 * (steps.length + 1), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void doubleTap(View view, float x, float y) {
		long first = SystemClock.uptimeMillis();
		send(view, MotionEvent.obtain(first, first, MotionEvent.ACTION_DOWN, x, y, 0));
		send(view, MotionEvent.obtain(first, first + 50, MotionEvent.ACTION_UP, x, y, 0));
		long second = first + 150;
		send(view, MotionEvent.obtain(second, second, MotionEvent.ACTION_DOWN, x, y, 0));
		send(view, MotionEvent.obtain(second, second + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Two fingers on a horizontal line about (cx, cy), their distance going through the spans. A
	 * pinch starts scaling once the span has moved by more than twice the touch slop, so the
	 * second span is the one that the later ones scale from.
	 */
	static void pinch(View view, float cx, float cy, float... spans) {
		long down = SystemClock.uptimeMillis();
		send(view, pointers(down, down, MotionEvent.ACTION_DOWN, 1, cx, cy, spans[0]));
		send(view, pointers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, spans[0]));
		for (int i = 1; i < spans.length; i++) {
			send(view, pointers(down, down + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, cx, cy, spans[i]));
		}
		long end = down + 20 + 20 * spans.length;
		float last = spans[spans.length - 1];
		send(view, pointers(down, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, last));
		send(view, pointers(down, end + 10, MotionEvent.ACTION_UP, 1, cx, cy, last));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent pointers(long down, long time, int action, int count, float cx, float cy, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}

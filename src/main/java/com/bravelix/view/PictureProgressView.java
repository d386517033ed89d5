/*
 * Crop view that shows a bitmap behind a fixed frame, darkens the screen outside the frame, and
 * lets the user drag or pinch the image. The first onDraw with a live bitmap and both offsets at
 * zero fits and centres the image over the frame, then seeds now_x_temp and now_y_temp.
 * onTouchEvent moves or rescales the image, reverts any step that would leave part of the frame
 * uncovered, and requests a redraw. Scaling is about the bitmap centre, so the drawn left edge is
 * now_x - width*(now_scale-1)/2.
 */
package com.bravelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravelix.R;
import com.bravelix.activity.PictureProcessActivityOther;
import com.bravelix.util.Util;

public class PictureProgressView extends View
{
	public int now_x = 0;
	public int now_y = 0;
	public float now_scale = 1;
	public int bitmap_width;
	public int bitmap_height;
	public Bitmap bitmap;
	Paint paint = new Paint();
	Context my_context;
	
	int padding = 20;
	int padding_buttom = 50;
	public int left = padding;
	/**
	 * The frame is the screen width minus both paddings, with three quarters of that as its
	 * height, centred vertically and raised by padding_buttom. For example, a 720x1280 screen
	 * gives width 680, height 510, top (1280-510)/2-50 = 335 and bottom 845.
	 */
	public int top =  (Util.ScreenHight - (Util.ScreenWidth -padding*2)*3/4)/2  - padding_buttom;
	public int right = Util.ScreenWidth - padding;
	public int bottom = top + (Util.ScreenWidth -padding*2)*3/4;
	
    public PictureProgressView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        my_context = context;
    }

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);	
		paint.setStyle(Paint.Style.FILL); 
		paint.setColor(Color.BLACK); 
		canvas.drawRect(new Rect(0,0, Util.ScreenWidth, Util.ScreenHight), paint);
		
		if(now_x == 0 && now_y == 0)
		{
			if(bitmap!=null && !bitmap.isRecycled())
			{
				bitmap_width = bitmap.getHeight();
				bitmap_height = bitmap.getWidth(); 
				
				// Each axis scale is 1 when the bitmap already spans the frame, else frame size /
				// bitmap size, and the larger one wins so both axes cover. For example, a 340x300
				// bitmap in a 680x510 frame gives 2.0 and 1.7, so now_scale is 2.
				float scale_x = 1.0f;
				float scale_y = 1.0f; 
				if(bitmap.getWidth() >= right - left)
				{
					scale_x = 1.0f;
				}
				else
				{
					scale_x = 1.0f/((float)bitmap.getWidth() / (float)(right - left));
				}
				if(bitmap.getHeight() >= bottom - top)
				{
					scale_y = 1.0f;
				}
				else
				{
					
					scale_y = 1.0f/((float)bitmap.getHeight() / (float)(bottom - top));
				}
				if(scale_x >= scale_y)
				{
					now_scale = scale_x;
				}
				else
				{
					now_scale = scale_y;
				}
				
				// Adding width*(scale-1)/2 cancels the centre-based scaling so the image edge sits
				// at left, and subtracting half the overflow then centres it. Here now_x =
				// 20+170-0 = 190, and the edge is 190-170 = 20.
				now_x = (int)(left + bitmap.getWidth()*(now_scale-1)/2);
				now_y = (int)(top + bitmap.getHeight()*(now_scale-1)/2);
				
				now_x = (int)(now_x - (bitmap.getWidth()*now_scale - (right - left))/2);
				now_y = (int)(now_y - (bitmap.getHeight()*now_scale - (bottom - top))/2);
				
				// If the scaled size plus the offset falls more than 100 px short of right or
				// bottom, pictureError is called.
				if(bitmap.getWidth()*now_scale +now_x < right -100 || bitmap.getHeight()*now_scale +now_y < bottom -100)
				{
					pictureError();
				}
				
				now_x_temp = now_x;
				now_y_temp = now_y;
			}
		}
		
		if(bitmap!=null && !bitmap.isRecycled())
		{
			Matrix matrix = new Matrix();	
			matrix.postScale(now_scale, now_scale, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
			matrix.postTranslate(now_x, now_y);
			canvas.drawBitmap(bitmap, matrix, paint);
	
		}
		
		// Save and restore bracket the clip so that it does not affect later drawing.
		canvas.save(); // 保存画布状态

		Rect rect_view = new Rect(0,0,Util.ScreenWidth, Util.ScreenHight);
		Rect rect_ = new Rect(left,top,right, bottom);
		paint.setStyle(Paint.Style.FILL); 
		
		paint.setColor(0x88000000);
		
		// darken everything outside the crop frame
		canvas.clipRect(rect_,Region.Op.DIFFERENCE);
		canvas.drawRect(rect_view, paint);
		
		canvas.restore(); 
	}
	
	float oldDist;
	float oldX;
	float oldY;
	private int modeTouch = 0;
	int now_x_temp;
	int now_y_temp;
	/**
	 * Set by a second finger and cleared only on ACTION_UP or CANCEL, so dragging stays off until
	 * every finger lifts.
	 */
	boolean is_scale = false; 
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_POINTER_DOWN:  
			{
				oldDist = spacing(event);
				modeTouch += 1;
				is_scale = true;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:  
			{
				modeTouch -= 1;
				break;
			}
			case MotionEvent.ACTION_DOWN:  
			{
				modeTouch = 1;
				oldX = event.getX();
				oldY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP:				
			case MotionEvent.ACTION_CANCEL:
			{
				modeTouch = 0;
				is_scale = false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if(modeTouch == 1)
				{
					if(!is_scale)
					{
						float x = event.getX();
						float y = event.getY();
						
						// The step goes into the temp copies first; if any image edge would move
						// inside the frame, it is undone and now_x, now_y keep their values.
						now_x_temp += (x - oldX);  
						now_y_temp += (y - oldY);  
						
						int x_left_ = (int)(-bitmap.getWidth()*(now_scale-1)/2 + now_x_temp);
						int y_top_ = (int)(-bitmap.getHeight()*(now_scale-1)/2 + now_y_temp);
						
						if(x_left_>left || y_top_>top || x_left_ + bitmap.getWidth()*now_scale < right ||  y_top_ + bitmap.getHeight()*now_scale < bottom)
						{
							now_x_temp -= (x - oldX);  
							now_y_temp -= (y - oldY);  
						}
						else
						{
							now_x = now_x_temp;  
							now_y = now_y_temp;  
						}
						
						
						// The last point is updated even when a step is refused, so rejected
						// distance does not pile up.
						oldX = x; 
						oldY = y;
					}
				}
				else if(modeTouch >= 2)
				{
					float newDist = spacing(event);
					// Each 20 px change in finger spacing moves the scale by 0.1, and the same
					// edge test undoes a step that would uncover the frame. For example, width
					// 340, now_x 190 and scale 2 to 2.1 give edges 3 and 717, which still cover 20
					// and 700.
					if (newDist > oldDist + 20) 
					{
						oldDist = newDist;
						now_scale += 0.1; 
						
						int x_left_ = (int)(-bitmap.getWidth()*(now_scale-1)/2 + now_x);
						int y_top_ = (int)(-bitmap.getHeight()*(now_scale-1)/2 + now_y);
						
						if(x_left_>left || y_top_>top || x_left_ + bitmap.getWidth()*now_scale < right ||  y_top_ + bitmap.getHeight()*now_scale < bottom)
						{
							now_scale -= 0.1;
						}
						
						
					}
					if (newDist < oldDist - 20) 
					{
						oldDist = newDist;
						now_scale -= 0.1; 

						int x_left_ = (int)(-bitmap.getWidth()*(now_scale-1)/2 + now_x);
						int y_top_ = (int)(-bitmap.getHeight()*(now_scale-1)/2 + now_y);
						
						if(x_left_>left || y_top_>top || x_left_ + bitmap.getWidth()*now_scale < right ||  y_top_ + bitmap.getHeight()*now_scale < bottom)
						{
							now_scale += 0.1;
						}
					}
				}
				
				break;
			}
		}
		postInvalidate();
		
		return true;
	}
	
	private float spacing(MotionEvent event) 
	{
		// Reads pointer index 1, so it is only called while a second finger is down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Closes whichever crop activity is open and shows photo_error.
	 */
	private void pictureError()
	{
		// Only the static activity reference is checked, and the toast is shown whether or not an
		// activity was finished.
		if(PictureProcessActivityOther.activity!=null)
		{
			PictureProcessActivityOther.activity.finish();
		}
		 
		Util.showToast(my_context, my_context.getResources().getString(R.string.photo_error));
	}
	
}

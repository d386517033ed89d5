/*
 * Loading screen view that fills white, draws bitmap_move scaled from its top-left by now_scale at
 * (now_x, now_y), then a fixed loading image with the string_process text below it. Callers set
 * bitmap_move and call initMovePictureXY and initMovePictureStepY. Each steMove then only lowers
 * now_y by one step, which shows on the next draw.
 */
package com.bravelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bravelix.R;
import com.bravelix.data.TempData;
import com.bravelix.util.Util;

public class UpLoadPictureView extends View
{
	public Bitmap bitmap_move;
	public String string_process = "0%";
	int move_y_step;
	
	int circle_x;
	int circle_y;
	int string_x;
	int string_y;
	
	int cicle_hight;
	int head_top_hight;
	
	int now_x;
	int now_y;
	float now_scale;
	Paint paint = new Paint();
	Context my_context;
	View view = this;
	Bitmap bitmap_circle;
	
    public UpLoadPictureView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        my_context = context;
        
        bitmap_circle = BitmapFactory.decodeResource(my_context.getResources(), R.drawable.loading_tt);
        circle_x = (Util.ScreenWidth - bitmap_circle.getWidth())/2;
        string_x = (Util.ScreenWidth - 40)/2;
        
        // Raw pixel constants are picked by screen width, and only head_top_hight is multiplied by
        // TempData.density. string_y lands 50 px below the circle area, for example 570+262+50 =
        // 882 on wide screens.
        if(Util.ScreenWidth > 640)
        {
        	now_scale = 0.890625f;
        	cicle_hight = 570;
        	circle_y = 262;
        	head_top_hight = 117;
        	head_top_hight = (int) ((float)head_top_hight*TempData.density);
        	
        }
        else
        {
        	now_scale = 0.8125f;
        	cicle_hight = 260;
        	circle_y = 200;
        	head_top_hight = 70;
        	head_top_hight = (int) ((float)head_top_hight*TempData.density);
        }
        
        string_y = cicle_hight + circle_y + 50;
    }

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);	
		paint.setStyle(Paint.Style.FILL); 
		paint.setColor(Color.WHITE); 
		canvas.drawRect(new Rect(0,0, view.getWidth(), view.getHeight()), paint);

		if(bitmap_move != null)
		{
			Matrix matrix = new Matrix();	
			matrix.postScale(now_scale, now_scale, 0, 0);
			
			matrix.postTranslate(now_x, now_y);
			
			canvas.drawBitmap(bitmap_move, matrix, paint);
		}
		
		canvas.drawBitmap(bitmap_circle, circle_x, circle_y, paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(35);
		if(string_process != null)
		canvas.drawText(string_process, string_x, string_y, paint);
		
	}
	
	public void initMovePictureXY()
	{
		// Needs bitmap_move set; it centres the scaled picture horizontally. It starts
		// head_top_hight above cicle_hight+circle_y, for example 260+200-140 = 320 at density 2.
		now_x = (int)((Util.ScreenWidth - bitmap_move.getWidth()*now_scale)/2);
		now_y = cicle_hight+circle_y-head_top_hight;
	}
	
	public void initMovePictureStepY()
	{
		// Integer division, so for example 200/8 gives 25 and eight steps raise the picture 200
		// px.
		move_y_step = circle_y/8;
	}
	
	public void steMove()
	{
		now_y -= move_y_step;
	}
	
}

/*
 * Draws a full-screen overlay that shows a crosshair under the finger, blinking highlight boxes
 * and circles for three step-by-step guides, or a map of recorded touch-macro points. Other code
 * sets the mode flags, mStep and the macro fields, then calls externOnDraw to repaint. A Handler
 * re-runs run once a second to invalidate the view, and onDraw picks the orange or cyan stroke
 * from whether the current second is even, so every guide shape blinks at that rate. The tick
 * starts in the constructor and is restarted or stopped as the view is attached to or detached
 * from a window. Touch events only move the crosshair; they never change the guide or macro state.
 */
package com.syvitro.soeghtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Implements Runnable so the view itself can be posted to its Handler as the one-second redraw
 * tick.
 */
public class MyDrawView extends View implements Runnable{
	private Paint paint = null;
	
	/**
	 * Macro marker strokes: red and green for the down and up points of a single touch, magenta
	 * and cyan for points in a multi-touch group.
	 */
	private Paint pSingleDown = null;
	private Paint pMultiDown = null;
	private Paint pSingleUp = null;
	private Paint pMultiUp = null;
	
	
	private Paint paint1 = null;
	/**
	 * Filled red and green 32px text paints; paintTH also draws the vertical crosshair line,
	 * arrows and down labels, paintTV the horizontal line and up labels.
	 */
	private Paint paintTH = null;
	private Paint paintTV = null;
	/**
	 * The two alternating guide strokes, 12px wide: orange on even seconds, cyan on odd ones.
	 */
	private Paint paintS = null;
	private Paint paintS1 = null;
	Context mContex;

	/**
	 * Raw screen coordinates of the last touch, set in onTouchEvent and used for the crosshair.
	 */
	private int x = 0, y = 0;
	int mImageHalfSize = 25;

	private float lx = 0;
	private float rx = 50;
	private float ty = 0;
	private float by = 100;
	private final String TAG = "SOEDRAW";
	/**
	 * Defaults only; the constructor overwrites them with the real display size.
	 */
	private int screenWidth = 1080, screenHeight = 1920;
	
	/**
	 * Set while a finger is down; the crosshair is drawn first, independently of the mode chain
	 * that follows it in onDraw.
	 */
	boolean bIsDrawCross = false;
	/**
	 * When true, the advanced-setting step 6 box is shifted 100px to the right.
	 */
	boolean bHasNotchScreen = false;
	/**
	 * onDraw tests these three flags and then g_bIsVirtualMacroMode in this order and draws only
	 * the first one that is set.
	 */
	boolean bIsAdvSettingGuide = false;
	boolean bIsEnterGameGuide = false;
	boolean bIsFloatMenuGuide = false;
	int screenWidth_Pass = 1920, screenHeight_Pass = 1080;
	
	public MyDrawView(Context context) {
		super(context);
		
		mContex = context;
		
		setFocusable(true);
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint1 = new Paint();
		paint1.setColor(0x20FF0000);
		paintS = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintS.setStyle( Paint.Style.STROKE);
		paintS.setStrokeWidth(12);
		paintS.setColor(0xFFFF8028);
		// The copy keeps the stroke style and 12px width; only the colour differs.
		paintS1 = new Paint(paintS);
		paintS1.setColor(0xFF00FFFF); 
		pSingleDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		pSingleDown.setStyle(Paint.Style.STROKE);
		pSingleDown.setStrokeWidth(10);
		pSingleDown.setColor(0xFFFF0000);
		pSingleUp = new Paint(pSingleDown);
		pSingleUp.setColor(0xFF00FF00);
		
		pMultiDown = new Paint(pSingleDown);
		pMultiDown.setColor(0xFFFF00FF);
		
		pMultiUp = new Paint(pSingleDown);
		pMultiUp.setColor(0xFF00FFFF);
		
		// Template for the two text paints; the FILL style matters to drawArrow, which relies on
		// it to fill the arrowhead.
		Paint paintC = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintC.setStyle(Paint.Style.FILL);
		paintC.setStrokeWidth(3);
		paintC.setTextSize(32);
		paintTH = new Paint(paintC);
		paintTV = new Paint(paintC);
		
		paintTH.setColor(0xFFFF0000);
		paintTV.setColor(0xFF00FF00);

		mImageHalfSize = dip2px(mContex, 20);

		// Starts the one-second redraw tick; handler is already non-null here because field
		// initializers run before the constructor body. onAttachedToWindow later replaces this
		// pending post.
		handler.postDelayed(this, 1000);

		WindowManager wm = (WindowManager) (context
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics gives the full panel size including status and navigation bars, matching
		// the raw coordinates that onTouchEvent records.
		display.getRealMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// Room for 20 six-int macro entries; g_u8VirtualMacroLen counts ints, not entries.
		g_u32VirtualMacroData = new int[120];

		Log.d(TAG,String.format("wid: %d, hei: %d,",screenWidth,screenHeight));
	}

	/**
	 * Bound to the looper of the thread that builds the view, so run executes on that thread.
	 */
	private Handler handler = new Handler(); 
	
	private float cx = 25, cy = 50;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Wall-clock second; its parity picks paintS or paintS1 below, so shapes blink as run
		// repaints once a second.
		int nSecond = Calendar.getInstance().get(Calendar.SECOND);
		
		//关键点提示
		if(bIsDrawCross){
			//竖线
			canvas.drawLine(x, 0, x, screenHeight, paintTH);
			//横线
			canvas.drawLine(0, y, screenWidth, y, paintTV);
		}
		
		// Advanced-setting guide: steps 0, 4, 3 and 2 highlight four adjacent 40dp cells in a
		// 40dp-tall top strip measured from a quarter of the screen width (step 0 spans -5 to 35dp
		// past that point, step 4 spans 35 to 75dp); steps 1 and 5 use the circle at (300dp,
		// 300dp), and step 6 a 140dp-wide column down the left edge.
		if(bIsAdvSettingGuide){
			if(mStep == 1){
				int nR = dip2px(mContex, 300);
				canvas.drawCircle(nR, nR, dip2px(mContex, 40), paintS);
				canvas.drawCircle(dip2px(mContex, 120), dip2px(mContex, 120), dip2px(mContex, 40), paintS1);
				// The arrow tip alternates between the circle centre at 300dp and a point at
				// 220dp, so the arrow appears to stretch toward the circle every other second.
				if(nSecond % 2 == 0){
					drawArrow(canvas, 
							dip2px(mContex, 120), dip2px(mContex, 120), 
							dip2px(mContex, 300), dip2px(mContex, 300), 
							30, 50, paintTH);
				}else{
					drawArrow(canvas, 
							dip2px(mContex, 120), dip2px(mContex, 120), 
							dip2px(mContex, 220), dip2px(mContex, 220), 
							30, 50, paintTH);
				}
			}else if(mStep == 2){
				int nR = dip2px(mContex, 300);
				canvas.drawCircle(nR, nR, dip2px(mContex, 40), paintS);
				if(nSecond % 2 == 0){
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 115), 
							0, 
							screenWidth/4 + dip2px(mContex, 155), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS);
				}else{
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 115), 
							0, 
							screenWidth/4 + dip2px(mContex, 155), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS1);
				}
			}else if(mStep == 3){
				if(nSecond % 2 == 0){
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 75), 
							0, 
							screenWidth/4 + dip2px(mContex, 115), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS);
				}else{
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 75), 
							0, 
							screenWidth/4 + dip2px(mContex, 115), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS1);
				}
			}else if(mStep == 4){
				if(nSecond % 2 == 0){
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 35), 
							0, 
							screenWidth/4 + dip2px(mContex, 75), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS);
				}else{
					RectF rectF = new RectF(screenWidth/4 + dip2px(mContex, 35), 
							0, 
							screenWidth/4 + dip2px(mContex, 75), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS1);
				}
			}else if(mStep == 0){
				if(nSecond % 2 == 0){
					RectF rectF = new RectF(screenWidth/4 - dip2px(mContex, 5), 
							0, 
							screenWidth/4 + dip2px(mContex, 35), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS);
				}else{
					RectF rectF = new RectF(screenWidth/4 - dip2px(mContex, 5), 
							0, 
							screenWidth/4 + dip2px(mContex, 35), 
							dip2px(mContex, 40));
					canvas.drawRoundRect(rectF, 20, 20, paintS1);
				}
			}
			else if(mStep == 5){
				int nR = dip2px(mContex, 300);
				if(nSecond % 2 == 0){
					canvas.drawCircle(nR, nR, dip2px(mContex, 40), paintS);
				}else{
					canvas.drawCircle(nR, nR, dip2px(mContex, 40), paintS1);
				}
			}else if(mStep == 6){
				// The column starts 100px in when bHasNotchScreen is set and ends 12px above the
				// bottom of the screen.
				int nXOffect = 0;
				if(bHasNotchScreen)
					nXOffect = 100;
				if(nSecond % 2 == 0){
					RectF rectF = new RectF(
							nXOffect, dip2px(mContex, 0), 
							nXOffect + dip2px(mContex, 140), screenHeight - 12);
					canvas.drawRoundRect(rectF, 20, 20, paintS);
				}else{
					RectF rectF = new RectF(
							nXOffect, dip2px(mContex, 0),
							nXOffect + dip2px(mContex, 140), screenHeight - 12);
					canvas.drawRoundRect(rectF, 20, 20, paintS1);
				}
			}
		}else if(bIsEnterGameGuide){
				// Enter-game guide: step 0 outlines the region 60 to 180dp right of a fifth of the
				// screen width, and steps 1 to 3 split it into 60-88, 88-147 and 147-180dp; steps
				// 4 and 5 are 15dp circles centred 15dp and 45dp past that point.
				if(mStep == 0){
					if(nSecond % 2 == 0){
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 60), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 180), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS);
					}else{
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 60), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 180), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS1);
					}
				}else if(mStep == 1){
					if(nSecond % 2 == 0){
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 60), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 88), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS);
					}else{
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 60), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 88), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS1);
					}
				}else if(mStep == 2){
					if(nSecond % 2 == 0){
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 88), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 147), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS);
					}else{
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 88), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 147), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS1);
					}
				}else if(mStep == 3){
					if(nSecond % 2 == 0){
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 147), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 180), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS);
					}else{
						RectF rectF = new RectF(
								screenWidth/5 + dip2px(mContex, 147), 
								dip2px(mContex, 20), 
								screenWidth/5 + dip2px(mContex, 180), 
								dip2px(mContex, 150));
						canvas.drawRoundRect(rectF, 20, 20, paintS1);
					}
				}
				
				else if(mStep == 4){
					if(nSecond % 2 == 0){
						canvas.drawCircle(
						screenWidth/5 + dip2px(mContex, 15), 
						dip2px(mContex, 15), dip2px(mContex, 15), paintS);
						
					}else{
						canvas.drawCircle(
						screenWidth/5 + dip2px(mContex, 15), 
						dip2px(mContex, 15), dip2px(mContex, 15), paintS1);
					}
				}else if(mStep == 5){
					if(nSecond % 2 == 0){
						canvas.drawCircle(
							screenWidth/5 + dip2px(mContex, 45), 
							dip2px(mContex, 15), dip2px(mContex, 15), paintS);
						
					}else{
						canvas.drawCircle(
							screenWidth/5 + dip2px(mContex, 45), 
							dip2px(mContex, 15), dip2px(mContex, 15), paintS1);
					}
				}
			}else if(bIsFloatMenuGuide){
					// Float-menu guide: steps 0 to 4 walk a row of five boxes across the screen
					// centre, 10 to 50dp from the top, and steps 6 to 8 cover three columns below
					// them from 50 to 180dp (centre -60..-30, -30..30 and 30..60dp); step 5 is a
					// circle past a quarter of the width. A step with no branch draws nothing.
					if(mStep == 0){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 150), 
									dip2px(mContex, 10), 
									screenWidth/2 - dip2px(mContex, 95), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 150), 
									dip2px(mContex, 10), 
									screenWidth/2 - dip2px(mContex, 95), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 1){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 90), 
									dip2px(mContex, 10), 
									screenWidth/2 - dip2px(mContex, 35), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 90), 
									dip2px(mContex, 10), 
									screenWidth/2 - dip2px(mContex, 35), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 2){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 28), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 28), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 3){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 35), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 90), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 35), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 90), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}
					else if(mStep == 4){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 95), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 150), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 95), 
									dip2px(mContex, 10), 
									screenWidth/2 + dip2px(mContex, 150), 
									dip2px(mContex, 50));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 5){
						if(nSecond % 2 == 0){
							canvas.drawCircle(
							screenWidth/4 + dip2px(mContex, 15), 
							dip2px(mContex, 15), dip2px(mContex, 15), paintS);
							
						}else{
							canvas.drawCircle(
							screenWidth/4 + dip2px(mContex, 15), 
							dip2px(mContex, 15), dip2px(mContex, 15), paintS1);
						}
					}else if(mStep == 6){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 60), 
									dip2px(mContex, 50), 
									screenWidth/2 - dip2px(mContex, 30), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 60), 
									dip2px(mContex, 50), 
									screenWidth/2 - dip2px(mContex, 30), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 7){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 30), 
									dip2px(mContex, 50), 
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 - dip2px(mContex, 30), 
									dip2px(mContex, 50), 
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}else if(mStep == 8){
						if(nSecond % 2 == 0){
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 50), 
									screenWidth/2 + dip2px(mContex, 60), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS);
						}else{
							RectF rectF = new RectF(
									screenWidth/2 + dip2px(mContex, 30), 
									dip2px(mContex, 50), 
									screenWidth/2 + dip2px(mContex, 60), 
									dip2px(mContex, 180));
							canvas.drawRoundRect(rectF, 20, 20, paintS1);
						}
					}
		} else if(g_bIsVirtualMacroMode){
			// i steps through ints, six per entry, and g_u8VirtualMacroLen bounds it in ints; the
			// label drawn beside each point is the entry number i/6. Offsets 1-2 of an entry hold
			// the down point and offsets 4-5 the up point.
			int i = 0;
			// each macro entry takes 6 ints; byte 2 of entry[3] is the repeat count of a multi-touch group
			while(i < g_u8VirtualMacroLen) {    
				 int nRepeat = (g_u32VirtualMacroData[i+3] & 0xFF0000) >> 16;
				 int nTextXOffect = 3;
				 // From int 60 on, labels have two digits (i=66 gives "11"), so the text is
				 // shifted 6dp left instead of 3dp to stay over its marker.
				 if(i >= 60){
					 nTextXOffect = 6;
				 }
		         // Byte 2 of the entry's first int equal to 1 marks the start of a multi-touch
		         // group; the inner loop draws the group's nRepeat entries one after another and
		         // advances i itself.
		         if((g_u32VirtualMacroData[i] & 0xFF0000) == (0x01<<16)) {
		        	 // nRepeat is taken from the group's first entry only; the counts in later
		        	 // entries of the group are not read here.
		        	 for (; nRepeat > 0; i+=6,nRepeat--) {
		        		 if(i >= 60){
		        			 nTextXOffect = 6;
		        		 }
		        		 // The down ring is 8dp and the up ring 10dp, so for a tap the up ring
		        		 // encircles the down ring.
		        		 canvas.drawCircle(g_u32VirtualMacroData[i + 1], g_u32VirtualMacroData[i + 2], 
		        				dip2px(mContex, 8), pMultiDown);
		        		 canvas.drawCircle(g_u32VirtualMacroData[i + 4], g_u32VirtualMacroData[i + 5], 
		        			 dip2px(mContex, 10), pMultiUp);
		        		 // A moved touch gets a label at each end and an arrow from down to up; a
		        		 // tap, whose two points are equal, gets a single label because both rings
		        		 // share a centre.
		        		 if(g_u32VirtualMacroData[i+1] != g_u32VirtualMacroData[i+4]
		        				|| g_u32VirtualMacroData[i+2] != g_u32VirtualMacroData[i+5]){
		        			 canvas.drawText(
										String.valueOf(i/6), 
										g_u32VirtualMacroData[i + 1] - dip2px(mContex, nTextXOffect), 
									 	g_u32VirtualMacroData[i + 2] + dip2px(mContex, 3), 
									 	paintTH);
		        			 canvas.drawText(
										String.valueOf(i/6), 
										g_u32VirtualMacroData[i + 4] - dip2px(mContex, nTextXOffect), 
									 	g_u32VirtualMacroData[i + 5] + dip2px(mContex, 3), 
									 	paintTV);
		        			 drawArrow(canvas, 
			        				g_u32VirtualMacroData[i + 1],
			        				g_u32VirtualMacroData[i + 2],
			        				g_u32VirtualMacroData[i + 4],
			        				g_u32VirtualMacroData[i + 5],
			        				30, 50, paintTH);
		        		 }else{
		        			 canvas.drawText(
										String.valueOf(i/6), 
										g_u32VirtualMacroData[i + 1] - dip2px(mContex, nTextXOffect), 
									 	g_u32VirtualMacroData[i + 2] + dip2px(mContex, 3), 
									 	paintTH);
		        		 }
		        	 }
		         } else {
		        	 // Single touch: drawn the same way as a group member but in red and green,
		        	 // then exactly one entry is consumed.
		        	 canvas.drawCircle(g_u32VirtualMacroData[i + 1], g_u32VirtualMacroData[i + 2],
		        		 dip2px(mContex, 8), pSingleDown);
		        	 canvas.drawCircle(g_u32VirtualMacroData[i + 4], g_u32VirtualMacroData[i + 5],
		        		 dip2px(mContex, 10), pSingleUp);
		        	 if(g_u32VirtualMacroData[i+1] != g_u32VirtualMacroData[i+4]
		        			|| g_u32VirtualMacroData[i+2] != g_u32VirtualMacroData[i+5]){
		        		 canvas.drawText(
									String.valueOf(i/6), 
									g_u32VirtualMacroData[i + 1] - dip2px(mContex, nTextXOffect), 
								 	g_u32VirtualMacroData[i + 2] + dip2px(mContex, 3), 
								 	paintTH);
		        		 canvas.drawText(
									String.valueOf(i/6), 
									g_u32VirtualMacroData[i + 4] - dip2px(mContex, nTextXOffect), 
								 	g_u32VirtualMacroData[i + 5] + dip2px(mContex, 3), 
								 	paintTV);
		        		 drawArrow(canvas, 
			        				g_u32VirtualMacroData[i + 1],
			        				g_u32VirtualMacroData[i + 2],
			        				g_u32VirtualMacroData[i + 4],
			        				g_u32VirtualMacroData[i + 5],
			        				30, 50, paintTH);
		        	 }else{
		        		 canvas.drawText(
									String.valueOf(i/6), 
									g_u32VirtualMacroData[i + 1] - dip2px(mContex, nTextXOffect), 
								 	g_u32VirtualMacroData[i + 2] + dip2px(mContex, 3), 
								 	paintTH);
		        	 }
		        	 i += 6;
		         }
		     }
			}
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// getAction is not masked, so secondary-pointer actions match no case and leave the
		// crosshair as it was, though the view still repaints.
		case MotionEvent.ACTION_DOWN:
			x = (int) event.getRawX();
			y = (int) event.getRawY();

			bIsDrawCross = true;
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			bIsDrawCross = true;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger hides the crosshair; x and y keep the last position.
			bIsDrawCross = false;
			break;
		}
		postInvalidate();
		// Returning true consumes the gesture, which Android requires in order to keep delivering
		// its MOVE and UP events to this view.
		return true;
	 }
	 
	 /**
	  * Converts dp to pixels rounding half up: at density 1.5, 15dp gives 22.5 + 0.5 = 23px.
	  */
	 public static int dip2px(Context context, float dpValue) {
		    final float scale = context.getResources().getDisplayMetrics().density;
		    return (int) (dpValue * scale + 0.5f);
		}
	 

	 /**
	  * Draws a line from (aX,aY) to (bX,bY) with a head at b whose wings are length pixels long
	  * and angle degrees off the shaft. For a=(0,0), b=(100,0), angle 30 and length 50: slopy is
	  * π, the direction from b back to a; dec1 is (-43.3,-25) and dec2 is (-43.3,25), so the wing
	  * tips land at (56.7,-25) and (56.7,25).
	  */
	 void drawArrow(Canvas gc, int aX, int aY, int bX, int bY, int angle, int length, Paint paint){
    	//计算主线的方向角  
        double slopy = Math.atan2((aY - bY), (aX - bX));  
      
        //三角箭头两翼与主线的夹角（弧度）  
        double ll = (angle * Math.PI / 180);  
      
        //求箭头两翼端点相对终点的偏移  
        double dec1_x = length * (Math.cos(slopy + ll));  
        double dec1_y = length * (Math.sin(slopy + ll));  
        double dec2_x = length * (Math.cos(slopy - ll));  
        double dec2_y = length * (Math.sin(slopy - ll));  
      
        gc.save(); 
        Path path = new Path();
        path.moveTo((float)(aX-dec1_x),(float)(aY-dec1_y));
        path.moveTo(aX,aY);
        path.lineTo(bX, bY);
        // The wing contour runs tip, b, tip; with a FILL paint such as paintTH it is filled as a
        // closed triangle, while the shaft contour encloses no area.
        path.moveTo((float)(bX+dec1_x), (float)(bY+dec1_y));
        path.lineTo(bX, bY);
        path.lineTo((float)(bX+dec2_x), (float)(bY+dec2_y));
        gc.drawPath(path, paint);  
        // drawLine strokes the shaft at the paint's 3px width whatever its style, which is what
        // makes the shaft visible when the paint fills.
        gc.drawLine(aX, aY, bX, bY, paint);  
	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return super.onKeyDown(keyCode, event);
	 }
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 return super.onKeyUp(keyCode, event);
	 }

	//external 
	int mStep = 0;

	/**
	 * Each tick invalidates and re-posts itself, so onDraw runs about once a second and the
	 * even/odd second check flips the guide colours.
	 */
	@Override
	public void run() {
		this.invalidate();
		handler.postDelayed(this, 1000);
	}

	// The redraw loop runs only while the view is in a window: it stops when the view is removed
	// and starts again when it is added back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first drops the post made in the constructor, so attaching never leaves two
		// ticks running.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	
	
	/**
	 * Entry point for other code after it changes the mode flags, mStep or macro data;
	 * postInvalidate may be called from any thread.
	 */
	public void externOnDraw(){
		this.postInvalidate();
	}

	/**
	 * Macro overlay state read by onDraw: the data holds packed six-int entries and the length is
	 * a count of ints, which as a signed byte can reach at most 127.
	 */
	boolean g_bIsVirtualMacroMode = false;
	int[] g_u32VirtualMacroData;
	byte g_u8VirtualMacroLen = 0;

}

package my.evmebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen light bar drawn as eight blurred rectangles. A fixed-rate timer advances an
 * eight-step frame counter, and onDraw shows one of several bitmaps that redrawLights has already
 * drawn.
 */
public class MyPoliceAdv extends View {
	PoliceLightActivity activity;
	
	final Handler handler = new Handler();
	/**
	 * Runs on the scheduler thread and only posts advanceFrame, so frame changes and invalidate()
	 * happen on the thread that owns the handler, which is the UI thread the view was built on.
	 */
	final Runnable frameTicker = new Runnable() {
		public void run() {
			handler.post(advanceFrame);
		}
	};
	final Runnable advanceFrame = new Runnable() {
		public void run() {
			if (!paused) {
				// Frame cycles 0..7. Odd frames show the all-off bitmap and even frames show a lit
				// one, so a full cycle spans eight ticks.
				frame++;
				if (frame>7)
					frame=0;
				invalidate();
			}
		}
	};
	private ScheduledExecutorService scheduler;

	private Bitmap mainBitmap;
	private Canvas mainCanvas;
	private Bitmap lightBitmapA;
	private Canvas lightCanvasA;
	private Bitmap lightBitmapB;
	private Canvas lightCanvasB;
	private Bitmap lightBitmapC;
	private Canvas lightCanvasC;
	private Bitmap lightBitmapD;
	private Canvas lightCanvasD;
	RectF z1,z2,z3,z4,z5,z6,z7,z8;
	boolean showToast=true,paused;
	int frame,height,width;
	static int flip,pattern=0,vehicleType,speed=150,defaultSpeed=speed;
	float downX,downY,density;
	long lastTapTime;

	/**
	 * Replaces any running scheduler, so only one ticker is ever alive. The first tick fires 10 ms
	 * after scheduling.
	 */
	void restartTimer() {
		// start frame ticker on a separate thread
		if (scheduler!=null) {
			scheduler.shutdownNow();
		}
		scheduler=Executors.newScheduledThreadPool(1);
		// Speed 0 means no extra delay, so 30 ms is used as the floor.
		int period=speed==0?30:speed; // if no delay, draw every 30 milliseconds
		// Pattern 7 steps through four lit bitmaps instead of two, so its period is cut to two
		// thirds. For example, speed 150 gives a 100 ms period.
		if (pattern==7)
			period=period*2/3;
		scheduler.scheduleAtFixedRate(frameTicker, 10, period, TimeUnit.MILLISECONDS);
	}

	public MyPoliceAdv(Context con, AttributeSet atts) {
		super(con, atts);
		init();
	}

	/** initialize variables */
	private void init() {
		// get main activity
		// The cast requires this view to be hosted directly by a PoliceLightActivity. Any other
		// context throws ClassCastException.
		activity=(PoliceLightActivity) getContext();
		// get relative screen density
		// Density converts pixel movement in onTouchEvent to dp, so swipe and tap thresholds
		// behave the same across screens.
		density=getResources().getDisplayMetrics().density;
	}

	/** draw lights onto canvases */
	private void redrawLights() {
		// software layer while drawing the blurred lights
		this.setLayerType(LAYER_TYPE_SOFTWARE, null);

		// Vehicle type 0 uses fixed red/blue through colorZones. Types 1 to 4 use one bright color
		// and one dim color through colorZonesWith.
		if (vehicleType==0) {
			// draw background
			mainCanvas.save();
			mainCanvas.drawColor(Color.BLACK);
			colorZones(mainCanvas, false, false, false, false, false, false, false, false);
			mainCanvas.restore();
			// initialize canvas
			lightCanvasA.save();
			lightCanvasB.save();

			// police patterns
			// this is ugly
			// each pattern is drawing to 2 bitmaps, switched in real-time
			switch (pattern) {
			case 0: // police
				// draw each lightBitmap
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				// enable lights    
				colorZones(lightCanvasA,true,false,true,false,true,false,true,false);
				colorZones(lightCanvasB,false,true,false,true,false,true,false,true);
				break;
			case 1: // police 2
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,false,true,false,false,true,false,true);
				colorZones(lightCanvasB,false,true,false,true,true,false,true,false);           	
				break;
			case 2: // police 3
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,true,false,false,true,true,false,false);
				colorZones(lightCanvasB,false,false,true,true,false,false,true,true);
				break;
			case 3: // all
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,true,true,true,false,false,false,false);
				colorZones(lightCanvasB,false,false,false,false,true,true,true,true);
				break;
			case 4: // 2 color
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,true,false,false,false,false,true,true);
				colorZones(lightCanvasB,false,false,true,true,true,true,false,false);         	
				break;
			case 5: // 2 color
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,false,false,true,true,false,false,true);
				colorZones(lightCanvasB,false,true,true,false,false,true,true,false);  
				break;
			case 6: // 2 color  
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,false,false,true,false,true,true,false);
				colorZones(lightCanvasB,false,true,true,false,true,false,false,true);
				break;
			case 7: // old miami     
				// Only pattern 7 uses bitmaps C and D, so only it clears and draws them. For other
				// patterns they keep stale content that onDraw never shows.
				lightCanvasC.save();
				lightCanvasD.save();
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				lightCanvasC.drawColor(Color.BLACK);
				lightCanvasD.drawColor(Color.BLACK);
				colorZones(lightCanvasA,true,false,true,false,false,false,false,false);
				colorZones(lightCanvasB,false,true,false,true,false,false,false,false);
				colorZones(lightCanvasC,false,false,false,false,true,false,true,false);
				colorZones(lightCanvasD,false,false,false,false,false,true,false,true);
				lightCanvasC.restore();
				lightCanvasD.restore();
				break;
			}   

			lightCanvasA.restore();
			lightCanvasB.restore();

			if (showToast)
				Toast.makeText(activity,R.string.police, Toast.LENGTH_SHORT).show();

		} else { // if one-color pattern
			// make drawings for colored patterns
			int c1=Color.BLACK,c2=Color.BLACK;
			// c2 is a dim version of c1, used for unlit lamps.
			if (vehicleType==1) {
				c1=Color.GREEN;
				c2=0xff003000;
				if (showToast)
					Toast.makeText(activity,R.string.ambulance, Toast.LENGTH_SHORT).show();
			}
			else if (vehicleType==2) {
				c1=Color.YELLOW;
				c2=0xff303000;
				if (showToast)
					Toast.makeText(activity,R.string.emergency, Toast.LENGTH_SHORT).show();
			}
			else if (vehicleType==3) {
				c1=Color.RED;
				c2=0xff300000;
				if (showToast)
					Toast.makeText(activity,R.string.firetruck, Toast.LENGTH_SHORT).show();
			}
			else if (vehicleType==4) {
				c1=Color.BLUE;
				c2=0xff000030;		    		
				if (showToast)
					Toast.makeText(activity,R.string.firetruck2, Toast.LENGTH_SHORT).show();
			}

			// draw background
			mainCanvas.save();
			mainCanvas.drawColor(Color.BLACK);
			colorZonesWith(mainCanvas, false, false, false, false, false, false, false, false,c1,c2);
			mainCanvas.restore();

			// initialize canvas
			lightCanvasA.save();
			lightCanvasB.save();

			// same as before, but with custom color
			// police patterns
			// this is still ugly
			// each pattern is drawing to 2 bitmaps, switched in real-time
			switch (pattern) {
			case 0: // police
				// draw each lightBitmap
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				// enable lights    
				colorZonesWith(lightCanvasA,true,false,true,false,true,false,true,false,c1,c2);
				colorZonesWith(lightCanvasB,false,true,false,true,false,true,false,true,c1,c2);        		

				break;
			case 1: // police 2
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,false,true,false,false,true,false,true,c1,c2);
				colorZonesWith(lightCanvasB,false,true,false,true,true,false,true,false,c1,c2);        		

				break;
			case 2: // police 3
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,true,false,false,true,true,false,false,c1,c2);
				colorZonesWith(lightCanvasB,false,false,true,true,false,false,true,true,c1,c2);

				break;
			case 3: // all
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,true,true,true,false,false,false,false,c1,c2);
				colorZonesWith(lightCanvasB,false,false,false,false,true,true,true,true,c1,c2);        		

				break;
			case 4: // 2 color
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,true,false,false,false,false,true,true,c1,c2);
				colorZonesWith(lightCanvasB,false,false,true,true,true,true,false,false,c1,c2);

				break;
			case 5: // 2 color
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,false,false,true,true,false,false,true,c1,c2);
				colorZonesWith(lightCanvasB,false,true,true,false,false,true,true,false,c1,c2);

				break;
			case 6: // 2 color
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,false,false,true,false,true,true,false,c1,c2);
				colorZonesWith(lightCanvasB,false,true,true,false,true,false,false,true,c1,c2);   		

				break;
			case 7: // old miami     
				lightCanvasC.save();
				lightCanvasD.save();
				lightCanvasA.drawColor(Color.BLACK);
				lightCanvasB.drawColor(Color.BLACK);
				lightCanvasC.drawColor(Color.BLACK);
				lightCanvasD.drawColor(Color.BLACK);
				colorZonesWith(lightCanvasA,true,false,true,false,false,false,false,false,c1,c2);
				colorZonesWith(lightCanvasB,false,true,false,true,false,false,false,false,c1,c2);
				colorZonesWith(lightCanvasC,false,false,false,false,true,false,true,false,c1,c2);
				colorZonesWith(lightCanvasD,false,false,false,false,false,true,false,true,c1,c2);
				lightCanvasC.restore();
				lightCanvasD.restore();

				break;
			}

			lightCanvasA.restore();
			lightCanvasB.restore();
		}

		// Makes toasts show only once per vehicle change, or on the first draw.
		showToast=false;
		// Hardware layer again for cheap bitmap blits once blur drawing is done.
		this.setLayerType(LAYER_TYPE_HARDWARE, null);

	}

	void changeVehicle(boolean up) {
		vehicleType+=up?1:-1;
		// cycle list
		if (up) {
			if (vehicleType>4)
				vehicleType=0;
		} else {
			if (vehicleType<0)
				vehicleType=4;
		}
		showToast=true;
		redrawLights();
	} 

	void changePattern(boolean up) {
		int oldPattern=pattern;
		// Patterns wrap around the range 0..7. Adding a pattern means updating both bounds here
		// and the cases in redrawLights.
		pattern+=up?1:-1;
		// cycle list
		if (up) {
			if (pattern>7)
				pattern=0;
		} else {
			if (pattern<0)
				pattern=7;
		}
		redrawLights();
		// The timer period depends only on whether the pattern is 7, so a restart is needed only
		// when moving into or out of 7.
		if ((oldPattern==7)^(pattern==7)) // only restart timer if necessary
			restartTimer();
	}

	void adjustSpeed(boolean up) {
		speed+=up?-50:50;
		// API levels above 29 allow 0..300 ms. Older levels are held to 50..250 ms.
		speed=Build.VERSION.SDK_INT>Build.VERSION_CODES.Q?Math.max(0,Math.min(300,speed)):Math.max(50,Math.min(250,speed));
		// remap numbers from 0 to 5 for display only
		String speedRemap=String.valueOf((defaultSpeed-speed)/50);
		if (defaultSpeed>speed)
			speedRemap="+"+speedRemap;
		Toast.makeText(activity,activity.getString(R.string.speed)+":"+speedRemap, Toast.LENGTH_SHORT).show();
		// The new speed only takes effect when the scheduler is rebuilt.
		restartTimer();
	}

	public void pause() {
		paused=true;
		if (scheduler!=null) {
			// shutdown timer
			scheduler.shutdownNow();
			scheduler=null;
		}
	}

	public void resume() {
		paused=false;
		restartTimer();
	}

	public void stop() {
		paused=true;
		if (scheduler!=null) {
			// shutdown timer
			scheduler.shutdownNow();
			scheduler=null;
		}
	}

	Paint paint1=new Paint();
	Paint paint2=new Paint();
	Paint paint3=new Paint();
	Paint paint4=new Paint();
	Paint paint5=new Paint();
	Paint paint6=new Paint();
	Paint paint7=new Paint();
	Paint paint8=new Paint();


	/** creates bitmaps, canvases and light rectangles for the new size */
	@Override
	protected void onSizeChanged (int w_new, int h_new, int w_old, int h_old) {
		// Every bitmap is recreated at a new size above zero, so old drawings are dropped. RGB_565
		// is enough here because the output is opaque.
		width = w_new;
		height = h_new;

		// Bitmaps, rectangles, blur and drawing are skipped for a zero size, as a bitmap needs both
		// sides above zero. Until a size above zero comes, z1 stays null and onDraw draws nothing.
		if (w_new!=0 && h_new!=0){   	
			// initialize bitmaps and canvases
			mainBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
			lightBitmapA=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
			lightBitmapB=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
			lightBitmapC=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
			lightBitmapD=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);

			mainCanvas = new Canvas(mainBitmap);
			lightCanvasA = new Canvas(lightBitmapA);
			lightCanvasB = new Canvas(lightBitmapB);
			lightCanvasC = new Canvas(lightBitmapC);
			lightCanvasD = new Canvas(lightBitmapD);

			// Now draw rectangles on the respective areas based on proportions.
			// initialize rectangles
			z1 = new RectF(0,0,width,height); // big whole screen
			// 8 rectangles
			z1 = new RectF(width*.04f,height*.04f,width*.27f,height*.46f);
			z2 = new RectF(width*.23f,height*.04f,width*.46f,height*.46f);
			z3 = new RectF(width*.04f,height*.54f,width*.27f,height*.96f);
			z4 = new RectF(width*.23f,height*.54f,width*.46f,height*.96f);
			z5 = new RectF(width*.54f,height*.04f,width*.77f,height*.46f);
			z6 = new RectF(width*.73f,height*.04f,width*.96f,height*.46f);
			z7 = new RectF(width*.54f,height*.54f,width*.77f,height*.96f);
			z8 = new RectF(width*.73f,height*.54f,width*.96f,height*.96f);

			// initialize blur filter
			BlurMaskFilter filter = new BlurMaskFilter(Math.min(width, height)*.08f, BlurMaskFilter.Blur.NORMAL);
			paint1.setMaskFilter(filter);
			paint2.setMaskFilter(filter);
			paint3.setMaskFilter(filter);
			paint4.setMaskFilter(filter);
			paint5.setMaskFilter(filter);
			paint6.setMaskFilter(filter);
			paint7.setMaskFilter(filter);
			paint8.setMaskFilter(filter);  
			redrawLights();
		}
	}

	private void drawZones(Canvas c,boolean one, boolean two, boolean three, boolean four, boolean five, boolean six, boolean seven, boolean eight) {
		// draw off color first
		if (!one)
			c.drawRect(z1, paint1);
		if (!two)
			c.drawRect(z2, paint3);
		if (!three)
			c.drawRect(z3, paint2);
		if (!four)
			c.drawRect(z4, paint4);
		if (!five)
			c.drawRect(z5, paint5);
		if (!six)
			c.drawRect(z6, paint7);
		if (!seven)
			c.drawRect(z7, paint6);
		if (!eight)
			c.drawRect(z8, paint8);

		// draw on color 2nd
		if (one)
			c.drawRect(z1, paint1);
		if (two)
			c.drawRect(z2, paint3);
		if (three)
			c.drawRect(z3, paint2);
		if (four)
			c.drawRect(z4, paint4);
		if (five)
			c.drawRect(z5, paint5);
		if (six)
			c.drawRect(z6, paint7);
		if (seven)
			c.drawRect(z7, paint6);
		if (eight)
			c.drawRect(z8, paint8);

	}

	// for police
	private void colorZones(Canvas c,boolean one, boolean two, boolean three, boolean four, boolean five, boolean six, boolean seven, boolean eight) {	
		// Left half is red and right half is blue. The dim versions are for unlit lamps.
		paint1.setColor(one?Color.RED:0xff300000);
		paint3.setColor(two?Color.RED:0xff300000);
		paint2.setColor(three?Color.RED:0xff300000);
		paint4.setColor(four?Color.RED:0xff300000);
		paint5.setColor(five?Color.BLUE:0xff000030);
		paint7.setColor(six?Color.BLUE:0xff000030);
		paint6.setColor(seven?Color.BLUE:0xff000030);
		paint8.setColor(eight?Color.BLUE:0xff000030);  

		drawZones(c,one,two,three,four,five,six,seven,eight);
	}

	// for ambulance/emergency/firetruck
	private void colorZonesWith(Canvas c,boolean one, boolean two, boolean three, boolean four, boolean five, boolean six, boolean seven, boolean eight,int color1,int color2) {
		paint1.setColor(one?color1:color2);
		paint3.setColor(two?color1:color2);
		paint2.setColor(three?color1:color2);
		paint4.setColor(four?color1:color2);
		paint5.setColor(five?color1:color2);
		paint7.setColor(six?color1:color2);
		paint6.setColor(seven?color1:color2);
		paint8.setColor(eight?color1:color2);

		drawZones(c,one,two,three,four,five,six,seven,eight);
	} 

	/** draws whatever onto the canvas */
	@Override
	protected void onDraw (Canvas canvas) {
		// rectangles and bitmaps only exist after onSizeChanged
		if (z1!=null) {
			// bitmaps are already drawn by redrawLights, just pick one
			if (frame%2==1) {
				// odd frames show all lights off
				canvas.drawBitmap(mainBitmap, 0, 0, null);
			} // flash slower with old miami pattern
			else if (pattern==7) {
				// flip back & forth
				if (flip==0) {
					// The flip value alternates each pass: A,B,C,D in one pass, then D,C,B,A in
					// the next, so the sweep reverses direction. It is static, so the direction is
					// shared by all instances.
					if (frame==0) 
						canvas.drawBitmap(lightBitmapA, 0, 0, null);             	
					else if (frame==2)
						canvas.drawBitmap(lightBitmapB, 0, 0, null);             	
					else if (frame==4)
						canvas.drawBitmap(lightBitmapC, 0, 0, null);             	
					else if (frame==6){
						canvas.drawBitmap(lightBitmapD, 0, 0, null);
						flip=1;
					}
					return;
				}
				else {
					if (frame==0) 
						canvas.drawBitmap(lightBitmapD, 0, 0, null);             	
					else if (frame==2)
						canvas.drawBitmap(lightBitmapC, 0, 0, null);             	
					else if (frame==4)
						canvas.drawBitmap(lightBitmapB, 0, 0, null);             	
					else if (frame==6){
						canvas.drawBitmap(lightBitmapA, 0, 0, null);
						flip=0;
					}
					return;

				}
			} else if (frame<4) { // otherwise alternate between two pre-drawn ones
				// Non-7 patterns show A for frame 0 and B for frame 4. Frames 2 and 6 fall here
				// too, so each lit bitmap covers two of its even frames.
				canvas.drawBitmap(lightBitmapA, 0, 0, null);
			} else {
				canvas.drawBitmap(lightBitmapB, 0, 0, null);
			}
		}
	}

	// touch interface
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// first hide menu bar
		activity.hideMenus();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mark touch position
			downX=event.getX();
			downY=event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Movement is measured in dp. A tap moves less than 5 dp on both axes.
			int travelX=(int) ((event.getX()-downX)/density);
			int travelY=(int) ((event.getY()-downY)/density);
			if (Math.abs(travelX)<5 && Math.abs(travelY)<5) { // small movement counts as a tap
				long thisTime=System.currentTimeMillis();
				// Two taps within 300 ms count as a double tap. The left third and right third
				// step the vehicle; the middle steps the pattern, forward on the lower half.
				if (thisTime-lastTapTime<300) { // milliseconds
					// double tap registered: sides change vehicle, middle changes pattern
					if (event.getX()<width/3)
						changeVehicle(false);
					else if (event.getX()>width*2/3)
						changeVehicle(true);
					else
						changePattern(event.getY()>height/2);
					activity.setSound(PoliceLightActivity.soundOn);
				}
			} else if (Math.abs(travelX)<Math.abs(travelY)) { // vertical motion detected
				// change speed
				adjustSpeed(travelY<0);
			}
			// Set after every release, swipes included, so a swipe followed by a tap within 300 ms
			// also counts as a double tap.
			lastTapTime=System.currentTimeMillis();
			break;
		}
		// Always consumes the event, so this view receives the matching ACTION_UP.
		return true;
	}
}

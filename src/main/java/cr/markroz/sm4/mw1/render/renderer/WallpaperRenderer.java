/*
 * Draws a live wallpaper with OpenGL ES 1.x. Surface creation sets up a 2D pixel projection and
 * then calls reloadIfChanged, which compares the saved SharedPreferences settings with the current
 * fields, resets the textures when they differ, and starts a separate loop thread. That thread
 * paces steps at about 60 per second, calls tick on the main sprite and requests renders, while
 * onDrawFrame draws either the main sprite or an animated loading label. Bitmap uploads are queued
 * onto the GL thread through loadTexture. The flags ready, loading, texturing, drawing and
 * recreating are shared across threads and polled with short sleeps so that uploads, resets and
 * draws do not overlap.
 */
package cr.markroz.sm4.mw1.render.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.b.sprite.BitmapFont;
import cr.markroz.sm4.mw1.screen.ResizableGLSurfaceView;
import cr.markroz.sm4.mw1.util.ColorUtil;
import cr.markroz.sm4.mw1.util.ScreenSize;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer principal basado en OpenGL ES 1.x encargado de:
 * - Inicializar el contexto OpenGL y gestionar el ciclo de renderizado.
 * - Cargar y administrar texturas (imágenes, GIFs y sprites 2D).
 * - Controlar el estado de las capas (background, loader y sprite principal).
 * - Reaccionar a cambios de configuración desde SharedPreferences.
 * - Leer el acelerómetro del dispositivo (inclinación en X).
 * - Proveer métodos auxiliares para escalado, animación GIF y carga de texturas.
 */
@SuppressWarnings("deprecation")
public class WallpaperRenderer implements GLSurfaceView.Renderer, SensorEventListener {
	/**
	 * One-element array so glGetIntegerv can write into it. It is filled in reloadIfChanged and
	 * read by fitScale and getMaxTextureSize, and holds 0 until then.
	 */
	private int[] maxTextureSize = new int[1];
	private BitmapFont loadingLabelAlt;
	private BitmapFont loadingLabel;
	protected final ResizableGLSurfaceView screen;
	protected final Context context;
	private Thread renderThread = null;
	/**
	 * Volatile because stopRenderThread writes it on the caller's thread while runLoop reads it on
	 * the loop thread.
	 */
	private volatile boolean running = false;
	protected boolean loading = false;
	private boolean texturing = false;
	protected boolean drawing = false;
	private int loadingFrame = 0;
	private long lastFrameTime = 0;
	protected boolean ready = false;
	protected GL10 gl;
	protected int imageType = 0;
	protected Sprite backgroundSprite;
	protected int[] textureIds;
	protected String imagePath = "";
	protected float scaleX = 1;
	protected float scaleY = 1;
	protected boolean filter = false;
	protected ScreenSize position = new ScreenSize(0, 0);
	private float tiltX = 0f;
	private float moveRange = 1;
	private float baseSize;
	private boolean surfaceInitializing = false;
	private SensorManager sensorManager;
	protected boolean recreating = false;
	private long gifSpeed = -1;
	private boolean alpha = false;
	private final SharedPreferences prefs;
    private long lastSensorMillis = 0;
    private int sensorCount = 0;
    public Sprite mainSprite = null;
    private boolean looping;
    private float offsetX = 0;
    private float offsetY = 0;
    protected float speed;
    /**
     * Nanoseconds per step; the accumulator below counts elapsed time in units of these steps.
     */
    private double frameNanos = 1e9 / 60.0;
    private double lastNanos = System.nanoTime();
    private double deltaNanos = 0.0;
    private double nowNanos = 0.0;
    private double accumulator = 0.0;


	public WallpaperRenderer(Context context, ResizableGLSurfaceView glview, Boolean looping) {
        this.looping = looping;
		this.context = context;
		this.screen = glview;

        prefs = context.getSharedPreferences("wallpaperconfi", Context.MODE_PRIVATE);

		// baseSize is the screen height divided by 32 and is the unit for scale(). For a height of
		// 1600, baseSize is 50 and the default speed is 50 * 0.35 = 17.5.
		baseSize = (glview.getTamanio().y)/32;
		speed = getBaseSize() * 0.35f;
	}

	private void setBusy(boolean busy) {
		texturing = busy;
	}

	/**
	 * True only when all eight values equal the current fields; reloadIfChanged uses a false
	 * result to decide on a reset.
	 */
	private boolean matchesSettings(float offsetX, float offsetY, float scaleX, float scaleY, String imagePath, boolean filter, int gifSpeed, boolean alpha) {
		Log.e("WallpaperRenderer", (this.offsetX == offsetX) + " " + (this.offsetY == offsetY) + " " + (this.scaleX == scaleX) + " " + (this.scaleY == scaleY) + " " + (this.imagePath.equals(imagePath)) + " " + (this.filter == filter) + "");

		return (this.offsetX == offsetX &&  this.offsetY == offsetY && this.scaleX == scaleX && this.scaleY == scaleY && this.imagePath.equals(imagePath) && this.filter == filter && this.gifSpeed == gifSpeed && this.alpha == alpha);
	}

	/**
	 * Draws the label with 0 to 3 trailing dots, 20 px from the left and 10.5 line heights above
	 * the bottom. The dot count advances once every 500 ms and wraps from 3 back to 0.
	 */
	private void drawLoadingText() {
		switch (loadingFrame) {
			case 0:
				loadingLabel.drawText("Cargando", false, 20, screen.getTamanio().y - loadingLabel.getLineHeight() * 10.5f, 255, 255, 255, 255);
				break;
			case 1:

				loadingLabel.drawText("Cargando.", false, 20, screen.getTamanio().y - loadingLabel.getLineHeight() * 10.5f, 255, 255, 255, 255);
				break;
			case 2:
				loadingLabel.drawText("Cargando..", false, 20, screen.getTamanio().y - loadingLabel.getLineHeight() * 10.5f, 255, 255, 255, 255);
				break;
			case 3:
				loadingLabel.drawText("Cargando...", false, 20, screen.getTamanio().y - loadingLabel.getLineHeight() * 10.5f, 255, 255, 255, 255);
				break;
		}
		if (System.currentTimeMillis() > lastFrameTime + 500) {
			lastFrameTime = System.currentTimeMillis();
			loadingFrame = (loadingFrame + 1 <= 3) ? loadingFrame + 1 : 0;
		}
	}

	private void unregisterSensors() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/**
	 * Fixed texture slots 0, 1 and 2 belong to the background and the two labels, so textureIds
	 * needs at least three entries and main sprite frames start at slot 3.
	 */
	private void uploadTextures() {
        backgroundSprite.loadTexture(0);
        loadingLabel.loadTexture(1);
        loadingLabelAlt.loadTexture(2);
	}

	/**
	 * Only missing objects are created, so repeated resets reuse them. The background is
	 * scale(2.5) wide and placed at width/2 - scale(1.25), which centres it horizontally. The
	 * fonts are built with gl, so this must run after onSurfaceCreated.
	 */
	private void createSprites() {
		if (backgroundSprite == null)
			backgroundSprite = new Sprite(R.drawable.m, true, (getScreenWidth() / 2) - scale(1.25f), (getScreenHeight())-scale(5.15f), scale(2.5f), scale(2.5f), this);
		if (loadingLabel == null)
			loadingLabel = new BitmapFont(gl, context.getAssets(), "Blogger Sans.ttf", (int) (scale(0.6f)), this);
		if (loadingLabelAlt == null)
			loadingLabelAlt = new BitmapFont(gl, context.getAssets(), "Blogger Sans.ttf", (int) scale(0.65f), this);
	}

	private float getScreenHeight() {
		return this.screen.getTamanio().y;
	}

	private float getBaseSize() {
		return baseSize;
	}

	/**
	 * The loop thread is created only while renderThread is null; later calls just request a
	 * render if ready. The lock on context is the same one runLoop takes before clearing and
	 * requesting.
	 */
	private void startRenderLoop() {
		if (renderThread == null) {
			running = true;
			renderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					runLoop();
				}
			});
			renderThread.setName("Hilo principal");
			renderThread.start();
		}
		synchronized (context) {
			if (ready) {
				screen.requestRender();
			}
		}
	}

    /**
     * Each pass adds elapsed time / frameNanos to the accumulator and runs at most one step when
     * it reaches 1. For example, 33 ms at 60 Hz adds about 2.0: one step runs now and the
     * remaining 1.0 runs on the next pass. i counts steps in the current one-second window;
     * reaching 60 zeroes the accumulator and drops any backlog.
     */
    private void runLoop() {
		long timepass = System.nanoTime();
		int i = 0;

        while (running) {
			long frameStart = System.currentTimeMillis();

			nowNanos = System.nanoTime();
			deltaNanos = nowNanos - lastNanos;
			lastNanos = nowNanos;

			final double elapsedFrames = deltaNanos / frameNanos;

			// When imageType is 3 and looping is off, a step becomes due only every 20 seconds.
			// The new value applies from the next pass, because elapsedFrames was computed above
			// with the old one.
			if (imageType == 3 && !looping) {
				frameNanos = 20_000_000_000.0;
			}
			else {
				frameNanos = 1_000_000_000.0 / 60.0;
			}

			accumulator += elapsedFrames;

			if (accumulator >= 1.0) {

				if (mainSprite != null && ready){
					tick();
				}
				i+=1;
				accumulator -= 1.0;

				if (i == 60) {
					accumulator = 0.0;
				}


				synchronized (context) {
					if (ready) {
						gl.glClear(GLES10.GL_COLOR_BUFFER_BIT);
						screen.requestRender();
					}
				}
			}

			long frameEnd = System.currentTimeMillis();

			long frameTime = frameEnd - frameStart;

			// Sleeps so that each pass lasts about 16 ms; if the work took longer, there is no
			// sleep.
			long sleepTime = ((long) (16f - frameTime));

			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {

				}
			}

			// Once a second has passed, the step counter starts a new window.
			if (System.nanoTime() >= (timepass + 1000000000)) {
				timepass = System.nanoTime();
				i = 0;
			}
		}
	}

	/**
	 * Returns baseSize times the argument; with baseSize 50, scale(0.6f) gives 30.
	 */
	public float scale(float realSizeInCm) {
		return baseSize * realSizeInCm;
	}

	/**
	 * Lowers the factor in 0.01 steps until the longer side, scaled, falls below maxTextureSize;
	 * squares use the height branch. Because the factor is decremented after each test, the
	 * returned value is one step below the first one that fit. For a width of 5000 and a limit of
	 * 4096, 0.81 gives 4050, so about 0.80 is returned.
	 */
	public float fitScale(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int wmax = bitmap.getWidth();
		int hmax = bitmap.getHeight();

		float escala = 1f;
		if (width > height) {
			while (wmax >= maxTextureSize[0]) {
				wmax = (int) (width * escala);
				escala -= 0.01f;
			}
		} else {
			while (hmax >= maxTextureSize[0]) {
				hmax = (int) (height * escala);
				escala -= 0.01f;
			}
		}
		return escala;
	}

	/**
	 * Updates run only while no upload, reset or load is in progress.
	 */
	public void tick() {
		if (ready && !texturing && !recreating && !loading) {
			if (mainSprite != null) {
				mainSprite.onUpdate();
			}
		}
	}

	/**
	 * Blocks the caller in 5 ms sleeps while an upload or a draw is under way, then queues the
	 * upload on the GL thread. There it waits out any draw, binds textureIds[index] with linear
	 * filtering and edge clamping, uploads the bitmap, recycles it, activates the sprite and sets
	 * ready again. index must lie within textureIds, and img must not be used after this call.
	 */
	public void loadTexture(final int index, final Bitmap img, final Sprite sprite) {

		int waits = 0;
		while (texturing || drawing) {
			Log.e("WallpaperRenderer", "Esperando " + index + "  " + waits);
			waits+=1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ready = false;
		screen.queueEvent(new Runnable() {
			@Override
			public void run() {
				setBusy(true);
				ready = false;
				while (drawing) {
					Log.e("WallpaperRenderer", "Esperando " + index + "  ");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureIds()[index]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, img, 0);

				setBusy(false);
				img.recycle();
				sprite.activate();
				ready = true;
				Log.e("WallpaperRenderer", "cargado: " + index);
			}
		});
	}

	public void setGifSpeed(long speed) {
		this.gifSpeed = speed;
        }

	/**
	 * Copies every saved setting into the fields; speed falls back to 0.35 * baseSize.
	 */
	protected void loadPrefs() {
		this.imageType = prefs.getInt("tipo_de_imagen", 0);
		this.imagePath = prefs.getString("ruta", "");
		this.scaleX = prefs.getFloat("scalaX", 1);
		this.scaleY = prefs.getFloat("scalaY", 1);
		this.filter = prefs.getBoolean("filtro", false);
		this.position.x = prefs.getFloat("x",0);
		this.position.y = prefs.getFloat("y",0);
		this.moveRange = prefs.getFloat("rango_mueve",1);
		this.gifSpeed = prefs.getInt("velocigif", -1);
		this.alpha = prefs.getBoolean("alfa", false);
		this.offsetX = prefs.getFloat("xR",0);
		this.offsetY = prefs.getFloat("yR",0);
		this.speed = prefs.getFloat("veloM", getBaseSize()*0.35f);
	}

	/**
	 * Clears ready and sets loading first, so draws and ticks stop, then waits for any upload or
	 * draw to finish. It calls gl directly, so it needs the GL context current on the calling
	 * thread.
	 */
	public void startLoad() {

		ready = false;
		loading = true;

		while (texturing || drawing) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Slot count: 3 fixed slots plus the frame count for an animated sprite, plus one. With 10
		// frames max is 13 and the array holds 14; a still sprite gets 4 slots and uses slot 3;
		// with no main sprite there are only the 3 fixed slots.
		int max = 3;

		if (mainSprite != null) {
			if (mainSprite.isAnimated()) {
				max+=mainSprite.getFrameCount();
			}
		}

		if (textureIds != null) {
			gl.glDeleteTextures(textureIds.length, textureIds, 0);
		}

		if (mainSprite != null) {
			textureIds = new int[max + 1];
		} else {
			textureIds = new int[3];
		}

		createSprites();

		backgroundSprite.deactivate();

		loadingLabel.deactivate();

		loadingLabelAlt.deactivate();

		gl.glGenTextures(textureIds.length, textureIds, 0);

		uploadTextures();

		// The main sprite's frames are loaded off this thread starting at slot 3. The thread then
		// polls until the queued upload activates the sprite, and only then clears loading and
		// requests a render.
		if (mainSprite != null) {
			new Thread(new Runnable() {

				public void run() {
					int frameIndex = 3;
					try {
						mainSprite.loadTexture(frameIndex);
					} catch (NullPointerException e) {
						// A sprite whose picture cannot be read never becomes active: it is left
						// undrawn and loading ends, so a later setup can load.
						e.printStackTrace();
						loading = false;
						return;
					}
					if (mainSprite.isAnimated()) {
						frameIndex += (mainSprite.getFrameCount() - 1);
                    }

					frameIndex+=1;
					Log.e("WallpaperRenderer", frameIndex + "");
					while (!mainSprite.isActive()) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("WallpaperRenderer", loading  + " cargado");
					loading = false;
					screen.requestRender();
				}
			}).start();
		} else {
			loading = false;
		}
	}

	/**
	 * Listens to the accelerometer only when speed is above 0.025 or moveRange above 0.05; the
	 * manager is fetched once and then reused.
	 */
	public void registerSensors() {
		if (speed > 0.025f || moveRange > 0.05f) {
			if (this.sensorManager == null) {
				this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			}
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Clears running and joins, so this returns only after the loop finishes its current pass,
	 * including a sleep of up to about 16 ms. Nulling renderThread lets startRenderLoop start a
	 * new thread later.
	 */
	public void stopRenderThread() {
		if ((this.imageType == 2 ) || ( this.sensorManager != null)) {
			unregisterSensors();
        }
		if (renderThread != null) {
			try {
				running = false;
				renderThread.join();
				renderThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public boolean isAlpha() {
		return alpha;
	}

	public float getScreenWidth() {
		return this.screen.getTamanio().x;
	}

	public Context getContext() {
		return context;
	}

	public float getMoveRange() {
		return moveRange;
	}

	public int[] getTextureIds() {
		return textureIds;
	}

	public float getTiltX() {
		return tiltX;
	}

	public long getGifSpeed() {
		return gifSpeed;
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Does nothing while loading, during surface setup or before gl exists, but it still always
	 * calls startRenderLoop at the end. A changed image type, or any changed setting, triggers
	 * reset; the sensors are registered again only for type 2 with unchanged settings. loadPrefs
	 * runs afterwards, so the next comparison is made against the newly saved values.
	 */
	public void reloadIfChanged() {
		if (!loading && !surfaceInitializing && gl != null) {
            unregisterSensors();

			maxTextureSize = new int[1];
			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

			if (prefs != null) {
				int imageType = prefs.getInt("tipo_de_imagen", 0);
				String imagePath = prefs.getString("ruta", "");
				float offsetX = prefs.getFloat("xR",0);
				float offsetY = prefs.getFloat("yR",0);
				float scaleX = prefs.getFloat("scalaX", 1);
				float scaleY = prefs.getFloat("scalaY", 1);
				boolean filter = prefs.getBoolean("filtro", false);
				int gifSpeed = prefs.getInt("velocigif", -1);
				boolean alpha = prefs.getBoolean("alfa", false);
				speed = prefs.getFloat("veloM", getBaseSize()*0.35f);
                if (this.imageType != imageType) {
					if (!loading) {
						Log.e("WallpaperRenderer", "es diferente");
						reset();
					}
                } else {
					if (matchesSettings(offsetX, offsetY, scaleX, scaleY, imagePath, filter, gifSpeed, alpha)) {
						if (imageType == 2) {
							registerSensors();
						}
                    } else {
						if (!loading) {
							Log.e("WallpaperRenderer", "es diferente 2");
							reset();
						}
                    }
				}
			}
			loadPrefs();
		}
		startRenderLoop();
	}


	/**
	 * False only when nothing is loading and all three fixed sprites exist and are active.
	 */
	public boolean isBusy() {
		if (loading) return true;
		if (backgroundSprite != null && backgroundSprite.isActive()) {
			if (loadingLabel != null && loadingLabel.isActive()) {
				if (loadingLabelAlt != null && loadingLabelAlt.isActive()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		gl10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		if (ready && !texturing && !recreating) {
			drawing = true;
            try {
                if (!loading) {
                    if (mainSprite != null && mainSprite.isVisible() && mainSprite.isActive()) {
                        mainSprite.draw(gl10);
                    }
                } else {
					if (loadingLabel != null && loadingLabel.isActive()){
						drawLoadingText();
					}
                }
            } catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		drawing = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The condition amounts to |x| >= 2.5: such a reading sets tiltX at once and restarts the
		// count. Smaller readings add 50 at most once per 50 ms, and the fifth addition, reaching
		// 250, sets tiltX back to 0.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (event.values[0] >= 0 && event.values[0] >= 2.5f || event.values[0] <= 0 && event.values[0] <= -2.5f) {
				tiltX = event.values[0];
					sensorCount = 0;
				return;
			} else {
				if (System.currentTimeMillis() >= lastSensorMillis + 50) {
					sensorCount += 50;
					lastSensorMillis = System.currentTimeMillis();
				}
				if (sensorCount >= 250) {
					sensorCount = 0;
					tiltX = 0f;
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		this.surfaceInitializing = true;
		gl = gl10;

		gl10.glViewport(0, 0, (int) this.screen.getTamanio().x, (int) this.screen.getTamanio().y);

		//Matriz de proyección
		gl10.glMatrixMode(GLES10.GL_PROJECTION);
		gl10.glLoadIdentity();
		gl10.glOrthof(0, this.screen.getTamanio().x, this.screen.getTamanio().y, 0, 1, -1);

		//Matriz vista modelo
		gl10.glMatrixMode(GLES10.GL_MODELVIEW);
		gl10.glLoadIdentity();

		gl10.glEnable(GLES10.GL_TEXTURE_2D);

		gl10.glShadeModel(GLES10.GL_SMOOTH);
		gl10.glClearColor(ColorUtil.toFloat(21), ColorUtil.toFloat(21), ColorUtil.toFloat(21), 1.0f);
		gl10.glClearDepthf(1.0f);
		gl10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_LINEAR);

		gl10.glEnable(GLES10.GL_BLEND);

		gl10.glDisable(GLES10.GL_DEPTH_BITS);

		gl10.glEnable(GLES10.GL_ALIASED_POINT_SIZE_RANGE);
		gl10.glEnable(GLES10.GL_ALIASED_LINE_WIDTH_RANGE);


		this.surfaceInitializing = false;
		reloadIfChanged();
	}

	/**
	 * Runs only when not loading and gl exists. recreating and loading hold off ticks and draws;
	 * after any draw in progress ends, it rebuilds 4 texture slots, uploads the fixed textures and
	 * drops the main sprite.
	 */
	public void reset()  {
		if(!loading && gl != null) {
			recreating = true;
			loading = true;
			ready = false;

			while (drawing) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			createSprites();

			if (textureIds != null) {
				gl.glDeleteTextures(textureIds.length, textureIds, 0);
			}

			textureIds = new int[4];

			gl.glGenTextures(textureIds.length, textureIds, 0);

            uploadTextures();

			recreating = false;

			if (mainSprite != null){
				mainSprite = null;
			}

			loading = false;

		}

	}

	public int getMaxTextureSize() {
		return maxTextureSize[0];
	}

	/**
	 * Marks each existing fixed sprite inactive; the GL textures themselves stay allocated.
	 */
	public void releaseSprites() {
	    if (backgroundSprite != null) {
            backgroundSprite.deactivate();
        }

		if (loadingLabel != null) {

            loadingLabel.deactivate();
        }

		if (loadingLabelAlt != null) {

            loadingLabelAlt.deactivate();
        }
    }
}

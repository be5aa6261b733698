/*
 * Textured rectangle drawn with OpenGL ES 1.x. position, size and a twelve-float corner array are
 * kept in step by the move and size methods. loadTexture decodes a bitmap from a resource id or a
 * file path and hands it to the renderer under an index. draw binds the renderer's texture id at
 * that index and paints a triangle strip. A sprite only appears once a texture index is set, the
 * renderer has texture ids, and activate has been called.
 */
package cr.markroz.sm4.mw1.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cr.markroz.sm4.mw1.util.ScreenSize;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	protected String texturePath = null;
	/**
	 * -1 means no resource; when both a resource and a path are set, loadTexture uses the
	 * resource.
	 */
	protected int resourceId = -1;
	protected ScreenSize position = new ScreenSize(0f, 0f);
	protected ScreenSize size = new ScreenSize(0f, 0f);

	protected int imageHeight;
	protected int imageWidth;
	// four corners (x, y, z), drawn as a triangle strip
	protected float[] vertices = new float[12];
	protected Buffer texCoordBuffer;
	protected boolean blend = false;
	/**
	 * Stays -1 until loadTexture or setTextureIndex runs; draw skips the sprite while it is -1.
	 */
	protected int textureIndex = -1;

	/**
	 * Only stored and returned here; draw decides by active, not by this flag.
	 */
	private boolean visible = true;
	private boolean animated = false;
	protected WallpaperRenderer renderer;
	protected int frame = 0;

	/**
	 * False by default, so a new sprite draws nothing until activate is called.
	 */
	private boolean active = false;
	private int touchOffsetX = 0;
	private int touchOffsetY = 0;

	public Sprite(int p_resourceId, boolean p_blend, float p_x, float p_y,
			float p_width, float p_height, WallpaperRenderer handler) {
		super();
		blend = p_blend;
		resourceId = p_resourceId;
		renderer = handler;
		size.x = p_width;
		size.y = p_height;
		position.x = p_x;
		position.y = p_y;
		// Corner order for the strip: x=10, y=20, w=100, h=50 gives (10,20), (110,20), (10,70),
		// (110,70), two triangles covering the rectangle.
		float[] _vertices = { p_x, p_y, 0f,
				p_x + p_width, p_y, 0f, p_x, p_y + p_height, 0f,
				p_x + p_width, p_y + p_height, 0f };
		vertices = _vertices;
		// Pairs with the corners in the same order, so texture (0,0) lands on the first corner and
		// (1,1) on the opposite one.
		float[] _textures = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
		// A direct buffer in native order, at 4 bytes per float, is what GL reads; rewind makes it
		// start from the first coordinate.
		texCoordBuffer = ByteBuffer.allocateDirect(_textures.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer().put(_textures)
				.rewind();
	}

	/**
	 * Only x shifts; the other corners are rebuilt from size. Because y corners are rebuilt too,
	 * any size set by updateSize takes effect here. With x 10 and width 100, moveX(5) gives edges
	 * 15 and 115 and returns 15.
	 */
	public float moveX(float MoveX) {
		vertices[0] += MoveX;
		vertices[3] = vertices[0] + size.x;
		vertices[6] = vertices[0];
		vertices[9] = vertices[3];
		
		vertices[4] = vertices[1];
		vertices[7] = vertices[1] + size.y;
		vertices[10] = vertices[7];

		position.x = vertices[0];
		return position.x;
	}

	/**
	 * The left edge stays put and position is unchanged.
	 */
	public void setWidth(float p_width) {
		vertices[3] = vertices[0] + p_width;
		vertices[6] = vertices[0];
		vertices[9] = vertices[3];
		size.x = p_width;
	}

	public void setHeight(float p_height) {
		vertices[4] = vertices[1];
		vertices[7] = vertices[1] + p_height;
		vertices[10] = vertices[7];
		size.y = p_height;
	}

	public void onUpdate() {

	}

	// moves the sprite so its first corner is at (p_x, p_y), keeping its size
	public void moveTo(float p_x, float p_y) {
		vertices[0] = p_x;
		vertices[3] = vertices[0] + size.x;
		vertices[6] = vertices[0];
		vertices[9] = vertices[3];
		vertices[1] = p_y;
		vertices[4] = vertices[1];
		vertices[7] = vertices[1] + size.y;
		vertices[10] = vertices[7];
		position.x = vertices[0];
		position.y = vertices[1];
	}

	/**
	 * Changes size only. The quad on screen keeps its old corners until moveTo or moveX rebuilds
	 * them from this size.
	 */
	protected void updateSize(float p_x, float p_y) {
		size.x = p_x;
		size.y = p_y;
	}

	public void setBounds(float p_width, float p_height) {
		vertices[3] = vertices[0] + p_width;
		vertices[6] = vertices[0];
		vertices[9] = vertices[3];
		vertices[4] = vertices[1];
		vertices[7] = vertices[1] + p_height;
		vertices[10] = vertices[7];
		size.x = p_width;
		size.y = p_height;
	}

	/**
	 * Only position changes; vertices stay, so the drawn quad does not move, but setTouchOffset
	 * measures from the new values.
	 */
	protected void setPosition(float p_x, float p_y) {
		position.x = p_x;
		position.y = p_y;
	}

	/**
	 * frame starts at 0, so a sprite whose frame is never changed reports 1.
	 */
	public int getFrameCount() {
		return frame + 1;
	}

	/**
	 * Leaves every corner at zero and texCoordBuffer null, since only the constructors that take
	 * geometry create it.
	 */
	public Sprite(String path, WallpaperRenderer handler) {
		super();
		texturePath = path;
		renderer = handler;
	}

	public Sprite() {
		super();
	}

	public Sprite(String path, float x, float y, float width, float height,
			WallpaperRenderer handler) {
		super();
		texturePath = path;
		renderer = handler;
		size.x = width;
		size.y = height;
		position.x = x;
		position.y = y;
		float[] _vertices = { x, y, 0f,
				x + width, y, 0f, x, y + height, 0f,
				x + width, y + height, 0f };
		vertices = _vertices;
		float[] _textures = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
		texCoordBuffer = ByteBuffer.allocateDirect(_textures.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer().put(_textures)
				.rewind();
	}

	public Sprite(String path, float x, float y, float width, float height,
			boolean blending, WallpaperRenderer handler) {
		super();
		blend = blending;
		texturePath = path;
		renderer = handler;
		size.x = width;
		size.y = height;
		position.x = x;
		position.y = y;
		float[] _vertices = { x, y, 0f,
				x + width, y, 0f, x, y + height, 0f,
				x + width, y + height, 0f };
		vertices = _vertices;
		float[] _textures = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
		texCoordBuffer = ByteBuffer.allocateDirect(_textures.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer().put(_textures)
				.rewind();
	}


	/**
	 * The index is recorded before decoding, so it is set even when neither source exists and the
	 * method returns without uploading. inScaled false keeps resource bitmaps at their stored
	 * pixel size.
	 */
	public void loadTexture(int index){
		setTextureIndex(index);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		Bitmap bmp = null;
		if (resourceId != -1) {
			bmp = BitmapFactory.decodeResource(renderer.getContext()
					.getResources(), resourceId, opt);
		} else if (texturePath != null) {
			bmp = BitmapFactory.decodeFile(texturePath, opt);
		} else {
			return;
		}

		renderer.loadTexture(index, bmp, this);
	}

	/**
	 * Position (100,200) and a touch at (130,250) give offset (30,50); centerOn(400,300) then
	 * moves the sprite to (370,250), keeping the same grip.
	 */
	public void setTouchOffset(int px, int py) {
		touchOffsetX = (int) (px - position.x);
		touchOffsetY = (int) (py - position.y);

	}

	public void draw(GL10 gl) {
		// Nothing to bind while the renderer has no texture ids or this sprite has no index.
		if (renderer.getTextureIds() == null || textureIndex == -1) {
			return;
		}
		if (!active)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				renderer.getTextureIds()[textureIndex]);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Alpha blending is set for this draw only and reset below to SRC_ALPHA, ZERO, the state
		// later sprites then see.
		if (blend) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// A fresh buffer is built from the current corners on each call, so moves show on the next
		// frame.
		gl.glVertexPointer(
				3,
				GL10.GL_FLOAT,
				0,
				ByteBuffer.allocateDirect(vertices.length * 4)
						.order(ByteOrder.nativeOrder()).asFloatBuffer()
						.put(vertices).position(0));

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		// 12 floats / 3 = 4 corners, drawn as two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		// Client states are switched off again so each draw starts from the same state.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (blend) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ZERO);
		}
	}

	public void setBlend(boolean blend) {
		this.blend = blend;
	}

	

	/**
	 * Always returns {0, 0}; the real effect is the move.
	 */
	public int[] centerOn(int p_x, int p_y) {
		moveTo(p_x - getTouchOffsetX(), p_y - getTouchOffsetY());
		return new int[] { 0, 0 };
	}

	public WallpaperRenderer getRenderer() {
		return renderer;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void onPause() {

	}

	public int getTouchOffsetX() {
		return touchOffsetX;
	}

	public int getTouchOffsetY() {
		return touchOffsetY;
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		this.active = true;
	}

	public void deactivate() {
		this.active = false;

	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public int getTextureIndex() {
		return textureIndex;
	}

	public void setTextureIndex(int textureIndex) {
		this.textureIndex = textureIndex;
	}

	public ScreenSize getPosition() {
		return position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void readGif() {

	}




}

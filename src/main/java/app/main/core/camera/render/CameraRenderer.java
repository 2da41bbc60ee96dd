/*
 * GL-thread renderer that creates the SurfaceTexture the camera previews into and draws the newest
 * frame each time. onSurfaceCreated makes the OES texture and the shader program, then hands the
 * texture to the activity on the UI thread and asks the listener to start the camera. Frame-ready
 * callbacks go straight to the listener. onDrawFrame latches the latest image and draws it through
 * the texture's transform. Until inputTexture and shaderProgram both exist, a frame only clears
 * the screen.
 */
package app.main.core.camera.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.alvilia.picflower.TakePhotoActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the camera's external OES texture as a full-screen quad. */
public class CameraRenderer implements GLSurfaceView.Renderer {

    /**
     * Callbacks into the host. The constructor assigns the activity itself, so TakePhotoActivity
     * implements this interface.
     */
    public interface RendererListener {
        void startCamera(SurfaceTexture surfaceTexture, boolean async);

        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    /**
     * Maps each quad corner from clip space -1..1 to texture space 0..1, so (-1, -1) becomes (0,
     * 0). It then applies the SurfaceTexture's transform to crop and orient the frame.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPos; uniform mat4 uTexMatrix;"
            + " varying vec2 vTex; void main() { gl_Position = vec4(aPos, 0.0, 1.0);"
            + " vTex = (uTexMatrix * vec4(aPos * 0.5 + 0.5, 0.0, 1.0)).xy; }";
    /**
     * Camera frames arrive as an external OES texture, which can only be read through this
     * extension and samplerExternalOES, not a plain sampler2D.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying vec2 vTex; uniform samplerExternalOES uTex;"
            + " void main() { gl_FragColor = texture2D(uTex, vTex); }";
    /**
     * Four corners as x, y pairs: 8 floats of 4 bytes each, in a direct native-order buffer as
     * glVertexAttribPointer needs. The strip order yields two triangles that cover the whole
     * screen.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[] {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    private final TakePhotoActivity activity;
    /**
     * Filled each frame by getTransformMatrix and uploaded as uTexMatrix.
     */
    private final float[] texMatrix = new float[16];
    /**
     * The GL texture behind inputTexture, bound again at each draw.
     */
    private int textureId;
    /** Read at each call; null (set in onDestroy) stops the callbacks. */
    public RendererListener listener;
    /**
     * Written on the GL thread in onSurfaceCreated and read in onDrawFrame. It is null before
     * that.
     */
    public SurfaceTexture inputTexture;
    /** The AR SDK's output texture; nothing in the app produces it yet. */
    public SurfaceTexture outputTexture;
    /** GL program id, null until onSurfaceCreated. */
    public Integer shaderProgram;

    public CameraRenderer(TakePhotoActivity activity) {
        this.activity = activity;
        this.listener = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // External OES textures default to LINEAR filtering and CLAMP_TO_EDGE, so no parameters.
        SurfaceTexture texture = new SurfaceTexture(textureId);
        // Frames may be reported on another thread. The listener is read once into a local, so a
        // concurrent change to null cannot land between the check and the call.
        texture.setOnFrameAvailableListener(surfaceTexture -> {
            RendererListener current = listener;
            if (current != null) {
                current.onFrameAvailable(surfaceTexture);
            }
        });
        inputTexture = texture;

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        // Binding aPos to location 0 before linking lets onDrawFrame use attribute 0 without a
        // lookup.
        GLES20.glBindAttribLocation(program, 0, "aPos");
        GLES20.glLinkProgram(program);
        // Assigned after linking, so onDrawFrame only ever sees a linked program id.
        shaderProgram = program;

        // Setting the activity's field and starting the camera are UI-thread work. The start is
        // requested with async false.
        activity.runOnUiThread(() -> {
            activity.cameraTexture = texture;
            RendererListener current = listener;
            if (current != null) {
                current.startCamera(texture, false);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the surface size, so the quad fills the surface at any size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared every frame, so a frame drawn before setup shows only the clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Read into locals once, so a single frame uses one consistent texture and program.
        SurfaceTexture texture = inputTexture;
        Integer program = shaderProgram;
        if (texture == null || program == null) {
            return;
        }
        // Latches the newest camera image into textureId. This must run on this GL thread, whose
        // context owns the texture.
        texture.updateTexImage();
        texture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int matrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        GLES20.glUniformMatrix4fv(matrix, 1, false, texMatrix, 0);
        // put left the position at 8, so rewinding makes the attribute pointer start at the first
        // corner.
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

/*
 * Reports the device's GL_MAX_TEXTURE_SIZE. glGetIntegerv only answers while a context is current,
 * so the method builds a throwaway OpenGL ES 2 context on the default EGL display and binds a
 * small pbuffer to it. It then reads the limit and tears down the surface, the context and the
 * display connection before returning the value.
 */
package co.pridalor.irl.view_objects.imagecrop.util;

import android.opengl.EGL14;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLUtils {
    public GLUtils() {
    }

    public static int getMaxTextureSize() {
        // Get EGL Display
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // Query total number of configurations
        int[] totalConfigurations = new int[1];
        // The first pass passes a null config array, so EGL only writes the number of matching
        // configs into totalConfigurations. The second pass then fills an array of exactly that
        // size. The two attribute lists (RGBA 8888, no depth or stencil, ES 2 renderable) must
        // stay identical or the count will not fit the list.
        egl.eglChooseConfig(display, new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        }, null, 0, totalConfigurations);

        // Query actual list configurations
        EGLConfig[] configurations = new EGLConfig[totalConfigurations[0]];
        egl.eglChooseConfig(display, new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        }, configurations, configurations.length, totalConfigurations);

        // Create fake context
        EGLConfig config = configurations[0];
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        });
        // The pbuffer exists only so the context can be made current; its 100x100 size does not
        // affect the limit read below.
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{
                EGL10.EGL_WIDTH, 100,
                EGL10.EGL_HEIGHT, 100,
                EGL10.EGL_NONE
        });
        egl.eglMakeCurrent(display, surface, surface, context);

        // Read image max texture size
        int[] size = new int[1];
        // Valid only while the context above is current on this thread; the value is the largest
        // width or height a texture may have.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);

        // Release everything
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return size[0];
    }
}

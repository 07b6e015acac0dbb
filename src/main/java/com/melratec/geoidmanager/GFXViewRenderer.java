/*
 * Renderer run on the GLSurfaceView's GL thread that hands setup, resize and per-frame drawing to
 * native code, keeping the latest GL10 in a static field for SavePixels. On each surface change it
 * first reports the screen size in pixels and millimetres, then the new surface size. SavePixels
 * reads pixels back into an ARGB bitmap and so must run on the GL thread while the context is
 * current.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GFXViewRenderer implements GLSurfaceView.Renderer {
	public static GL10 glContext;
    private Context context;

    private static native void  InitSurface(String Path);
    private static native void  RenderSurface();
    private static native void	ResizeSurface(int Width, int Height);
    private native void SetResolution(int ScreenWidthPixels, int ScreenHeightPixels, double ScreenWidthMm, double ScreenHeightMm);

	public GFXViewRenderer(Context context) {
    	this.context = context;
    	}
    @Override
    public void  onSurfaceCreated(GL10 gl, EGLConfig config) {
    	glContext = gl;
    	InitSurface("");
    }
    @Override    
    public void  onSurfaceChanged(GL10 gl, int w, int h) { 
    	glContext = gl;
    	GetResolution(); 
    	ResizeSurface(w,h); 
    }
    @Override
    public void onDrawFrame(GL10 gl) {
    	glContext = gl;
    	RenderSurface(); 
    }    
    

    
    public Bitmap SavePixels(int x, int y, int w, int h){
        GL10 gl=glContext;  
        // Sized (y+h)*w because the read starts at row 0 and only rows y to y+h-1 are kept; for
        // example y=10, h=4 and w=8 gives 112 ints, of which rows 10 to 13 are used.
        int b[]=new int[(y+h)*w];
        int bt[]=new int[w*h];
        IntBuffer ib=IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, 0, w, y+h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        int i;
        // Swap red and blue channels and flip the image vertically
        for(i=0; i<h; i++){           
            for(int j=0; j<w; j++){
                int pix=b[(y+i)*w+j];
                int pb=(pix>>16)&0xff;
                int pr=(pix<<16)&0x00ff0000;
                int pix1=(pix&0xff00ff00) | pr | pb;
                // GL rows start at the bottom, so row i is written to row h-i-1; e.g. with h=4,
                // row 0 lands in row 3.
                bt[(h-i-1)*w+j]=pix1;
            }
        }

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
      
    }    
    public void  GetResolution() {
        DisplayMetrics m = new DisplayMetrics();
        ((Main)this.context).getWindowManager().getDefaultDisplay().getMetrics(m);
        // Physical width in millimetres is 25.4 times pixels divided by dots per inch; for example
        // 1080 pixels at 420 dpi gives about 65.3 mm.
        double xm = (25.4*m.widthPixels)/m.xdpi;
        double ym = (25.4*m.heightPixels)/m.ydpi;
        SetResolution(m.widthPixels, m.heightPixels, xm, ym);
    }    
}

/*
 * OpenGL surface view that draws through GFXViewRenderer and forwards touch input and pause/resume
 * to native code. onTouchEvent turns each MotionEvent into a native down, move or up call chosen
 * by the number of pointers, from one to three, passing the coordinates of pointers 0 to n-1. Move
 * and up events with more than three pointers produce no call. The EGL context is asked to be kept
 * across onPause, so native GL state can survive pause and resume.
 */
package com.melratec.geoidmanager;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GFXView extends GLSurfaceView{
    public GFXViewRenderer Renderer;
    private static native void SurfaceTouchDown(float x, float y);
    private static native void SurfaceTouchDown2(int n, float x1, float y1, float x2, float y2);
    private static native void SurfaceTouchDown3(int n, float x1, float y1, float x2, float y2, float x3, float y3);
    private static native void SurfaceTouchMove(float x, float y);
    private static native void SurfaceTouchMove2(float x1, float y1, float x2, float y2);
    private static native void SurfaceTouchMove3(float x1, float y1, float x2, float y2, float x3, float y3);
    private static native void SurfaceTouchUp(float x, float y);
    private static native void SurfaceTouchUp2(int n, float x1, float y1, float x2, float y2);
    private static native void SurfaceTouchUp3(int n, float x1, float y1, float x2, float y2, float x3, float y3);
    private static native void SurfaceTouchEvent(int type, int arg);
    private static native void SurfaceResume();
    private static native void SurfacePause();
    Context mContext;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y=event.getY();
        // Counts every pointer in the event, including one that is just lifting.
        int num = event.getPointerCount();
        // Kept so the up branch can tell which pointer lifted.
        int act = event.getAction();
        // Switches on the raw action, which includes the pointer index, so the POINTER_n constants
        // match events for that particular pointer; actions not listed make no native call.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SurfaceTouchDown(x,y);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (num) {
                    case 1:
                        SurfaceTouchMove(x,y);
                        break;
                    case 2:
                        // getX() and getY() without an index refer to pointer 0, so x and y are
                        // always the first pointer's coordinates.
                        SurfaceTouchMove2(x, y, event.getX(1), event.getY(1));
                        break;
                    case 3:
                        SurfaceTouchMove3(x, y, event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_POINTER_1_UP:
                // The pointer (1 to 3) that lifted; 0 means ACTION_UP.
                int liftedPointer = 0;
                if (act==MotionEvent.ACTION_POINTER_1_UP) liftedPointer = 1;
                if (act==MotionEvent.ACTION_POINTER_2_UP) liftedPointer = 2;
                if (act==MotionEvent.ACTION_POINTER_3_UP) liftedPointer = 3;
                // During a pointer-up event the lifting pointer is still counted; for example,
                // when the second of two fingers lifts, num is 2 and SurfaceTouchUp2 gets 2 as the
                // lifted pointer.
                switch (num) {
                    case 1:
                        SurfaceTouchUp(x,y);
                        break;
                    case 2:
                        SurfaceTouchUp2(liftedPointer, x, y, event.getX(1), event.getY(1));
                        break;
                    case 3:
                        SurfaceTouchUp3(liftedPointer, x, y, event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // The first argument is the new pointer count, here fixed at 2.
                SurfaceTouchDown2(2, x, y, event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_3_DOWN:
                SurfaceTouchDown3(3, x, y, event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the later events of a
        // gesture.
        return true;
    }

    public GFXView(Context context) {
        super(context);
        mContext = context;
        Renderer = new GFXViewRenderer(context);
        setRenderer(Renderer);
        // Requests that the EGL context be kept on pause, so native GL resources need not be
        // rebuilt after onResume.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the GL thread has paused; on resume the native call likewise comes after the
        // GL thread restarts.
        SurfacePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceResume();
    }
}

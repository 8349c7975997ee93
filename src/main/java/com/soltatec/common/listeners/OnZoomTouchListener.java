package com.soltatec.common.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Permite hacer pan y zoom sobre un ImageView mediante un OnTouchListener
 *
 */
public class OnZoomTouchListener implements View.OnTouchListener {
    //----------------------------------------------------------------------------------------------

    private static final String TAG = "OnZoomTouchListener";
    private static final float MAX_ZOOM = 1f;
    private static final float MIN_ZOOM = 1f;
    //----------------------------------------------------------------------------------------------

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    //----------------------------------------------------------------------------------------------

    // Estos objetos matriz se usarán para transformar coordenadas de imagen.
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    //----------------------------------------------------------------------------------------------

    int mode = NONE;
    //----------------------------------------------------------------------------------------------

    // Se usan en los eventos DRAG y ZOOM.
    PointF start = new PointF(); // PointF para guardar el punto inicial.
    /**
     * Fixed at POINTER_DOWN, so the zoom centre does not follow the fingers as they move.
     */
    PointF mid = new PointF(); // PointF para guardar el punto medio entre los dedos.
    float oldDist = 1f; // Distancia inicial entre los dedos.
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent rawEvent) {
        // Any other view is left untouched, and the event is not consumed.
        if (!(v instanceof ImageView)) return false;
        ImageView view = (ImageView) v;

        // El ImageView con el que se utiliza debe usar el scaleType matrix por defecto.
        view.setScaleType(ImageView.ScaleType.MATRIX);

        // Registra el evento en el log.
        dumpEvent(rawEvent);

        // Maneja eventos táctiles aquí.
        switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
            // Starting from the image's current matrix keeps earlier pans and zooms. savedMatrix
            // is the base that every move of this gesture is applied to.
            case MotionEvent.ACTION_DOWN: // Primer dedo presente.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(rawEvent.getX(), rawEvent.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                break;

            case MotionEvent.ACTION_UP: // Primer dedo desapareces.
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;

            // Lifting either of two fingers ends the gesture; panning does not resume with the
            // remaining finger until a new DOWN.
            case MotionEvent.ACTION_POINTER_UP: // Segundo dedo desapareces.
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // Primer y segundo dedo presentes.
                oldDist = spacing(rawEvent);
                Log.d(TAG, "oldDist=" + oldDist);

                // Si hay un gran espacio entre los dos dedos y no se toca sólo un punto, se hace zoom.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, rawEvent);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    // Si se mueve el primer dedo se hace pan.
                    matrix.set(savedMatrix);
                    // The offset is measured from the DOWN point and applied to savedMatrix, so it
                    // never accumulates. DOWN at (100,200) and MOVE at (130,180) give a
                    // translation of (30,-20).
                    matrix.postTranslate(rawEvent.getX() - start.x, rawEvent.getY() - start.y); // create the transformation in the matrix of points
                } else if (mode == ZOOM) {
                    // Si se mueven los dos dedos se hace zoom.
                    float newDist = spacing(rawEvent);
                    Log.d(TAG, "newDist=" + newDist);

                    // Si hay un gran espacio entre los dos dedos y no se toca sólo un punto, se hace zoom.
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // Also applied to savedMatrix, so it does not compound: fingers 100 px
                        // apart at POINTER_DOWN and 200 px apart now give scale 2, centred on mid.
                        float scale = (newDist / oldDist); // Escala según la razón entre la distancia nueva y la inicial.
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }

                break;
            default:
                break;
        }

        // Realiza la transformación en ImageView.
        view.setImageMatrix(matrix);

        // Consuming DOWN is what makes the view deliver the following MOVE and UP events.
        return true; // Indica al evento que siga monitorizando a continuación.
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Calcula la distancia entre el primer y segundo punto.
     */
    private float spacing(MotionEvent rawEvent) {
        // Needs at least two pointers. Fingers at (0,0) and (30,40) give 50.
        float x = rawEvent.getX(0) - rawEvent.getX(1);
        float y = rawEvent.getY(0) - rawEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Calcula el punto medio entre el primer punto y el segundo punto.
     */
    private void midPoint(PointF point, MotionEvent rawEvent) {
        // Fingers at (0,0) and (30,40) give (15,20).
        float x = rawEvent.getX(0) + rawEvent.getX(1);
        float y = rawEvent.getY(0) + rawEvent.getY(1);
        point.set(x / 2, y / 2);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Dumps a string message to the log.
     */
    private void dumpEvent(MotionEvent rawEvent) {
        // Indexed directly by action code, so the order must follow MotionEvent, from DOWN at 0 to
        // POINTER_UP at 6.
        String names[] = {
                "DOWN",
                "UP",
                "MOVE",
                "CANCEL",
                "OUTSIDE",
                "POINTER_DOWN",
                "POINTER_UP",
                "7?",
                "8?",
                "9?"
        };

        StringBuilder sb = new StringBuilder();
        int action = rawEvent.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);

        if ((actionCode == MotionEvent.ACTION_POINTER_DOWN)
            || (actionCode == MotionEvent.ACTION_POINTER_UP)) {

            // The bits above ACTION_MASK hold the index of the pointer that went down or up.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
        }

        sb.append("[");
        for (int i = 0; i < rawEvent.getPointerCount(); i++) {
            if (i > 0) sb.append(";");
            sb.append("#").append(i)
                    .append("(pid ").append(rawEvent.getPointerId(i)).append(")")
                    .append("=").append((int) rawEvent.getX(i))
                    .append(",").append((int) rawEvent.getY(i));
        }
        sb.append("]");

        Log.d("Touch Events ---------", sb.toString());
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------

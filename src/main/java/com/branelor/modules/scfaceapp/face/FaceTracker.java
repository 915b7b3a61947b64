/*
 * Follows one face from a Mobile Vision detector and keeps its FaceDrawable on a FaceView. The
 * detector calls onNewItem first, which creates the graphic that the other callbacks pass to the
 * view. Each onUpdate adds the graphic again and refills the FaceState, and onMissing or onDone
 * remove it. Landmark positions are cached as offsets relative to the face bounds, so one absent
 * from a frame can still be placed.
 */
package com.branelor.modules.scfaceapp.face;

import android.content.Context;
import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.HashMap;
import java.util.Map;

public class FaceTracker extends Tracker<Face> {
    private Context context;
    private boolean mirrored;
    private FaceState state;
    private FaceDrawable graphic;
    private FaceView view;

    /**
     * Offsets keyed by landmark type, kept across updates and never cleared, so a landmark seen
     * once stays available.
     */
    private Map<Integer, PointF> landmarks;

    /**
     * Last computed smile and left-eye results, both starting true, used when the detector leaves
     * a probability uncomputed.
     */
    private boolean lastSmiling;
    private boolean lastLeftEyeOpen;

    public FaceTracker(FaceView view, Context context, boolean mirrored) {
        this.landmarks = new HashMap<>();
        this.lastSmiling = true;
        this.lastLeftEyeOpen = true;
        this.view = view;
        this.context = context;
        this.mirrored = mirrored;
        this.state = new FaceState();
    }

    // Uses the detected landmark, or falls back to its last known offset relative to the face bounds.
    private PointF findLandmark(Face face, int landmarkId) {
        for (Landmark lm : face.getLandmarks()) {
            if (lm.getType() == landmarkId) {
                return lm.getPosition();
            }
        }
        PointF offset;
        if ((offset = this.landmarks.get(landmarkId)) == null) {
            return null;
        } else {
            // Example: cached offset (0.25,0.3) with a face at (110,210) that is 40 wide and 50
            // tall gives (120,225).
            float x = face.getPosition().x + offset.x * face.getWidth();
            float y = face.getPosition().y + offset.y * face.getHeight();
            return new PointF(x, y);
        }
    }

    // Remembers each landmark as an offset normalized to the face size.
    private void cacheLandmarks(Face face) {
        for (Landmark lm : face.getLandmarks()) {
            PointF pos = lm.getPosition();
            // Example: a face at (100,200), 80 wide and 100 tall, with the left eye at (120,230)
            // stores (0.25,0.3).
            float x = (pos.x - face.getPosition().x) / face.getWidth();
            float y = (pos.y - face.getPosition().y) / face.getHeight();
            this.landmarks.put(lm.getType(), new PointF(x, y));
        }
    }

    @Override
    public void onDone() {
        if (this.view != null) {
            this.view.removeGraphic(this.graphic);
        }
    }

    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        if (this.view != null) {
            this.view.removeGraphic(this.graphic);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        if (this.view != null) {
            // FaceView keeps graphics in a HashSet, so adding the same graphic on every update
            // leaves one copy.
            this.view.addGraphic(this.graphic);
        }

        // Caching first means findLandmark finds each landmark of this frame directly and falls
        // back to offsets only for those absent from it.
        this.cacheLandmarks(face);
        this.state.setCenter(face.getPosition());
        this.state.setScaleX(face.getWidth());
        this.state.setScaleY(face.getHeight());
        this.state.setRoll(face.getEulerZ());
        this.state.setYaw(face.getEulerY());
        this.state.setLeftEye(this.findLandmark(face, Landmark.LEFT_EYE));
        this.state.setRightEye(this.findLandmark(face, Landmark.RIGHT_EYE));
        this.state.setMouthRight(this.findLandmark(face, Landmark.LEFT_CHEEK));
        this.state.setMouthRight(this.findLandmark(face, Landmark.RIGHT_CHEEK));
        this.state.setNose(this.findLandmark(face, Landmark.NOSE_BASE));
        this.state.setMouthRight(this.findLandmark(face, Landmark.LEFT_EAR));
        this.state.setMouthRight(this.findLandmark(face, Landmark.LEFT_EAR_TIP));
        this.state.setMouthRight(this.findLandmark(face, Landmark.RIGHT_EAR));
        this.state.setMouthRight(this.findLandmark(face, Landmark.RIGHT_EAR_TIP));
        this.state.setMouthLeft(this.findLandmark(face, Landmark.LEFT_MOUTH));
        this.state.setMouthRight(this.findLandmark(face, Landmark.RIGHT_MOUTH));
        this.state.setMouthBottom(this.findLandmark(face, Landmark.BOTTOM_MOUTH));
        float probability;
        // An uncomputed probability keeps the previous result instead of clearing the flag; above
        // 0.4 counts as smiling, and the left eye below follows the same rule.
        if ((probability = face.getIsSmilingProbability()) == Face.UNCOMPUTED_PROBABILITY) {
            this.state.setSmiling(this.lastSmiling);
        } else {
            this.state.setSmiling(probability > 0.4F);
            this.lastSmiling = this.state.isSmiling();
        }

        if ((probability = face.getIsLeftEyeOpenProbability()) == Face.UNCOMPUTED_PROBABILITY) {
            this.state.setLeftEyeOpen(this.lastLeftEyeOpen);
        } else {
            this.state.setLeftEyeOpen(probability > 0.4F);
            this.lastLeftEyeOpen = this.state.isLeftEyeOpen();
        }

        // The right eye uses a 0.8 threshold with no last-value fallback, so an uncomputed
        // probability of -1 reads as closed.
        this.state.setRightEyeOpen(face.getIsRightEyeOpenProbability() > 0.8F);
    }

    @Override
    public void onNewItem(int faceId, Face face) {
        this.graphic = new FaceDrawable(this.view, this.context, this.mirrored);
    }
}

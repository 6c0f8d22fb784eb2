/*
 * Displays a Fresco-loaded image through a zoom matrix and layers two user edits over it: numbered
 * pin markers and a freehand drawing bitmap sized to the image. Touch handling depends on
 * editMode. In mode 1, presses select, add and drag pins, and dropping a pin on the trash area
 * deletes it. In mode 2, single-finger strokes draw onto the board bitmap, and multi-finger
 * gestures zoom while no pin is selected. In any other mode, taps select pins and gestures zoom.
 * Matrix changes from the Zoomable controller trigger redraws, and the Drawee controller listener
 * enables zooming once the final image is set and disables it on release.
 */
package com.lorleria.linkeddesigner.library.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawee view that supports zooming, numbered pin markers and freehand drawing on the image.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> implements Zoomable.MatrixChangeListener {

    private static final Class<?> TAG = ZoomableDraweeView.class;
    public PinPoint selectedItem;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    /**
     * Screen-space rectangle of the trash icon, replaced in onSizeChanged by an iconSize square at
     * 15dp/60dp. A selected pin whose mapped position falls inside it is deleted on ACTION_UP.
     */
    private final Rect trashRect = new Rect(50, 100, 150, 200);
    private final int iconSize = 150;
    // zoomable controller to which gesture events are delegated
    private Zoomable zoomController;
    // optional high-res controller, switched to once the image is zoomed in
    private DraweeController highResController;
    private Bitmap drawBoardBitmap;
    private Paint linePaint, textPaint, bitmapPaint, markPaint;
    /**
     * Indexed by getIconFor and onDraw: 0-1 empty pin, 2-3 trash, 4-6 text pin (close, finish,
     * open) and 7-9 voice pin (close, finish, open).
     */
    private Bitmap[] icons = new Bitmap[10];
    private List<PinPoint> data = new ArrayList<>();
    private Canvas drawCanvas;
    private Path drawPath;
    /**
     * startX/startY hold the last in-image position of a dragged pin, which is restored if the pin
     * is dropped outside the image. lastX/lastY hold the screen down point in pin mode and the
     * stroke start in board coordinates in draw mode.
     */
    private float startX, startY, lastX, lastY;
    /**
     * 0 is tap-and-zoom, 1 is pin editing and 2 is freehand drawing; any other value behaves like
     * 0.
     */
    private int editMode = 0;
    private OnZoomableViewListener listener;
    /**
     * Attached to each AbstractDraweeController set on the view. It forwards release and
     * final-image events to this view, and reports final and intermediate results and failures to
     * the external listener.
     */
    private final ControllerListener controllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onRelease(String id) {
            ZoomableDraweeView.this.onRelease();
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            ZoomableDraweeView.this.onFinalImageSet();
            if (ZoomableDraweeView.this.listener != null) {
                ZoomableDraweeView.this.listener.onImageReady();
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
            if (ZoomableDraweeView.this.listener != null) {
                ZoomableDraweeView.this.listener.onImageFailed();
            }
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
            if (ZoomableDraweeView.this.listener != null) {
                ZoomableDraweeView.this.listener.onImageReady();
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (ZoomableDraweeView.this.listener != null) {
                ZoomableDraweeView.this.listener.onImageFailed();
            }
        }
    };
    /**
     * Set when a multi-finger event arrives in draw mode, so later single-pointer moves of the
     * same gesture do not extend the stroke; it is cleared on ACTION_UP.
     */
    boolean multiTouch;

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initPaints registers this view on zoomController, so the controller must exist first.
        zoomController = MatrixZoomableController.create();
        initPaints();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomController = MatrixZoomableController.create();
        initPaints();
    }

    public ZoomableDraweeView(Context context) {
        super(context);
        zoomController = MatrixZoomableController.create();
        initPaints();
    }

    /**
     * Starts a path in board coordinates, meaning image coordinates minus the imageBounds origin,
     * which matches where drawBoardBitmap is drawn. Stroke width is divided by the zoom so lines
     * stay about 5px on screen, with a floor of 1: scale 2 gives 2.5.
     */
    private void beginStroke(float x, float y) {
        drawPath.reset();
        final float[] xy = mapToImage(zoomController.getMatrix(), x, y);
        linePaint.setStrokeWidth(Math.max(5f / zoomController.getScale(), 1f));
        drawPath.moveTo(xy[0] - imageBounds.left, xy[1] - imageBounds.top);
        lastX = xy[0] - imageBounds.left;
        lastY = xy[1] - imageBounds.top;
    }

    /**
     * Handles ACTION_DOWN in pin mode and ignores multi-finger events. With no selection, a pin
     * under the finger is selected; otherwise a pin is added if the press already exceeds 300ms
     * and lands inside the image. With a selection, touching another pin switches to it, touching
     * the same pin keeps it, and touching nothing clears it.
     */
    private void selectOnTouch(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }
        // The screen down position is later compared by moveSelected and finishTouch to check that
        // the finger stayed within 20px.
        lastX = event.getX();
        lastY = event.getY();
        if (selectedItem == null) {
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            for (PinPoint item : data) {
                if (item.getBounds() != null && item.getBounds().contains((int) xy[0], (int) xy[1])) {
                    // 选中节点
                    selectItem(item);
                    return;
                }
            }
            // 没有选中节点且长时间按压，新加一个空白item
            if (event.getEventTime() - event.getDownTime() > 300) {
                final float[] xy1 = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
                if (imageBounds.contains(xy1[0], xy1[1])) {
                    addItem(xy1);
                }
            }
        } else {
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            for (PinPoint item : data) {
                if (item.getBounds() != null && item.getBounds().contains((int) xy[0], (int) xy[1])) {
                    // 选中其他节点直接切换，选中自己直接返回
                    if (item != selectedItem) {
                        selectItem(item);
                    }
                    return;
                }
            }
            // 没有点击到节点，清空选中状态
            clearSelection();
        }
    }

    /**
     * With no selection, this selects the pin under the finger, or adds a pin after a press over
     * 300ms that moved under 20px on each axis from the down point. With a selection, it drags the
     * selected pin to the finger and stores its fractional position relative to imageBounds.
     */
    private void moveSelected(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }
        System.err.println("click-move => " + event);
        if (selectedItem == null) {
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            for (PinPoint item : data) {
                if (item.getBounds() != null && item.getBounds().contains((int) xy[0], (int) xy[1])) {
                    // 选中节点
                    selectItem(item);
                    return;
                }
            }
            // 没有选中节点且长时间按压且移动距离小，新加一个空白item
            if (event.getEventTime() - event.getDownTime() > 300
                    && Math.abs(event.getX() - lastX) < 20
                    && Math.abs(event.getY() - lastY) < 20) {
                final float[] xy1 = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
                if (imageBounds.contains(xy1[0], xy1[1])) {
                    addItem(xy1);
                }
            }
        } else {
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            if (imageBounds.contains(xy[0], xy[1])) {
                // 记录原来的位置 以便于在越界时候直接回原来位置
                startX = xy[0];
                startY = xy[1];
            }
            selectedItem.setFractionX((int) xy[0], imageBounds);
            selectedItem.setFractionY((int) xy[1], imageBounds);
        }
    }

    private void detachListener(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).removeControllerListener(controllerListener);
        }
    }

    /**
     * Switching the selection discards the previous pin if it is still default, so empty
     * placeholder pins do not pile up. The listener then receives the new pin with the current
     * mode.
     */
    private void selectItem(PinPoint selectedItem) {
        if (this.selectedItem != null && this.selectedItem.isDefault()) {
            data.remove(this.selectedItem);
            invalidate();
        }
        this.selectedItem = selectedItem;
        if (listener != null) {
            listener.onItemChanged(this.selectedItem, editMode);
        }
    }

    /**
     * A new pin is selected at once and appended, so onDraw numbers it data.size().
     */
    private void addItem(float[] position) {
        selectedItem = new PinPoint();
        selectedItem.setFractionX((int) position[0], imageBounds);
        selectedItem.setFractionY((int) position[1], imageBounds);
        data.add(selectedItem);
        if (listener != null) {
            listener.onItemChanged(selectedItem, editMode);
        }
    }

    /**
     * On ACTION_UP, a selected pin whose screen position, mapped back with mapFromImage, lies
     * inside trashRect is reported and removed. A pin outside the image is moved back to
     * startX/startY. With nothing selected, a still press over 300ms adds a pin.
     */
    private void finishTouch(MotionEvent event) {
        if (selectedItem != null) {
            // 标记落在垃圾桶区域，删除选中item
            final float[] marker = mapFromImage(zoomController.getMatrix(),
                    selectedItem.computeX(imageBounds),
                    selectedItem.computeY(imageBounds));
            if (trashRect.contains((int) marker[0], (int) marker[1])) {
                if (listener != null) {
                    listener.onItemDeleted(selectedItem);
                }
                data.remove(selectedItem);
                clearSelection();
            } else {
                // 检查一下是否越界
                final float[] xy = new float[]{
                        selectedItem.computeX(imageBounds),
                        selectedItem.computeY(imageBounds)};
                if (!imageBounds.contains(xy[0], xy[1])) {
                    // 越界，直接回原来位置
                    final float[] xy1 = mapToImage(zoomController.getMatrix(), lastX, lastY);
                    xy1[0] = startX;
                    xy1[1] = startY;
                    selectedItem.setFractionX((int) xy1[0], imageBounds);
                    selectedItem.setFractionY((int) xy1[1], imageBounds);
                }
            }
        } else if (event.getEventTime() - event.getDownTime() > 300
                && Math.abs(event.getX() - lastX) < 20
                && Math.abs(event.getY() - lastY) < 20) {
            // 没有选中节点且长时间按压且移动距离小，新加一个空白item
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            if (imageBounds.contains(xy[0], xy[1])) {
                addItem(xy);
            }
        }
    }

    /**
     * In the default mode, an ACTION_UP within 300ms of the down selects the pin under the finger
     * or clears the selection. Longer presses leave the selection unchanged.
     */
    private void tapSelect(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }
        // touch selected
        if (event.getEventTime() - event.getDownTime() < 300) {
            final float[] xy = mapToImage(zoomController.getMatrix(), event.getX(), event.getY());
            for (PinPoint item : data) {
                if (item.getBounds() != null && item.getBounds().contains((int) xy[0], (int) xy[1])) {
                    // 选中节点
                    selectItem(item);
                    return;
                }
            }
            // 点击空余地方清空选中
            clearSelection();
        }
    }

    private void initPaints() {
        // Registering as the matrix listener makes every zoom change redraw this view.
        zoomController.setMatrixListener(this);
        // 绘制线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(0xFFFF0000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(12);
        linePaint.setTextSize(12);
        // 编号画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(0xFFFFFF00);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(50);
        // 图片画笔 bitmap画笔
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        markPaint = new Paint(Paint.DITHER_FLAG);

        drawPath = new Path();

        icons[0] = BitmapFactory.decodeResource(getResources(), R.raw.empty_close);
        icons[1] = BitmapFactory.decodeResource(getResources(), R.raw.empty_open);

        icons[2] = BitmapFactory.decodeResource(getResources(), R.raw.trash_open);
        icons[3] = BitmapFactory.decodeResource(getResources(), R.raw.trash);

        icons[4] = BitmapFactory.decodeResource(getResources(), R.raw.txt_close);
        icons[5] = BitmapFactory.decodeResource(getResources(), R.raw.txt_finish);
        icons[6] = BitmapFactory.decodeResource(getResources(), R.raw.txt_open);

        icons[7] = BitmapFactory.decodeResource(getResources(), R.raw.voice_close);
        icons[8] = BitmapFactory.decodeResource(getResources(), R.raw.voice_finish);
        icons[9] = BitmapFactory.decodeResource(getResources(), R.raw.voice_open);

    }

    /**
     * Default pins use icons[1]. Kind 2 uses the voice icons and any other kind uses the text
     * icons, picking open when selected, finish when valid and close otherwise. A null item gives
     * null.
     */
    private Bitmap getIconFor(PinPoint item) {
        Bitmap bitmap = null;
        if (item != null) {
            if (item.isDefault()) {
                bitmap = icons[1];
            } else {
                switch (item.getKind()) {
                case 2:
                    bitmap = selectedItem == item ? icons[9] : (item.isValid() ? icons[8] : icons[7]);
                    break;
                default:
                    bitmap = selectedItem == item ? icons[6] : (item.isValid() ? icons[5] : icons[4]);
                    break;
                }
            }
        }
        return bitmap;
    }

    /**
     * Removes only the first default pin; the break right after the removal also ends the for-each
     * before the iterator touches the modified list.
     */
    private void removeEmptyItem() {
        for (PinPoint item : data) {
            if (item.isDefault()) {
                data.remove(item);
                break;
            }
        }
    }

    private void handleDown(MotionEvent event) {}

    private void attachListener(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(controllerListener);
        }
    }

    /**
     * Once the zoom exceeds 1.1 and a high-res controller exists, the view switches to that
     * controller alone. Passing null as the new high-res controller makes later calls return
     * early.
     */
    private void updateImageQuality() {
        if (highResController == null || zoomController.getScale() <= 1.1f) {
            return;
        }
        // low-res image no longer needed - set only high-res controller
        setControllerInternal(highResController, null);
    }

    /**
     * Converts image coordinates to view coordinates as x*s + tx, using only MSCALE_X and the
     * translation entries: s 2, tx 100 and x 50 give 200. A null matrix returns the input
     * unchanged.
     */
    private float[] mapFromImage(Matrix matrix, float x, float y) {
        float[] values = new float[9];
        float[] xy = new float[2];
        if (matrix != null) {
            matrix.getValues(values);
            xy[0] = (x + values[2] / values[0]) * values[0];
            xy[1] = (y + values[5] / values[0]) * values[0];
        } else {
            xy[0] = x;
            xy[1] = y;
        }
        return xy;
    }

    /**
     * Inverse of mapFromImage, computing (x - tx) / s: s 2, tx 100 and screen 200 give 50. A null
     * matrix returns the input unchanged.
     */
    private float[] mapToImage(Matrix matrix, float x, float y) {
        float[] values = new float[9];
        float[] xy = new float[2];
        if (matrix != null) {
            matrix.getValues(values);
            xy[0] = x / values[0] - values[2] / values[0];
            xy[1] = y / values[0] - values[5] / values[0];
        } else {
            xy[0] = x;
            xy[1] = y;
        }
        return xy;
    }

    private void endStroke() {
        // Only the path is cleared; the stroke already lives in drawBoardBitmap because
        // continueStroke paints onto drawCanvas.
        drawPath.reset();
    }

    /**
     * A segment is appended once the point is 4px or more from lastX/lastY on either axis, and
     * then the whole accumulated path is painted onto the board canvas again.
     */
    private void continueStroke(float x, float y) {

        final float[] xy = mapToImage(zoomController.getMatrix(), x, y);
        float dx = Math.abs(xy[0] - lastX);
        float dy = Math.abs(xy[1] - lastY);
        if (dx >= 4 || dy >= 4) {
            drawPath.lineTo(xy[0] - imageBounds.left, xy[1] - imageBounds.top);
            drawCanvas.drawPath(drawPath, linePaint);
        }
    }

    /**
     * Sets up the zoomable view to use a controller for low-res images and a controller for high-res images.
     */
    public void setLowResAndHighRes(
            DraweeController lowResController,
            DraweeController highResController) {
        // Clearing first detaches the listener from the old controller, and disabling the zoom
        // resets its matrix before the new controllers are attached.
        setControllerInternal(null, null);
        zoomController.setEnabled(false);
        setControllerInternal(lowResController, highResController);
    }

    /**
     * Notifies a null selection, then drops any empty default pin.
     */
    public void clearSelection() {
        selectedItem = null;
        if (listener != null) {
            listener.onItemChanged(selectedItem, editMode);
        }
        removeEmptyItem();
        invalidate();
    }

    public List<PinPoint> getData() {
        return data;
    }

    public Bitmap getDrawBoardBitmap() {
        return drawBoardBitmap;
    }

    public int getEditMode() {
        return editMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Three passes draw under the zoom matrix: the image, then the drawing board at the image
        // origin, then the pins. The trash icon is drawn afterwards in screen space.
        int saveCount = canvas.save();
        canvas.concat(zoomController.getMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        saveCount = canvas.save();
        canvas.concat(zoomController.getMatrix());
        if (drawBoardBitmap != null) {
            canvas.drawBitmap(drawBoardBitmap, imageBounds.left, imageBounds.top, bitmapPaint);
        }
        canvas.restoreToCount(saveCount);

        saveCount = canvas.save();
        canvas.concat(zoomController.getMatrix());
        // Icon size and text size are divided by the zoom, capped at 6, so they look about
        // constant on screen: a 40dp size of 120px at scale 3 becomes 40px in image space.
        float scale = Math.min(zoomController.getScale(), 6);
        int width = (int) (getResources().getDimensionPixelSize(R.dimen.forty_dp) / scale);
        int height = (int) (getResources().getDimensionPixelSize(R.dimen.forty_dp) / scale);
        textPaint.setTextSize(60 / scale);
        for (int i = 0; i < data.size(); i++) {
            PinPoint item = data.get(i);
            // Positions are rewritten on every frame from the list order, so the numbers close up
            // after deletions.
            item.setPosition(i);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(getIconFor(item), width, height, true);
            float w = scaledBitmap.getWidth();
            float h = scaledBitmap.getHeight();
            // Anchors the icon bottom-centre on the pin point and stores the scaled bitmap and
            // offset on the pin.
            item.setBitmapOffset(scaledBitmap,
                    item.computeX(imageBounds) - w / 2,
                    item.computeY(imageBounds) - h);
            // 绘制icon
            canvas.drawBitmap(scaledBitmap, item.getOffsetX(), item.getOffsetY(), markPaint);
            // 绘制序号
            canvas.drawText(String.valueOf(item.getPosition() + 1),
                    item.computeX(imageBounds) + scaledBitmap.getWidth() / 4f,
                    item.computeY(imageBounds) - h, textPaint);
        }
        canvas.restoreToCount(saveCount);

        // 绘制垃圾桶图标
        if (editMode == 1) {
            // The trash icon is drawn in screen coordinates and is tinted yellow while the
            // selected pin's mapped position is over it.
            saveCount = canvas.save();
            Paint paint = new Paint();
            int color = 0xFFCCCCCC;
            if (selectedItem != null) {
                float[] marker = mapFromImage(zoomController.getMatrix(),
                        selectedItem.computeX(imageBounds),
                        selectedItem.computeY(imageBounds));
                if (trashRect.contains((int) marker[0], (int) marker[1])) {
                    color = 0xFFFFFF00;
                }
            }
            paint.setColor(color);
            canvas.drawBitmap(icons[2], null, trashRect, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Called when the view position changes. This happens for example after rotation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        FLog.v(TAG, "onLayout: view %x", this.hashCode());
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // update trash position
        int left = ScreenUtils.dpToPx(getContext(), 15f);
        int top = ScreenUtils.dpToPx(getContext(), 60f);
        trashRect.set(left, top, left + iconSize, top + iconSize);


        // The board bitmap is created here only if none exists yet and the image bounds are known.
        if (drawBoardBitmap != null || imageBounds.isEmpty()) {
            return;
        }
        int dx = (int) imageBounds.left;
        int dy = (int) imageBounds.top;
        int bw = (int) (imageBounds.right - imageBounds.left);
        int bh = (int) (imageBounds.bottom - imageBounds.top);
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        drawBoardBitmap = Bitmap.createBitmap(bitmap, dx, dy, bw, bh);
        drawCanvas = new Canvas(drawBoardBitmap);
    }

    /**
     * This is where the zooming logic takes effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of each gesture. Parent
        // interception is disallowed only when the zoom controller consumed the event and the
        // scale is above 1, so at 1x the parent can still scroll.
        final float x = event.getX();
        final float y = event.getY();
        switch (editMode) {
        case 1:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                finishTouch(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveSelected(event);
                invalidate();
                break;
            default:
                break;
            }
            // In pin mode the zoom controller gets events only while no pin is selected, so
            // dragging a pin does not also pan the image.
            if (selectedItem == null && zoomController.onTouch(event) && zoomController.getScale() > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case 2:
            // Draws when one finger is down or a pin is selected; otherwise the event goes to
            // zooming and multiTouch is set.
            if (selectedItem != null || event.getPointerCount() <= 1) {
                // do draw
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!multiTouch) {
                        continueStroke(x, y);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    multiTouch = false;
                    invalidate();
                    break;
                default:
                    break;
                }
            } else {
                multiTouch = true;
                //do zoom
                if (zoomController.onTouch(event) && zoomController.getScale() > 1f) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            break;
        default:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_UP:
                tapSelect(event);
                invalidate();
                break;
            default:
                break;
            }
            if (zoomController.onTouch(event) && zoomController.getScale() > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        }
        return true;
    }

    /**
     * Shortcut to set the same controller to be used for both low-res and high-res image requests.
     */
    @Override
    public void setController(DraweeController controller) {
        // Routed through setLowResAndHighRes so the listener moves to the new controller and zoom
        // is reset.
        setLowResAndHighRes(controller, null);
    }

    public void setData(List<PinPoint> data) {
        // Keeps the caller's list itself, so pins added or removed here change that list.
        this.data = data;
        invalidate();
    }

    public void setDrawBoardBitmap(Bitmap boardBitmap) {
        this.drawBoardBitmap = boardBitmap;
        invalidate();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        // Changing the mode drops the selection and any empty pin.
        clearSelection();
    }

    private void setControllerInternal(DraweeController controller,
                                       DraweeController highResController) {
        // Moves the controller listener from the current controller to the new one before the base
        // class switches controllers.
        detachListener(getController());
        attachListener(controller);
        this.highResController = highResController;
        super.setController(controller);
    }

    private void onFinalImageSet() {
        FLog.v(TAG, "onFinalImageSet: view %x", this.hashCode());
        // Acts only while the zoom controller is disabled, that is, for the first final image
        // after a release or a new controller. It refreshes the bounds and then enables zooming.
        if (!zoomController.isAtEdge()) {
            updateBounds();
            zoomController.setEnabled(true);
        }
    }

    private void onRelease() {
        FLog.v(TAG, "onRelease: view %x", this.hashCode());
        zoomController.setEnabled(false);
    }

    /**
     * Reads where the hierarchy actually placed the image. The board bitmap is created once at
     * that size and the listener is told, then both rectangles are passed to the zoom controller
     * for its bounds clamp.
     */
    private void updateBounds() {
        getHierarchy().getActualImageBounds(imageBounds);
        if (!imageBounds.isEmpty() && drawBoardBitmap == null) {
            drawBoardBitmap = Bitmap.createBitmap((int) (imageBounds.right - imageBounds.left),
                    (int) (imageBounds.bottom - imageBounds.top), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBoardBitmap);
            if (listener != null) {
                listener.onBoardCreated();
            }
        }
        viewBounds.set(0, 0, getWidth(), getHeight());
        zoomController.setImageBounds(imageBounds);
        zoomController.setViewBounds(viewBounds);
        FLog.v(
                TAG,
                "updateZoomableControllerBounds: view %x, view bounds: %s, image bounds: %s",
                this.hashCode(),
                viewBounds,
                imageBounds);
    }

    @Override
    public void onMatrixChanged(Matrix newMatrix) {
        FLog.v(TAG, "onTransformChanged: view %x", this.hashCode());
        // May swap in the high-res controller, then redraws with the new matrix.
        updateImageQuality();
        invalidate();
    }

    public void setZoomableController(Zoomable zoomController) {
        Preconditions.checkNotNull(zoomController);
        // Resetting the old controller clears its listeners, so it no longer invalidates this
        // view.
        this.zoomController.reset();
        this.zoomController = zoomController;
        this.zoomController.setMatrixListener(this);
    }

    public void setmOnZoomableViewListener(OnZoomableViewListener listener) {
        this.listener = listener;
    }

    public interface OnZoomableViewListener {
        void onBoardCreated();

        void onImageReady();

        void onImageFailed();

        void onItemChanged(PinPoint selectedItem, int editMode);

        void onItemDeleted(PinPoint selectedItem);
    }
}

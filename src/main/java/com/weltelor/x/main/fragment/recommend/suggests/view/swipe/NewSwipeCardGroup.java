/*
 * Shows a stack of cardCount reusable SwipeCardView children bound from a CardAdapter, where only
 * the visible top card can be dragged and it leaves the stack when released far or fast enough. A
 * drag passes through CardDragHelper into SwipeDragCallback, which reports progress through
 * updateStack and updateDrag and on release calls flingCard. computeScroll drives the slide, and
 * once the helper is idle, finishSwipe moves the departed card to the bottom, rebinds it further
 * along the adapter and advances currentIndex. The cards list, swipingCards, currentIndex and the
 * base position from onLayout are shared by all of these paths. A CardSwitchListener must be set
 * before a non-empty adapter is passed to setAdapter, because binding the top card calls
 * onCardSettled.
 */
package com.weltelor.x.main.fragment.recommend.suggests.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.weltelor.app.R;
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeDirection;
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "NewApi", "ClickableViewAccessibility"})
public class NewSwipeCardGroup extends FrameLayout {
    private final CardDragHelper dragHelper;
    // Stack order with index 0 as the top card. fillCards builds it in reverse child order because
    // a FrameLayout draws its last child on top.
    private List<SwipeCardView> cards = new ArrayList<>();

    // Cards released to leave the stack that are still sliding. finishSwipe takes them first-in
    // first-out, and tryCaptureView and swipeTopCard skip any card listed here.
    private List<SwipeCardView> swipingCards = new ArrayList<>();
    private CardAdapter adapter;


    // Number of card views kept as children. onChanged treats index 3 as the bottom card, which
    // matches this value.
    private int cardCount = 4;

    // measured width of the top card
    private int cardWidth = 0;


    private int cardSpacing = 0;

    // touch slop.
    private int touchSlop = 5;


    // Rest position of the top card, read in onLayout. Drag distance is measured from baseLeft,
    // and cards settle back or are reset to these coordinates.
    private int baseTop = 0;


    private int baseLeft = 0;

    // Horizontal drag distance that counts as a swipe. onMeasure replaces it with a quarter of the
    // group width.
    private int swipeThreshold = 260;


    private int groupWidth = 0;

    private int groupHeight = 0;

    // Creates and binds the child cards at once, then observes the adapter so that later data
    // changes rebind the existing views instead of rebuilding them.
    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        fillCards();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any finished swipe is recycled first, so currentIndex and the order of cards are
                // current before the stack is compared with the new data.
                finishSwipe();
                boolean topCardChanged = false;
                boolean topCardNew = false;

                if (adapter.getCount() > 0) {
                    Object topDataObject = adapter.getItem(0);
                    // The top item is compared by reference. A different object at position 0
                    // means the data was replaced, and the stack restarts at index 0.
                    if (topCardRef == null) {
                        topCardRef = new WeakReference<>(topDataObject);
                        currentIndex = 0;
                        topCardNew = true;
                    } else {
                        if (topDataObject != topCardRef.get()) {
                            topCardChanged = true;
                            currentIndex = 0;
                            topCardRef = new WeakReference<>(topDataObject);
                        }
                    }
                }

                int bound = 0;
                // For example, with currentIndex 0 and three items, cards 0 to 2 get items 0 to 2
                // and card 3 is hidden. A card that is already visible keeps its binding unless
                // the top item changed.
                for (int i = 0; i < cardCount; i++) {
                    final SwipeCardView cardView = cards.get(i);
                    if (currentIndex + i < adapter.getCount()) {
                        if (cardView.getVisibility() == View.VISIBLE) {
                            if (!topCardChanged) {
                                continue;
                            }
                        } else {
                            if (i == 0) {
                                // An empty top slot means the previous top card was swiped away,
                                // so the index moves on, except when the data was just replaced or
                                // seen for the first time.
                                if (currentIndex > 0 || (!topCardChanged && !topCardNew)) {
                                    currentIndex++;
                                }
                            }
                        }

                        // The bottom card appears without animation. The others animate in, with
                        // bound counting up from 0 for each card shown this way.
                        if (i == 3) {
                            cardView.setVisibility(View.VISIBLE);
                        } else {
                            cardView.showAnimated(0, bound);
                            bound++;
                        }

                        adapter.bindCard(cardView, currentIndex + i);

                        if (i == 0) {
                            cardSwitchListener.onCardSettled(cardView);
                        }
                    } else {
                        cardView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    public CardAdapter getAdapter() {
        return adapter;
    }

    private CardSwitchListener cardSwitchListener;

    public interface CardSwitchListener {
        boolean canSwipe();

        void onCardDragged(SwipeCardView cardView, int direction, float offset);

        void onCardSettled(SwipeCardView cardView);

        void onCardSwiped(SwipeCardView cardView, long currentIndex, SwipeModel swipeModel, long total);
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    // Holds the adapter item last bound to the top card without keeping that item alive.
    private WeakReference<Object> topCardRef;

    // This runs on every global layout, so it must stay cheap once the stack holds cardCount
    // children.
    private void ensureCardCount() {
        if (getChildCount() == cardCount) {
            return;
        }
        fillCards();
    }

    private void fillCards() {
        if (adapter == null) {
            return;
        }
        // Only missing children are created, so repeated calls from the layout listener add
        // nothing once the stack is full.
        for (int i = getChildCount(); i < cardCount; i++) {
            SwipeCardView scv = new SwipeCardView(getContext());
            scv.setContentLayout(adapter.getCardLayout());
            scv.setParentView(this);
            this.addView(scv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        cards.clear();
        for (int i = 0; i < cardCount; i++) {
            // Child cardCount-1 is drawn last, so it becomes cards[0], the top.
            cards.add((SwipeCardView) this.getChildAt(cardCount - 1 - i));
        }

        int count = adapter.getCount();
        for (int i = 0; i < cardCount; i++) {
            if (i < count) {
                SwipeCardView card = cards.get(i);
                adapter.bindCard(card, i);
                if (i == 0) {
                    topCardRef = new WeakReference<>(adapter.getItem(i));
                    cardSwitchListener.onCardSettled(card);
                }
            } else {
                SwipeCardView card = cards.get(i);
                card.setVisibility(INVISIBLE);
            }
        }
    }

    private class SwipeDragCallback extends CardDragHelper.ViewDragHelperCallback {

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            updateStack((SwipeCardView) changedView);
        }

        // Only the visible top card that is not already leaving follows the finger, sideways only.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return cards.size() > 0 && child == cards.get(0) && child.getVisibility() == View.VISIBLE
                    && !swipingCards.contains(child);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the drag helper capture horizontal drags on the card.
            return groupWidth;
        }

        // Let go past the threshold (or flung sideways) the card leaves to that side; otherwise it
        // settles back.
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            SwipeCardView card = (SwipeCardView) releasedChild;
            int dx = card.getLeft() - baseLeft;
            // A fling counts when the sideways speed exceeds eight times the system minimum fling
            // velocity and points the same way the card has already moved.
            boolean fling = Math.abs(xvel) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 8
                    && Math.signum(xvel) == Math.signum(dx);
            if (Math.abs(dx) > swipeThreshold || (dx != 0 && fling)) {
                SwipeModel swipeModel = (SwipeModel) card.getTag(R.id.swipe_model);
                int direction = dx > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
                if (swipeModel == null) {
                    // Fallback when no drag tagged a model. LEFT gets touch direction 3 and
                    // anything else gets 1, the same mapping updateDrag uses.
                    swipeModel = new SwipeModel(direction, direction == SwipeDirection.LEFT ? 3 : 1, true, "");
                }
                // The target left is the direction value multiplied by groupWidth, and the top
                // stays at baseTop.
                flingCard(card, swipeModel, direction * groupWidth, baseTop);
            } else if (dragHelper.settleCapturedViewAt(baseLeft, baseTop)) {
                ViewCompat.postInvalidateOnAnimation(NewSwipeCardGroup.this);
            }
        }

    }

    public void updateStack(SwipeCardView card) {
        // Skips the last card in the list, which has no card below it to rescale. With four cards,
        // the top card gives 0 + 2 > 4, which is false, so it is processed.
        if (cards.indexOf(card) + 2 > cards.size()) {
            return;
        }
        updateDrag(card);
    }

    private void finishSwipe() {
        if (swipingCards.size() == 0) {
            return;
        }

        SwipeCardView card = swipingCards.get(0);
        // A card resting at baseLeft did not leave the stack, so it is dropped from the list
        // without being recycled.
        if (card.getLeft() == baseLeft) {
            swipingCards.remove(0);
            return;
        }

        SwipeModel swipeModel = (SwipeModel) card.getTag(R.id.swipe_model);
        cardSwitchListener.onCardSwiped(card, currentIndex, swipeModel, adapter.getCount());

        // Returns the card to the rest position and clears its drag scale, rotation and model so
        // it can be reused as a fresh card.
        card.offsetLeftAndRight(baseLeft - card.getLeft());
        card.offsetTopAndBottom(baseTop - card.getTop() + cardSpacing * 2);
        card.setScaleX(1);
        card.setScaleY(1);
        card.setRotation(0);
        card.setTag(R.id.swipe_model, null);

        card.setVisibility(INVISIBLE);
        LayoutParams lp = ((LayoutParams) card.getLayoutParams());
        // Child index 0 is drawn beneath every other card. The InLayout variants avoid requesting
        // another layout pass.
        removeViewInLayout(card);
        addViewInLayout(card, 0, lp, true);

        // Example: with currentIndex 2 and four cards, the recycled view takes item 6, the one
        // after the three cards still shown. Near the end of the data it keeps its old binding.
        int reload = currentIndex + cardCount;
        if (reload < adapter.getCount()) {
            adapter.bindCard(card, reload);
        }
        cards.remove(card);

        // The remaining cards hold items from currentIndex+1 on. For example, five items with
        // currentIndex 2 give min(2, 4) = 2, so two cards stay visible and the third is hidden.
        // The loop stops at cards.size(), so the recycled card stays invisible.
        int displayCount = Math.min(adapter.getCount() - (currentIndex + 1), cardCount);
        for (int i = 0; i < cardCount; i++) {
            if (i < cards.size()) {
                if (i < displayCount) {
                    cards.get(i).setVisibility(VISIBLE);
                } else {
                    cards.get(i).setVisibility(INVISIBLE);
                }
            }
        }

        cards.add(card);
        swipingCards.remove(0);
        // The index stops at the last item, so it never points past the data.
        if (currentIndex + 1 < adapter.getCount()) {
            currentIndex++;
        }
        cardSwitchListener.onCardSettled(cards.get(0));
    }


    // Adapter position of the item bound to the top card.
    private int currentIndex = 0;

    float scaleStep = 0.5f;

    float overlapFactor = 8f;

    public NewSwipeCardGroup(Context context) {
        this(context, null);
    }

    public NewSwipeCardGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    float rotationFactor = 0f;


    public NewSwipeCardGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = CardDragHelper.create(this, 10f, new SwipeDragCallback());
        dragHelper.setEdgeTrackingEnabled(8);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        // On each global layout, ensureCardCount adds any cards still missing for the current
        // adapter.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> ensureCardCount());
    }

    private boolean animating = false;

    private void updateDrag(SwipeCardView card) {
        final int left = card.getLeft();

        // Example: a 1000 px wide group has a threshold of 250, so a card 125 px right of baseLeft
        // gives a ratio of 0.5, and 400 px is capped at 1.
        float ratio = Math.abs(left - baseLeft) / (float) swipeThreshold;
        if (ratio > 1) ratio = 1;

        float nextCardRatio = ratio - 0;
        if (nextCardRatio < 0) nextCardRatio = 0;

        int direction = left - baseLeft > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
        int touchDirection = direction == SwipeDirection.LEFT ? 3 : 1;

        SwipeModel swipeModel = (SwipeModel) card.getTag(R.id.swipe_model);
        if (swipeModel == null) {
            swipeModel = new SwipeModel(direction, touchDirection, true, "");
            card.setTag(R.id.swipe_model, swipeModel);
        } else {
            swipeModel.setDirection(direction);
        }

        cardSwitchListener.onCardDragged(card, direction, ratio);

        // With rotationFactor 0 the product is always 0. Any rotation of 0.1 degrees or less is
        // snapped to 0.
        float rotation = rotationFactor * ratio * direction;
        if (Math.abs(rotation) > 0.1) {
            card.setRotation(rotation);
        } else {
            card.setRotation(0);
        }


        // 1st
        applyStackScale(card, ratio, 1);
        // 2nd
        applyStackScale(card, nextCardRatio, 2);
    }

    private void applyStackScale(View card, float dragRatio, int distance) {
        int index = cards.indexOf(card);
        // With both factors 0, initialScale is 1 and the result is 1 for any drag ratio. A drag
        // therefore draws the next two cards at full size, not at the 0.9 and 0.8 set in onLayout.
        float initialScale = 1f - distance * 0f;

        float nextCardScale = initialScale + (1f - (distance - 1) * 0f - initialScale) * dragRatio;

        View nextCard = cards.get(index + distance);
        nextCard.setScaleX(nextCardScale);
        nextCard.setScaleY(nextCardScale);
    }

    // swipe the card view.
    public void swipeTopCard(SwipeModel swipeModel) {
        SwipeCardView card = cards.get(0);
        // A hidden top card, as with empty data, or one already sliding out is left alone.
        if (card.getVisibility() == View.VISIBLE && !swipingCards.contains(card)) {
            int dx = 0;
            int dy = baseTop;
            // Any other direction leaves dx at 0, which slides the card to left 0.
            if (swipeModel.getDirection() == SwipeDirection.RIGHT) {
                dx = groupWidth;
            } else if (swipeModel.getDirection() == SwipeDirection.LEFT) {
                dx = -1 * groupWidth;
            }

            flingCard(card, swipeModel, dx, dy);
        }
    }

    public void flingCard(SwipeCardView card, SwipeModel swipeModel, int dx, int dy) {
        if (cardSwitchListener.canSwipe()) {
            // The card is listed before the slide starts. finishSwipe, run from computeScroll once
            // the helper is idle, then recycles it, and tryCaptureView no longer grabs it.
            swipingCards.add(card);
            if (dragHelper.smoothSlideViewTo(card, dx, dy)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
            // finishSwipe reads this model back and passes it to onCardSwiped.
            card.setTag(R.id.swipe_model, swipeModel);
        } else {
            // When the listener refuses the swipe, the card returns to the rest position instead.
            card.moveBackTo(baseLeft, baseTop);
        }
    }

    public SwipeCardView getTopView() {
        if (cards.size() == 0) {
            return null;
        }
        return cards.get(0);
    }

    private Point touchDownPoint = new Point();

    @Override
    public void computeScroll() {
        // Runs on each frame while settling. Once the helper is idle, finishSwipe runs, and it
        // returns at once when no card is sliding out, as after a card settles back.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            final int state = dragHelper.getViewDragState();
            if (state == ViewDragHelper.STATE_IDLE) {
                finishSwipe();
                animating = false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here so the helper can track it.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = (int) ev.getX();
            touchDownPoint.y = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private GestureDetectorCompat gestureDetector;

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: with a slop of 8, a move of 5 px across and 4 px down sums to 9 and counts
            // as a scroll.
            if (Math.abs(distanceY) + Math.abs(distanceX) > touchSlop) {
                return true;
            }
            return false;
        }
    }

    public SwipeCardView getCard() {
        return cards.get(0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the group's own specs, and the group takes its size directly
        // from the spec sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        h = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);

        groupWidth = getMeasuredWidth();
        // Example: a width of 1080 px gives a swipe threshold of 270 px.
        swipeThreshold = groupWidth / 4;
        groupHeight = getMeasuredHeight();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Scales follow the cards order, so the top card gets 1 and each card below shrinks by
            // a tenth. With four cards the scales are 1, 0.9, 0.8 and 0.7.
            View child = cards.get(i);
            float scaleRatio = 1f - i * 1f / childCount * (childCount * 1F / 10);
            child.setScaleX(scaleRatio);
            child.setScaleY(scaleRatio);
            child.setRotation(0);
        }

        // for fling the view.
        if (childCount > 0) {
            // Read after super.onLayout has placed the children, so these are the top card's real
            // coordinates.
            baseLeft = cards.get(0).getLeft();
            baseTop = cards.get(0).getTop();
            cardWidth = cards.get(0).getMeasuredWidth();
        }
    }

}
